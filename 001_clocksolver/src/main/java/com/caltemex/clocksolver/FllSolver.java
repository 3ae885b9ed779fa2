/*
 * Computes register settings for a frequency-locked loop from command-line text. In "auto" mode it
 * chooses the multiplier and divider itself; in "manual" mode it takes them as given. solve picks
 * the mode, a parse method converts the arguments and checks the output frequency through
 * verifyDesiredFrequency, and only then does solveAuto or solveManual run. Both follow the same
 * pipeline: pick a CCO range index, derive loop gains, trim step count, settling count and
 * accuracy, then write eleven string entries into the caller's map. All methods are static and
 * share only constants and the OUTPUT_DIV_ENABLED flag.
 */
package com.caltemex.clocksolver;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 *
 * FLL Solver logic.
 *
 * Auto Mode Args
 * Arg[0]: FLL ID (FLL)
 * Arg[1]: Mode (auto|manual)
 * Arg[2]: double srcFreqMHz - Source frequency for the FLL in MHz.
 * Arg[3]: double targetFreqMHz - Output frequency of the FLL in MHz.
 * Arg[4]: boolean wcoIsSource - Is the WCO sourcing the FLL?
 * Arg[5]: double sourceAccuracy - Accuracy of the FLL source clock (%).
 *
 * Manual Mode Args
 * Arg[0]: FLL ID (FLL)
 * Arg[1]: Mode (auto|manual)
 * Arg[2]: double srcFreqMHz - Source frequency for the FLL in MHz.
 * Arg[3]: int fllMult - CLK_FLL_CONFIG register, FLL_MULT value.
 * Arg[4]: int refDiv - CLK_FLL_CONFIG2 register, FLL_REF_DIV value.
 * Arg[5]: int lockTolerance - CLK_FLL_CONFIG3 register, LOCK_TOL value.
 * Arg[6]: boolean wcoIsSource - Is the WCO sourcing the FLL?
 * Arg[7]: double sourceAccuracy - Accuracy of the FLL source clock (%).
 *
 * ---
 * Outputs;
 * fllMult - CLK_FLL_CONFIG register, FLL_MULT value
 * refDiv - CLK_FLL_CONFIG2 register, FLL_REF_DIV value
 * ccoRange - CLK_FLL_CONFIG3 register, CCO_RANGE enum value
 * enableOutputDiv - CLK_FLL_CONFIG register, FLL_OUTPUT_DIV value
 * lockTolerance - CLK_FLL_CONFIG3 register, LOCK_TOL value
 * igain - CLK_FLL_CONFIG3 register, FLL_LF_IGAIN value
 * pgain - CLK_FLL_CONFIG3 register, FLL_LF_PGAIN value
 * settlingCount - CLK_FLL_CONFIG4 register, SETTLING_COUNT value
 * cco_Freq - CLK_FLL_STATUS register, CCO_FREQ value
 * outputMode - FLL output mode value
 * accuracy - Accuracy of the FLL output clock (%)
 *
 */
public class FllSolver {
    /**
     * ClockSolver's switch compares this with args[0], so it must stay a compile-time constant.
     */
    public static final String ID = "FLL";

    private final static int ARG_MODE_IDX = 1;

    /**
     * Positions count the solver ID at 0 and the mode at 1, so auto mode needs exactly six
     * arguments.
     */
    private final static int ARG_AUTO_IDX_SRC_FREQ = 2;
    private final static int ARG_AUTO_IDX_TARGET_FREQ = 3;
    private final static int ARG_AUTO_IDX_WCO_SRC = 4;
    private final static int ARG_AUTO_IDX_SRC_ACCURACY = 5;

    /**
     * Manual mode shares the source frequency slot with auto mode and needs exactly eight
     * arguments.
     */
    private final static int ARG_MANUAL_IDX_SRC_FREQ = 2;
    private final static int ARG_MANUAL_IDX_MULT = 3;
    private final static int ARG_MANUAL_IDX_DIV = 4;
    private final static int ARG_MANUAL_IDX_LOCK_TOLERANCE = 5;
    private final static int ARG_MANUAL_IDX_WCO_SRC = 6;
    private final static int ARG_MANUAL_IDX_SRC_ACCURACY = 7;

