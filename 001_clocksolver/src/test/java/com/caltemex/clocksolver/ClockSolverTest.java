/*
 * Checks the FLL and PLL solvers by feeding them space-separated argument lines and comparing the
 * string map they fill against expected register values and exit codes. The helper solve splits
 * each line and routes it to FllSolver or PllSolver by the first token. It asserts the returned
 * code and hands back the map so tests can compare it whole or key by key. The error cases also
 * require that the map stays empty when a line is rejected.
 */
package com.caltemex.clocksolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.Test;

class ClockSolverTest {
    /**
     * Expected registers for an 8 to 50 FLL request; both the auto and the manual test must
     * produce exactly this map.
     */
    private static final Map<String, String> FLL_8_TO_50 = Map.ofEntries(
            Map.entry("fllMult", "500"), Map.entry("refDiv", "40"),
            Map.entry("ccoRange", "CY_SYSCLK_FLL_CCO_RANGE2"), Map.entry("enableOutputDiv", "true"),
            Map.entry("lockTolerance", "2"), Map.entry("igain", "9"), Map.entry("pgain", "0"),
            Map.entry("settlingCount", "8"), Map.entry("cco_Freq", "235"),
            Map.entry("outputMode", "CY_SYSCLK_FLLPLL_OUTPUT_OUTPUT"), Map.entry("accuracy", "0.8000"));

    // The same map type and args array that ClockSolver.main hands to the solvers.
    private static Map<String, String> solve(ExitCode expected, String line) {
        String[] args = line.split(" ");
        Map<String, String> values = new ConcurrentHashMap<>();
        // Any first token other than FllSolver.ID goes to PllSolver, so a misspelt FLL id would be
        // tested as a PLL line.
        ExitCode code = args[0].equals(FllSolver.ID) ? FllSolver.solve(args, values) : PllSolver.solve(args, values);
        // Passing the line as the message makes a failure name the input that caused it.
        assertEquals(expected, code, line);
        return values;
    }

    @Test
    void fllAutoSolvesRegistersFromTarget() {
        assertEquals(FLL_8_TO_50, solve(ExitCode.SUCCESS, "FLL auto 8 50 false 0"));
    }

    @Test
    void fllManualUsesGivenRegisters() {
        // The manual line supplies fllMult 500, refDiv 40 and lockTolerance 2, the same values
        // auto mode derives, so the two tests expect the identical map.
        assertEquals(FLL_8_TO_50, solve(ExitCode.SUCCESS, "FLL manual 8 500 40 2 false 0"));
    }

    @Test
    void pllFindsDividers() {
        assertEquals(Map.of("feedbackDiv", "100", "referenceDiv", "2", "outputDiv", "4"), solve(ExitCode.SUCCESS, "PLL 8 100 false false"));
    }

    @Test
    void badArgumentsComputeNothing() {
        // Each of these lines drops the last token of a line that succeeds elsewhere, giving
        // ERROR_ARG_COUNT.
        assertTrue(solve(ExitCode.ERROR_ARG_COUNT, "FLL auto 8 50 false").isEmpty());
        assertTrue(solve(ExitCode.ERROR_ARG_COUNT, "FLL manual 8 500 40 2 false").isEmpty());
        // Each of these differs from a succeeding line in one token: "Auto" capitalised, a 120
        // target, a 50 input equal to the target, and a non-numeric target.
        for (String line : new String[] {"FLL Auto 8 50 false 0", "FLL auto 8 120 false 0",
                "FLL auto 50 50 false 0", "FLL auto 8 fifty false 0"}) {
            assertTrue(solve(ExitCode.ERROR_ARG_VALUE, line).isEmpty(), line);
        }
        assertTrue(solve(ExitCode.ERROR_ARG_COUNT, "PLL 8 100 false").isEmpty());
        assertTrue(solve(ExitCode.ERROR_ARG_VALUE, "PLL 65 100 false false").isEmpty());
        assertTrue(solve(ExitCode.ERROR_ARG_VALUE, "PLL 8 x false false").isEmpty());
    }

    @Test
    void fllWithWcoSourceUsesFixedDividerAndSettling() {
        // With the fourth token true and a 0.032768 input, the solver must pick refDiv 19 and
        // settlingCount 200 rather than the values in FLL_8_TO_50.
        Map<String, String> values = solve(ExitCode.SUCCESS, "FLL auto 0.032768 48 true 0.1");
        assertEquals("19", values.get("refDiv"));
        assertEquals("55665", values.get("fllMult"));
        assertEquals("293", values.get("lockTolerance"));
        assertEquals("200", values.get("settlingCount"));
        assertEquals("1", values.get("igain"));
    }

    @Test
    void pllMinPowerAndLfModeChoices() {
        // Flipping the third or fourth token of "PLL 8 100 false false" changes the chosen
        // dividers from 100/2/4 to 50/2/2 or 25/1/2.
        assertEquals(Map.of("feedbackDiv", "25", "referenceDiv", "1", "outputDiv", "2"), solve(ExitCode.SUCCESS, "PLL 8 100 false true"));
        assertEquals(Map.of("feedbackDiv", "50", "referenceDiv", "2", "outputDiv", "2"), solve(ExitCode.SUCCESS, "PLL 8 100 true false"));
    }
}
