/*
 * Runs Scheduler.Execute on SAR scheduling argument lines, captures the "param:" lines it prints
 * into a map, and checks selected entries against expected values. It also calls
 * Scheduler.OptimizeApertures directly on a small channel list. REPEATING is reused to show that
 * repeated calls in one process give identical output and do not disturb a later fixed-clock run.
 * The helper assertParams compares only the names it is given, so extra printed params are
 * ignored.
 */
package com.caltemex.sar_scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SchedulerTest {
    /**
     * Shared line run twice in one test and once before another test's call, so leftover state
     * from it would show up in later results.
     */
    private static final String REPEATING = "48000000 false 0 1000000 60000000 false 10000 2 1000 1 2000 CY_SAR_AVG_CNT_4";

    // Runs Execute with stdout captured and returns the printed param lines as a map.
    private static Map<String, String> run(ExitCode expected, String line) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(expected, Scheduler.Execute(line.split(" ")), line);
        } finally {
            System.setOut(stdout);
        }
        Map<String, String> params = new HashMap<>();
        for (String printed : out.toString().split("\\R")) {
            if (printed.startsWith("param:")) {
                String[] pair = printed.substring("param:".length()).split("=", 2);
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }

    /**
     * Pairs alternate name then expected value; an odd count throws at pairs[i + 1], and a name
     * never printed reads as null and fails the assertion.
     */
    private static void assertParams(Map<String, String> params, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // The name is the failure message, identifying which param differed.
            assertEquals(pairs[i + 1], params.get(pairs[i]), pairs[i]);
        }
    }

    @Test
    void repeatingModeChoosesDividerAndPads() {
        Map<String, String> params = run(ExitCode.SUCCESS, REPEATING);
        assertParams(params, "achieved_sample_rate", "10000", "achieved_sample_period", "100.00 us",
                "adc_clock_divider", "8.0",
                "ch0_achieved_acq_time", "79500 ns", "ch0_sample_time_sel", "CY_SAR_CHAN_SAMPLE_TIME_0",
                "ch1_achieved_acq_time", "2000 ns", "ch1_achieved_sample_time", "18000 ns",
                "ch1_sample_time_sel", "CY_SAR_CHAN_SAMPLE_TIME_1", "ch2_sample_time_sel", "",
                "sample_time_0", "478", "sample_time_1", "13", "sample_time_2", "2", "sample_time_3", "2");
        // A second call in the same process starts from fresh state.
        assertEquals(params, run(ExitCode.SUCCESS, REPEATING));
    }

    @Test
    void oneShotUsesMinimumDivider() {
        // One-shot mode (sixth token true) must settle on divider 2.0 and rate 258065.
        assertParams(run(ExitCode.SUCCESS, "48000000 false 0 1000000 60000000 true 100000 2 1000 1 500 2"),
                "achieved_sample_rate", "258065", "adc_clock_divider", "2.0",
                "ch0_sample_time_sel", "CY_SAR_CHAN_SAMPLE_TIME_1", "ch1_sample_time_sel", "CY_SAR_CHAN_SAMPLE_TIME_0",
                "sample_time_0", "13", "sample_time_1", "25");
    }

    @Test
    void argumentAndSchedulingErrors() {
        // Seven tokens give ERROR_ARG_COUNT, and adding an eighth of 0 gives
        // ERROR_FAIL_SCHEDULING; neither prints any param.
        assertEquals(Map.of(), run(ExitCode.ERROR_ARG_COUNT, "48000000 false 0 1000000 60000000 true 100000"));
        assertEquals(Map.of(), run(ExitCode.ERROR_FAIL_SCHEDULING, "48000000 false 0 1000000 60000000 true 100000 0"));
    }

    @Test
    void fixedClockKeepsGivenRateAfterAnotherCall() {
        // The REPEATING run comes first so that state it leaves behind would alter the fixed-clock
        // results, which must still report rate 100000 and divider 0.0.
        run(ExitCode.SUCCESS, REPEATING);
        assertParams(run(ExitCode.SUCCESS, "48000000 true 24000000 1000000 60000000 false 100000 3 1000 1 2000 CY_SAR_AVG_CNT_2 500 1"),
                "achieved_sample_rate", "100000", "adc_clock_divider", "0.0",
                "sample_time_0", "61", "sample_time_1", "25", "sample_time_2", "49");
    }

    @Test
    void optimizeAperturesPicksLeastExcess() {
        List<CyTimingInfo> chanTimes = new ArrayList<>();
        // The first constructor argument of each channel is its ideal value, here 3, 5, 5 and 9
        // for channels 0 to 3.
        int[] ideals = {3, 5, 5, 9};
        for (int chan = 0; chan < ideals.length; chan++) {
            chanTimes.add(new CyTimingInfo(ideals[chan], 1, chan, true));
        }
        // Two aperture slots start at 2 and are overwritten in place by the call.
        List<Integer> apertures = new ArrayList<>(List.of(2, 2));
        assertEquals(2, Scheduler.OptimizeApertures(chanTimes, 0, 4, apertures, 0, 2));
        // With apertures 5 and 9, the ideals 3, 5, 5 and 9 round up to 5, 5, 5 and 9, an excess of
        // 2, which matches the expected return; choosing 3 and 9 would instead push both 5s up to
        // 9.
        assertEquals(List.of(5, 9), apertures);
    }
}