    private final static int MIN_CCO_OUTPUT_FREQ = 48;
    /**
     * Inclusive bounds in MHz that verifyDesiredFrequency applies to the FLL output frequency, not
     * to the CCO.
     */
    private final static int MIN_OUTPUT_FREQ = 24;
    private final static int MAX_OUTPUT_FREQ = 100;

    // SRC clock must be this many times slower than the CCO.
    private final static double SRC_CCO_FREQ_RATIO = 2.2;

    // Minimum number of fractional digits (forming the decimal part) in formatted doubles
    private final static int FLOATING_POINT_FRACTIONAL_DIGITS = 4;

    /**
     * parse matches only the exact lowercase words "auto" and "manual". Any other text, including
     * "Auto", becomes UNDEFINED, which solve rejects.
     */
    private enum Mode {
        AUTO, MANUAL, UNDEFINED;

        public static Mode parse(String value) {
            switch (value) {
                case "auto":
                    return AUTO;
                case "manual":
                    return MANUAL;
                default:
                    return Mode.UNDEFINED;
            }
        }
    }

    /**
     * Every solving path reads this flag. When it is true, the CCO runs at twice the output
     * frequency, the manual expected frequency is halved and the source ratio check uses half the
     * ratio.
     */
    private static boolean OUTPUT_DIV_ENABLED = true;

    /**
     * All three arrays are indexed by the 0-4 result of getCcoRangeIdx, so they must keep five
     * entries in the same range order.
     */
    private static final String[] CCO_RANGE = {"CY_SYSCLK_FLL_CCO_RANGE0", "CY_SYSCLK_FLL_CCO_RANGE1", "CY_SYSCLK_FLL_CCO_RANGE2", "CY_SYSCLK_FLL_CCO_RANGE3", "CY_SYSCLK_FLL_CCO_RANGE4"};
    private static final double[] TRIM_STEPS = {0.001103400019928813, 0.0011020000092685223, 0.0010999999940395355, 0.0010999999940395355, 0.0011706199729815125};
    private static final double[] F_MARGIN = {43600000, 58100000, 77200000, 103000000, 132000000};

    /**
     * Written unchanged as the outputMode result in both modes.
     */
    private static final String CONFIG_OUTPUT_MODE = "CY_SYSCLK_FLLPLL_OUTPUT_OUTPUT";

    /**
     * Returns ERROR_ARG_COUNT when even the mode is missing and ERROR_ARG_VALUE for an unknown
     * mode or an unparsable number. Otherwise it returns whatever the chosen mode returns; only
     * the mode methods write into computedValues.
     */
    public static ExitCode solve(String[] args,
                                 Map<String, String> computedValues) {
        ExitCode retVal;
        if (args.length < 2) {
            printArgCountError();
            retVal = ExitCode.ERROR_ARG_COUNT;
        } else {
            try {
                // Parse arguments based on mode.
                Mode mode = Mode.parse(args[ARG_MODE_IDX]);
                switch (mode) {
                    case AUTO:
                        retVal = parseAndRunAuto(args, computedValues);
                        break;
                    case MANUAL:
                        retVal = parseAndRunManual(args, computedValues);
                        break;
                    // An unknown mode fails without printing any message.
                    default:
                        retVal = ExitCode.ERROR_ARG_VALUE;
                        break;
                }

            } catch (NumberFormatException e) {
                System.err.println("Unable to parse argument values: " + e.getMessage());
                retVal = ExitCode.ERROR_ARG_VALUE;
            }
        }

        return retVal;
    }

    private static ExitCode parseAndRunAuto(String[] args,
                                            Map<String, String> computedValues) {
        ExitCode retVal;
        // An exact count is required, so extra arguments are rejected just like missing ones.
        if (args.length == 6) {
            double srcFreqMHz = Double.parseDouble(args[ARG_AUTO_IDX_SRC_FREQ]);
            double targetFreqMHz = Double.parseDouble(args[ARG_AUTO_IDX_TARGET_FREQ]);

            boolean wcoIsSource = Boolean.parseBoolean(args[ARG_AUTO_IDX_WCO_SRC]);

            double srcAccuracyPercent = Double.parseDouble(args[ARG_AUTO_IDX_SRC_ACCURACY]);

            // The frequency check runs before any solving, so on failure the map stays empty.
            if ((retVal = verifyDesiredFrequency(srcFreqMHz, targetFreqMHz, OUTPUT_DIV_ENABLED)) == ExitCode.SUCCESS) {
                // Converts percent to a fraction and drops the sign, so "-0.5" and "0.5" both
                // become 0.005.
                double srcAccuracy = Math.abs(srcAccuracyPercent / 100.0);

                retVal = solveAuto(srcFreqMHz, targetFreqMHz, wcoIsSource, srcAccuracy, computedValues);
            }
        } else {
            printArgCountError();
            retVal = ExitCode.ERROR_ARG_COUNT;
        }

        return retVal;
    }

