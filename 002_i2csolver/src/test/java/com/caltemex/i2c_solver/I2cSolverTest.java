/*
 * Runs i2c_solver.Execute on argument lines and checks both the exit code and the
 * "param:name=value" lines it prints. The helper run redirects System.out into a buffer for the
 * call and then keeps only lines that start with "param:", splitting each at the first '='. The
 * helper phases builds the three-key map that a complete result must equal. Error cases differ in
 * whether any params are printed at all.
 */
package com.caltemex.i2c_solver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class I2cSolverTest {
    // Runs Execute with stdout captured and returns the printed param lines as a map.
    private static Map<String, String> run(ExitCode expected, String line) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Auto-flush is on so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(expected, i2c_solver.Execute(line.split(" ")), line);
        } finally {
            // Restoring stdout in finally keeps a failed assertion from leaving later tests
            // writing into the buffer.
            System.setOut(stdout);
        }
        Map<String, String> params = new HashMap<>();
        // \R splits on any line-break sequence, so the parsing is the same on every platform.
        for (String printed : out.toString().split("\\R")) {
            if (printed.startsWith("param:")) {
                // A limit of 2 keeps any further '=' inside the value.
                String[] pair = printed.substring("param:".length()).split("=", 2);
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }

    private static Map<String, String> phases(int low, int high, boolean filter) {
        return Map.of("lowOversample", Integer.toString(low), "highOversample", Integer.toString(high),
                "digitalFilter", Boolean.toString(filter));
    }

    @Test
    void masterFitsPhasesToDataRate() {
        // A 400000 data rate on a 10000000 clock must give 16 low, 9 high and no filter.
        assertEquals(phases(16, 9, false), run(ExitCode.SUCCESS, "Master 400000 10000000"));
    }

    @Test
    void slaveHasNoOversampling() {
        assertEquals(phases(0, 0, false), run(ExitCode.SUCCESS, "Slave 0 0"));
    }

    @Test
    void masterRangeAndArgumentErrors() {
        // An out-of-range clock still prints zero phases, while the ID, value and count errors
        // below print nothing.
        assertEquals(phases(0, 0, false), run(ExitCode.ERROR_I2C_FREQ_RANGE, "Master 400000 1000000"));
        // Only the exit code is checked for the data-rate range errors.
        run(ExitCode.ERROR_DATA_RATE_RANGE, "Master 0 10000000");
        run(ExitCode.ERROR_DATA_RATE_RANGE, "Master 1000001 20000000");
        assertEquals(Map.of(), run(ExitCode.ERROR_ID, "Fast 400000 10000000"));
        assertEquals(Map.of(), run(ExitCode.ERROR_ARG_VALUE, "Master 400k 10000000"));
        assertEquals(Map.of(), run(ExitCode.ERROR_ARG_COUNT, "Master 400000"));
    }

    @Test
    void masterPhaseRules() {
        // Fast-plus turns the digital filter on.
        assertEquals(phases(13, 8, true), run(ExitCode.SUCCESS, "Master 1000000 20000000"));
        // The bit period is lengthened, low then high, until the rate is no longer too fast.
        assertEquals(phases(16, 15, false), run(ExitCode.SUCCESS, "Master 50000 1550000"));
    }
}
