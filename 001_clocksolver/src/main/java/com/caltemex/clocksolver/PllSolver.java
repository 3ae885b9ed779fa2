/*
 * Finds feedback, reference and output divider values for a phase-locked loop by exhaustive
 * search. The string solve checks the argument count and the input frequency range, then hands the
 * parsed values to the numeric solve. That method tries every feedback and reference divider pair
 * whose reference and VCO frequencies lie in range, and every output divider for each pair. It
 * keeps the combination whose output is closest to the target, uses minPower to break near ties,
 * and writes the three results to the caller's map only if any candidate existed.
 */
package com.caltemex.clocksolver;

import java.util.Map;

/**
 *
 * Args
 * Arg[0]: PLL ID (PLL)
 * Arg[1]: srcFreq - source frequency for the PLL in MHz.
 * Arg[2]: targetFreq - output frequency of the PLL in MHz.
 * Arg[3]: PLL LF Mode (true|false)
 * Arg[4]: Optimize for min power rather than min jitter (true|false)
 *
 * ---
 * Outputs;
 * feedbackDiv
 * referenceDiv
 * outputDiv
 *
 */
public class PllSolver {
    /**
     * ClockSolver's switch compares this with args[0].
     */
    public static final String ID = "PLL";

    /**
     * Index 0 holds the solver ID, so exactly five arguments are required.
     */
    private final static int ARG_IDX_SRC_FREQ = 1;
    private final static int ARG_IDX_TARGET_FREQ = 2;
    private final static int ARG_IDX_LF_MODE = 3;
    private final static int ARG_IDX_MIN_POWER = 4;

    // Output variable keys
    private static final String FEEDBACK_DIV_KEY = "feedbackDiv";
    private static final String REFERENCE_DIV_KEY = "referenceDiv";
    private static final String OUTPUT_DIV_KEY = "outputDiv";

    /**
     * Inclusive source frequency limits in MHz, checked before the search; the target frequency
     * has no range check.
     */
    private final static int MIN_IN_FREQ = 4;
    private final static int MAX_IN_FREQ = 64;
    /**
     * Allowed range in MHz for the source divided by the reference divider.
     */
    private static final int PFD_MIN = 4;
    private static final int PFD_MAX = 8;
    private static final int OUT_MIN = 2;
    private static final int OUT_MAX = 16;
    private static final int REF_MIN = 1;
    private static final int REF_MAX = 18;
    /**
     * The upper feedback divider bound is 56 in LF mode and 112 otherwise.
     */
    private static final int FB_MAX_LF = 56;
    private static final int FB_MIN = 22;
    private static final int FB_MAX_NORM = 112;
    /**
     * Inclusive VCO limits in MHz, applied to the reference-divided source times the feedback
     * divider and chosen by lfMode.
     */
    private static final int VCO_MIN_LF = 170;
    private static final int VCO_MAX_LF = 200;
    private static final int VCO_MIN_NORM = 200;
    private static final int VCO_MAX_NORM = 400;
    /**
     * Errors closer than this are treated as equal, which lets the output-divider preference
     * decide.
     */
    private static final double DOUBLE_COMPARE_EPSILON = 1.0E-5;

    public static ExitCode solve(String args[], Map<String, String> computedValues) {
        ExitCode retVal;
        if (args.length != 5) {
            System.err.println("PLL Solver requires 4 arguments:");
            System.err.println("\tdouble srcFreqMHz - Source clock frequency for the PLL in MHz.");
            System.err.println("\tdouble targetFreqMHz - Output frequency of the PLL in MHz.");
            System.err.println("\tboolean lfMode - CLK_PLL_CONFIG register, PLL_LF_MODE bit.");
            System.err.println("\tboolean minPower - Optimize for min power rather min jitter.");
            retVal = ExitCode.ERROR_ARG_COUNT;
        } else {
            try {
                // Input frequency
                double srcFreqMHz = Double.parseDouble(args[ARG_IDX_SRC_FREQ]);
                double targetFreqMHz = Double.parseDouble(args[ARG_IDX_TARGET_FREQ]);
                boolean lfMode = Boolean.parseBoolean(args[ARG_IDX_LF_MODE]);
                boolean minPower = Boolean.parseBoolean(args[ARG_IDX_MIN_POWER]);


                if (srcFreqMHz < MIN_IN_FREQ || MAX_IN_FREQ < srcFreqMHz) {
                    System.err.println(String.format("Invalid PLL input frequency '%1$f'. Must be within the rage %2$d-%3$d.",
                            srcFreqMHz, MIN_IN_FREQ, MAX_IN_FREQ));
                    retVal = ExitCode.ERROR_ARG_VALUE;
                } else {
                    retVal = solve(srcFreqMHz, targetFreqMHz, lfMode, minPower, computedValues);
                }

            } catch (NumberFormatException e) {
                System.err.println("Unable to parse argument values: " + e.getMessage());
                retVal = ExitCode.ERROR_ARG_VALUE;
            }
        }

        return retVal;
    }