    private static ExitCode parseAndRunManual(String[] args,
                                              Map<String, String> computedValues) {
        ExitCode retVal;
        if (args.length == 8) {
            double srcFreqMHz = Double.parseDouble(args[ARG_MANUAL_IDX_SRC_FREQ]);
            int mult = Integer.parseInt(args[ARG_MANUAL_IDX_MULT]);
            int div = Integer.parseInt(args[ARG_MANUAL_IDX_DIV]);
            int lockTol = Integer.parseInt(args[ARG_MANUAL_IDX_LOCK_TOLERANCE]);
            boolean wcoIsSource = Boolean.parseBoolean(args[ARG_MANUAL_IDX_WCO_SRC]);
            double srcAccuracyPercent = Double.parseDouble(args[ARG_MANUAL_IDX_SRC_ACCURACY]);
            // Example: source 8 MHz, mult 504 and div 42 with the output divider on give
            // 8*504/42/2 = 48 MHz. The same range and ratio check as auto mode is then applied to
            // this implied output.
            double expectedFreq = srcFreqMHz * mult / div / (OUTPUT_DIV_ENABLED ? 2 : 1);

            if ((retVal = verifyDesiredFrequency(srcFreqMHz, expectedFreq, OUTPUT_DIV_ENABLED)) == ExitCode.SUCCESS) {
                double srcAccuracy = Math.abs(srcAccuracyPercent / 100.0);

                retVal = solveManual(srcFreqMHz, mult, div, lockTol, wcoIsSource, srcAccuracy, computedValues);
            }
        } else {
            printArgCountError();
            retVal = ExitCode.ERROR_ARG_COUNT;
        }

        return retVal;
    }

    /**
     * Chooses refDiv, fllMult and lockTolerance from the target, then runs the same gain, trim and
     * settling steps as solveManual. Nothing here checks the frequencies, so the caller must have
     * done so already.
     */
    public static ExitCode solveAuto(double srcFreqMHz, double targetFreqMHz, boolean wcoIsSource, double sourceAccuracy, Map<String, String> computedValues) {

        boolean configEnableOutputDiv = OUTPUT_DIV_ENABLED;

        // Default parameters
        double ccoFreqMHz = targetFreqMHz * (configEnableOutputDiv ? 2 : 1);
        // Example: a 48 MHz target with the output divider on gives a 96 MHz CCO, which is at
        // least 84.9487 and so falls in range index 2.
        int ccoIdx = getCcoRangeIdx(ccoFreqMHz);
        String configCcoRange = CCO_RANGE[ccoIdx];

        // A WCO source always uses a divider of 19. Otherwise the divider is the source/target
        // ratio times 250, rounded up; for example, 8 MHz to 48 MHz gives 41.67 and so 42.
        int configRefDiv = wcoIsSource ? 19 : (int) Math.ceil((srcFreqMHz / targetFreqMHz) * 250.0);
        // Rounds up the multiplier needed to reach the CCO frequency from the divided source; with
        // the numbers above, 96 / (8/42) comes to about 504.
        int configFllMult = (int) Math.ceil(ccoFreqMHz / (srcFreqMHz / configRefDiv));

        double CCO_ACCURACY = 0.0025;
        // Scales the multiplier by 1.5 times the relative gap between the CCO accuracy and the
        // source accuracy, rounded up. With a 0 % source and a multiplier of 504 this is
        // 504*1.5*0.0025 = 1.89, so 2.
        int configLockTolerance = (int) Math.ceil(configFllMult * (1.5 * (((1.0 + CCO_ACCURACY) / (1.0 - sourceAccuracy)) - 1.0)));
        // kcco and ki_p come from the range's trim step and F_MARGIN entries and the refDiv/source
        // ratio. Example: index 2 gives kcco of about 84.92, and refDiv 42 on 8 MHz gives
        // 84.92*5.25 ≈ 445.8, so ki_p ≈ 850/445.8 ≈ 1.91.
        double kcco = TRIM_STEPS[ccoIdx] * F_MARGIN[ccoIdx] / 1000.0;
        double ki_p = 850.0 / (kcco * (configRefDiv / srcFreqMHz));
        // The index chosen in this table, not the gain value itself, is what gets reported.
        double[] gains = {0.00390625, 0.0078125, 0.015625, 0.03125, 0.0625, 0.125, 0.25, 0.5, 1, 2, 4, 8};

        int configIgain;
        // Walks down from the top to the largest gain not above ki_p, stopping at index 0 even
        // when every gain is larger; ki_p 1.91 picks gain 1 at index 8.
        for (configIgain = gains.length - 1; gains[configIgain] > ki_p; --configIgain) {
            if (configIgain == 0) {
                break;
            }
        }

        // A WCO source lowers the chosen index by one step, but never below 0.
        if (wcoIsSource && configIgain > 0) {
            --configIgain;
        }

        int configPgain;
        // The proportional gain gets the largest entry not above what ki_p leaves after the
        // integral gain, using the index after any WCO step; 1.91 - 1 = 0.91 picks 0.5 at index 7.
        for (configPgain = gains.length - 1; gains[configPgain] > (ki_p - gains[configIgain]); --configPgain) {
            if (configPgain == 0) {
                break;
            }
        }

        if (wcoIsSource && configPgain > 0) {
            --configPgain;
        }

        // Counts whole trim steps from the range's F_MARGIN frequency up to the CCO frequency in
        // Hz, rounding down; 96 MHz in range 2 gives about 198.24, so 198.
        int configCcoFreq = (int) Math.floor((Math.log((ccoFreqMHz * 1000000.0) / F_MARGIN[ccoIdx]) / Math.log(1.0 + TRIM_STEPS[ccoIdx])));
        int configSettlingCount = getSettlingCount(wcoIsSource, srcFreqMHz, ccoFreqMHz, configRefDiv);

        // Calculate accuracy of the frequency we reach.
        double accuracy = calculateFLLAccuracy(ccoFreqMHz, srcFreqMHz, TRIM_STEPS[ccoIdx], configRefDiv, configLockTolerance);
        double accuracyPercent = accuracy * 100.0;
        String accuracyString = formatDoubleInsensitive(accuracyPercent);

        // Update parameters
        computedValues.put("fllMult", Integer.toString(configFllMult));
        // Each run of either mode writes the same eleven keys, and ClockSolver prints them only
        // when SUCCESS is returned.
        computedValues.put("refDiv", Integer.toString(configRefDiv));
        computedValues.put("ccoRange", configCcoRange);
        computedValues.put("enableOutputDiv", Boolean.toString(configEnableOutputDiv));
        computedValues.put("lockTolerance", Integer.toString(configLockTolerance));
        computedValues.put("igain", Integer.toString(configIgain));
        computedValues.put("pgain", Integer.toString(configPgain));
        computedValues.put("settlingCount", Integer.toString(configSettlingCount));
        computedValues.put("outputMode", CONFIG_OUTPUT_MODE);
        computedValues.put("cco_Freq", Integer.toString(configCcoFreq));
        computedValues.put("accuracy", accuracyString);

        // No path in this method reports failure; only the parse methods check the inputs.
        return ExitCode.SUCCESS;
    }