    /**
     * Output frequency is source*p/(q*o). Example: for 8 MHz to 100 MHz in normal mode, q=1 allows
     * p 25-50 and q=2 allows p 50-100, giving exact matches 25/1/2, 50/1/4, 50/2/2 and 100/2/4.
     * With minPower false, a later tie wins whenever o does not shrink, so the search ends at
     * 100/2/4. With minPower true only a smaller o wins, so 25/1/2 stays.
     */
    public static ExitCode solve(double srcFreqMHz,
                                 double targetFreqMHz,
                                 boolean lfMode,
                                 boolean minPower,
                                 Map<String, String> computedValues) {
        // These defaults are reported only if some candidate replaced them.
        int divFb = FB_MIN;
        int divRef = REF_MIN;
        int divOut = OUT_MIN;

        double freqRatio = srcFreqMHz / targetFreqMHz;
        // Stays at this sentinel only when no divider pair passes both range checks.
        double leastErrorFound = Double.MAX_VALUE;

        // 112 is for lfMode == false.
        int fbMax = lfMode ? FB_MAX_LF : FB_MAX_NORM;

        for (int p = FB_MIN; p <= fbMax; p++) {
            for (int q = REF_MIN; q <= REF_MAX; q++) {

                double pfdRefFreq = srcFreqMHz / q;
                double vcoFreq = pfdRefFreq * p;

                // Only pairs whose reference and VCO frequencies are within limits reach the
                // output divider loop.
                if (IsPfdRefInRange(pfdRefFreq) && IsVcoInRange(vcoFreq, lfMode)) {
                    for (int o = OUT_MIN; o <= OUT_MAX; o++) {
                        // Relative error of the achieved output against the target. With 8 MHz in
                        // and 100 MHz wanted, p 25, q 1 and o 2 give |1 - 0.08*25/2| = 0.
                        double error = Math.abs(1.0 - (freqRatio * p) / (q * o));

                        // minimize the error. If the error is the same (within the compare epsilon),
                        // prefer a smaller o value for min power, otherwise a larger one.
                        if ((error < leastErrorFound && !doubleEquals(error, leastErrorFound)) ||
                                (doubleEquals(error, leastErrorFound) && (divOut > o) == minPower)) {

                            // Ties also update leastErrorFound, so later comparisons are made
                            // against the most recent tied error.
                            leastErrorFound = error;
                            divFb = p;
                            divRef = q;
                            divOut = o;
                        }
                    }
                }
            }
        }

        final ExitCode exitCode;
        // When nothing qualified, the map is left empty and ERROR_ID is returned without a
        // message.
        if (leastErrorFound == Double.MAX_VALUE) {
            exitCode = ExitCode.ERROR_ID;
        } else {
            computedValues.put(FEEDBACK_DIV_KEY, Integer.toString(divFb));
            computedValues.put(REFERENCE_DIV_KEY, Integer.toString(divRef));
            computedValues.put(OUTPUT_DIV_KEY, Integer.toString(divOut));

            exitCode = ExitCode.SUCCESS;
        }

        return exitCode;
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean IsVcoInRange(double vcoFreq, boolean lfMode) {
        return lfMode
                ? (VCO_MIN_LF <= vcoFreq && vcoFreq <= VCO_MAX_LF)
                : (VCO_MIN_NORM <= vcoFreq && vcoFreq <= VCO_MAX_NORM);
    }

    private static boolean IsPfdRefInRange(double pfdRefFrequency) {
        return PFD_MIN <= pfdRefFrequency && pfdRefFrequency <= PFD_MAX;
    }

    /**
     * Compares the absolute difference, not a relative one.
     */
    private static boolean doubleEquals(double a, double b) {
        return Math.abs(a - b) < DOUBLE_COMPARE_EPSILON;
    }
}