    /**
     * Takes fllMult, refDiv and lockTolerance as given and derives the CCO frequency from them.
     * Every step after the range choice matches solveAuto.
     */
    public static ExitCode solveManual(double srcFreqMHz, int configFllMult, int configRefDiv, int configLockTolerance, boolean wcoIsSource, double sourceAccuracy, Map<String, String> computedValues) {
        boolean configEnableOutputDiv = OUTPUT_DIV_ENABLED;

        double outputDiv = configEnableOutputDiv ? 2 : 1;
        double actualFreq = (srcFreqMHz * configFllMult / configRefDiv) / outputDiv;
        // Multiplying back by the divider makes this equal to source*mult/div, for example
        // 8*504/42 = 96 MHz.
        double ccoFreqMHz = actualFreq * outputDiv;
        int ccoIdx = getCcoRangeIdx(ccoFreqMHz);
        String configCcoRange = CCO_RANGE[ccoIdx];

        double kcco = TRIM_STEPS[ccoIdx] * F_MARGIN[ccoIdx] / 1000.0;
        double ki_p = 850.0 / (kcco * (configRefDiv / srcFreqMHz));
        double[] gains = {
                0.00390625,
                0.0078125,
                0.015625,
                0.03125,
                0.0625,
                0.125,
                0.25,
                0.5,
                1,
                2,
                4,
                8
        };

        int configIgain;
        // Same integral and proportional gain search as solveAuto; see the worked numbers there.
        for (configIgain = gains.length - 1; gains[configIgain] > ki_p; --configIgain) {
            if (configIgain == 0) {
                break;
            }
        }

        if (wcoIsSource && configIgain > 0) {
            --configIgain;
        }

        int configPgain;
        for (configPgain = gains.length - 1; gains[configPgain] > (ki_p - gains[configIgain]); --configPgain) {
            if (configPgain == 0) {
                break;
            }
        }

        if (wcoIsSource && configPgain > 0) {
            --configPgain;
        }

        int configCcoFreq = (int) Math.floor((Math.log((ccoFreqMHz * 1000000.0) / F_MARGIN[ccoIdx]) / Math.log(1.0 + TRIM_STEPS[ccoIdx])));
        int configSettlingCount = getSettlingCount(wcoIsSource, srcFreqMHz, ccoFreqMHz, configRefDiv);

        // Calculate accuracy of the frequency we reach.
        double accuracy = calculateFLLAccuracy(ccoFreqMHz, srcFreqMHz, TRIM_STEPS[ccoIdx], configRefDiv, configLockTolerance);
        double accuracyPercent = accuracy * 100.0;
        String accuracyString = formatDoubleInsensitive(accuracyPercent);

        // Update parameters
        computedValues.put("fllMult", Integer.toString(configFllMult));
        computedValues.put("refDiv", Integer.toString(configRefDiv));
        computedValues.put("ccoRange", configCcoRange);
        computedValues.put("enableOutputDiv", Boolean.toString(configEnableOutputDiv));
        computedValues.put("lockTolerance", Integer.toString(configLockTolerance));
        computedValues.put("igain", Integer.toString(configIgain));
        computedValues.put("pgain", Integer.toString(configPgain));
        computedValues.put("settlingCount", Integer.toString(configSettlingCount));
        computedValues.put("outputMode", CONFIG_OUTPUT_MODE);
        computedValues.put("cco_Freq", Integer.toString(configCcoFreq));
        computedValues.put("accuracy", accuracyString);

        return ExitCode.SUCCESS;
    }

    // Calculate minimum settling time for FLL
    private static int getSettlingCount(boolean isWco, double srcFreqMHz, double ccoFreqMHz, int configRefDiv) {
        // A WCO source always gives 200. Otherwise, if ttref exceeds testval the result is the
        // source frequency rounded up; if not, it is the larger of that value and altval.
        double ttref = configRefDiv / (srcFreqMHz * 1000.0);
        double testval = 6.0 / (ccoFreqMHz * 1000.0);
        double divval = Math.ceil(srcFreqMHz);
        double altval = Math.ceil(((divval / ttref) + 1));
        // Example: an 8 MHz source, refDiv 42 and a 96 MHz CCO give ttref 42/8000 = 0.00525, which
        // is above testval 6/96000 = 0.0000625, so the count is ceil(8) = 8.
        return (int) (isWco ? 200.0 : (ttref > testval) ? divval : ((divval > altval) ? divval : altval));
    }

    // Return index of the CCO range (0 - 4)
    private static int getCcoRangeIdx(double ccoFreqMHz) {
        int range;

        // Thresholds are inclusive lower bounds in MHz, checked from the top. 96 MHz lands in
        // range 2, and any value below 63.8556, including zero or negatives, gives range 0.
        if (ccoFreqMHz >= 150.3392)
            range = 4;
        else if (ccoFreqMHz >= 113.00938)
            range = 3;
        else if (ccoFreqMHz >= 84.9487)
            range = 2;
        else if (ccoFreqMHz >= 63.8556)
            range = 1;
        else
            range = 0;

        return range;
    }

    // Calculate accuracy of the clock FLL clock for the desired parameters
    // Return value is a fraction (not %)
    // The procedure only result in bigger or equal error for FLL compared
    // to the source clock, therefore we can safely use it in any case
    private static double calculateFLLAccuracy(double ccoFreq, double sourceFreq, double CCO_TRIM_STEP, int targetRefDiv, int targetLockTol) {

        // Measurement precision
        double measure = (1.0 / targetRefDiv) * (sourceFreq / ccoFreq);

        // CCO work retuning precision
        double ss_2 = CCO_TRIM_STEP / 2.0;

        // Example: refDiv 40, an 8 MHz source and a 100 MHz CCO give measure 0.002 against a
        // half-step of 0.00055, so the result is 0.002*(2+2) = 0.008, printed as 0.8000 %.
        double fllPrecision = Math.max(measure, ss_2);

        // Actual FLL accuracy
        return fllPrecision * (targetLockTol + 2);

    }

    /**
     * Returns ERROR_ARG_VALUE and prints a reason when the target lies outside 24-100 MHz or is
     * not greater than ratio times the source. The range test runs first.
     */
    private static ExitCode verifyDesiredFrequency(double sourceFreq,
                                                   double targetFreq,
                                                   boolean outputDiv) {
        ExitCode retVal;
        // With the output divider on, the ratio halves to 1.1. The CCO runs at twice the target,
        // so this is the same as checking source*2.2 against the CCO.
        double ratio = outputDiv ? (SRC_CCO_FREQ_RATIO / 2.0) : SRC_CCO_FREQ_RATIO;

        if ((targetFreq < MIN_OUTPUT_FREQ || MAX_OUTPUT_FREQ < targetFreq)) {
            System.err.println(String.format("Invalid FLL target frequency '%1$f'. Must be within the rage %2$d-%3$d.",
                    targetFreq,
                    MIN_OUTPUT_FREQ,
                    MAX_OUTPUT_FREQ));
            retVal = ExitCode.ERROR_ARG_VALUE;
        } else if ((sourceFreq * ratio) >= targetFreq) {
            // Example with ratio 1.1: an 8 MHz source allows a 48 MHz target because 8.8 < 48, but
            // a 50 MHz source fails because 55 >= 48.
            System.err.println(String.format("Invalid FLL source/target frequency ratio. Target must be at least %1$fx faster than the source.",
                    ratio));
            retVal = ExitCode.ERROR_ARG_VALUE;
        } else {
            retVal = ExitCode.SUCCESS;
        }

        return retVal;
    }

    private static String formatDoubleInsensitive(double value) {
        final String retVal;

        // Locale.ROOT keeps the decimal point as '.' whatever the default locale. Raising the
        // minimum fraction digits to four also lifts the default maximum, so values print with
        // four decimals, for example 0.8000.
        NumberFormat formatter = DecimalFormat.getInstance(Locale.ROOT);
        formatter.setMinimumFractionDigits(FLOATING_POINT_FRACTIONAL_DIGITS);
        retVal = formatter.format(value);

        return retVal;
    }

    /**
     * Printed for any argument-count failure, whatever mode was given.
     */
    private static void printArgCountError() {
        System.err.println("FLL Solver requires 5 arguments in automatic mode:");
        System.err.println("\t\"auto\" automatic - Use automatic solver based on desired frequency");
        System.err.println("\tdouble srcFreqMHz - Source clock frequency for the FLL in MHz.");
        System.err.println("\tdouble targetFreqMHz - Output frequency of the FLL in MHz.");
        System.err.println("\tboolean wcoIsSource - Is the WCO sourcing the FLL?");
        System.err.println("\tdouble sourceAccuracy - FLL reference clock accuracy (%)?");

        System.err.println("FLL Solver requires 7 arguments in manual mode:");
        System.err.println("\t\"manual\" automatic - Use automatic solver based on desired frequency");
        System.err.println("\tdouble srcFreqMHz - Source clock frequency for the FLL in MHz.");
        System.err.println("\tint Mult - Clock frequency multiplier.");
        System.err.println("\tint Div - Clock frequency divider.");
        System.err.println("\tint lockTolerance - FLL lock tolerance.");
        System.err.println("\tboolean wcoIsSource - Is the WCO sourcing the FLL?");
        System.err.println("\tdouble sourceAccuracy - FLL reference clock accuracy (%)?");
    }
}
