package com.caltemex.i2c_solver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class i2c_solver {
    // Requested I2C mode should be passed to driver as the first parameter:
    private static final String ID_SLAVE = "Slave";
    private static final String ID_MASTER = "Master";

    // Index of the I2C data rate parameter in list of arguments
    private static final int ARG_IDX_DATA_RATE_HZ = 1;

    // Index of the I2C SCB clock frequency parameter in list of arguments
    private static final int ARG_IDX_SCB_CLK_HZ = 2;

    private static final String LOW_OVERSAMPLE = "lowOversample";

    private static final String HIGH_OVERSAMPLE = "highOversample";

    private static final String DIGITAL_FILTER = "digitalFilter";

    private static final int DIV_MHZ = 1000000;
    private static final int DIV_KHZ = 1000;

    private static final int I2C_DATA_RATE_STD = 100000;
    private static final int I2C_DATA_RATE_FST = 400000;
    private static final int I2C_DATA_RATE_FSTP = 1000000;

    // Minimum and maximum supported value for the SCB clock frequency in I2C Master mode
    // in standard mode (Hz).
    private static final double I2C_MASTER_STD_CLK_MIN_MHZ = 1.55;
    private static final double I2C_MASTER_STD_CLK_MAX_MHZ = 3.20;
    /**
     * The casts truncate toward zero; the range checks include both bounds.
     */
    private static final int I2C_MASTER_STD_CLK_MIN_HZ = ((int) (I2C_MASTER_STD_CLK_MIN_MHZ * DIV_MHZ));
    private static final int I2C_MASTER_STD_CLK_MAX_HZ = ((int) (I2C_MASTER_STD_CLK_MAX_MHZ * DIV_MHZ));

    // Minimum low and high phases for the I2C standard data rate in master mode,
    // measured in nanoseconds.
    private static final int I2C_MASTER_STD_SCL_LOW = 5000;
    private static final int I2C_MASTER_STD_SCL_HIGH = 5000;

    // Minimum and maximum supported value for the SCB clock frequency in I2C Master mode
    // in fast mode (Hz).
    private static final double I2C_MASTER_FST_CLK_MIN_MHZ = 7.82;
    private static final double I2C_MASTER_FST_CLK_MAX_MHZ = 10.00;
    private static final int I2C_MASTER_FST_CLK_MIN_HZ = ((int) (I2C_MASTER_FST_CLK_MIN_MHZ * DIV_MHZ));
    private static final int I2C_MASTER_FST_CLK_MAX_HZ = ((int) (I2C_MASTER_FST_CLK_MAX_MHZ * DIV_MHZ));

    // Minimum low and high phases for the I2C fast data rate in master mode,
    // measured in nanoseconds.
    private static final int I2C_MASTER_FST_SCL_LOW = 1600;
    private static final int I2C_MASTER_FST_SCL_HIGH = 900;

    // Minimum and maximum supported value for the SCB clock frequency in I2C Master mode
    // in fast+ mode (Hz).
    private static final double I2C_MASTER_FSTP_CLK_MIN_MHZ = 14.32;
    private static final double I2C_MASTER_FSTP_CLK_MAX_MHZ = 25.80;
    private static final int I2C_MASTER_FSTP_CLK_MIN_HZ = ((int) (I2C_MASTER_FSTP_CLK_MIN_MHZ * DIV_MHZ));
    private static final int I2C_MASTER_FSTP_CLK_MAX_HZ = ((int) (I2C_MASTER_FSTP_CLK_MAX_MHZ * DIV_MHZ));

    // Minimum low and high phases for the I2C fast plus data rate in master mode,
    // measured in nanoseconds.
    private static final int I2C_MASTER_FSTP_SCL_LOW = 620;
    private static final int I2C_MASTER_FSTP_SCL_HIGH = 380;

    // Maximum value for the low phase of the I2C oversample counter.
    private static final int I2C_LOW_PHASE_MAX = 16;

    // Maximum value for the high phase of the I2C oversample counter.
    private static final int I2C_HIGH_PHASE_MAX = 16;

    // Maximum value for the duty cycle of the I2C oversample counter.
    private static final int I2C_DUTY_CYCLE_MAX = (I2C_LOW_PHASE_MAX + I2C_HIGH_PHASE_MAX);

    /**
     * The main entry point for the I2C data rate solver. When executed from
     * the command line, the solver processes the command line arguments and
     * prints the computed parameter values.
     * @param args Solver arguments.
     */
    public static void main(String[] args) {
        ExitCode returnCode = Execute(args);
        System.exit(returnCode.Value);
    }

    /**
     * The main execution handler for the I2C data rate solver.
     * @param args Solver arguments specified on the command line.
     * @return Output code indicating the execution status.
     */
    public static ExitCode Execute(String[] args) {
        ExitCode returnCode;

        // Slave mode also needs exactly three arguments, though it never parses the rate or clock.
        if (args.length != 3) {
            System.err.println("I2C data rate solver requires 3 arguments:");
            System.err.println("\tstring id - Master or Slave.");
            System.err.println("\tinteger dataRateHz - Desired I2C data rate in Hz.");
            System.err.println("\tinteger scbClockHz - SCB source clock frequency in Hz.");
            System.err.println("");
            returnCode = ExitCode.ERROR_ARG_COUNT;
        } else {
            // Parse the I2C data rate argument.

            final String id = args[0];
            // ConcurrentHashMap keeps no insertion order, so the param lines may be printed in any
            // order.
            final Map<String, String> computedValues = new ConcurrentHashMap<String, String>();

            switch (id) {
                case ID_MASTER: {
                    try {
                        final int dataRateHz = Integer.parseInt(args[ARG_IDX_DATA_RATE_HZ]);
                        final int scbClockHz = Integer.parseInt(args[ARG_IDX_SCB_CLK_HZ]);

                        returnCode = MasterSetDataRate(dataRateHz, scbClockHz, computedValues);
                        // Print out parameters also when the solver did not succeed
                        if (ExitCode.SUCCESS != returnCode) {
                            for (Map.Entry<String, String> param : computedValues.entrySet()) {
                                System.out.println(String.format("param:%1$s=%2$s", param.getKey(), param.getValue()));
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A parse failure leaves computedValues empty, so no param lines are
                        // printed.
                        System.err.println("Unable to parse argument values: " + e.getMessage());
                        returnCode = ExitCode.ERROR_ARG_VALUE;
                    }
                }
                break;

                case ID_SLAVE: {
                    returnCode = SlaveSetDataRate(computedValues);
                }
                break;

                default: {
                    System.err.println(String.format("Unhandled solver: %1$s", id));
                    returnCode = ExitCode.ERROR_ID;
                }
            }

            // Print the solved parameter values to "stdout", one per line
            // and with the following format: "param:<name>=<value>".
            if (ExitCode.SUCCESS == returnCode) {
                for (Map.Entry<String, String> param : computedValues.entrySet()) {
                    System.out.println(String.format("param:%1$s=%2$s", param.getKey(), param.getValue()));
                }
            }
        }

        // Return the solver's exit code. It indicates whether the input parameters
        // were processed and the I2C mode parameters were calculated or error occurred.
        return returnCode;
    }

    /**
     * Sets the I2C mode parameters for Master mode.
     * @param dataRateHz Desired I2C bus frequency.
     * @param scbClockHz Frequency of the clock that drives the SCB (in Hz).
     * @param computedValues Reference to the list of calculated parameter
     *                       values. The list is updated with the results of the
     *                       function's operation.
     * @return Status of I2C mode parameter calculation, indicating whether
     * solver executed successfully or error occurred, for example unsupported
     * combination of bit rate and SCB clock were requested.
     */
    public static ExitCode MasterSetDataRate(int dataRateHz,
                                       int scbClockHz,
                                       Map<String, String> computedValues) {
        int sclLow = 0;
        int sclHigh = 0;
        int lowPhase = 0;
        int highPhase = 0;
        boolean enableMedian = false;
        final ExitCode exitCode;

        // Check for the minimum and maximum values for SCB clock and data rate frequencies.
        if (dataRateHz == 0) {
            exitCode = ExitCode.ERROR_DATA_RATE_RANGE;
        } else if (dataRateHz <= I2C_DATA_RATE_STD) {
            if ((scbClockHz >= I2C_MASTER_STD_CLK_MIN_HZ) && (scbClockHz <= I2C_MASTER_STD_CLK_MAX_HZ)) {
                sclLow = I2C_MASTER_STD_SCL_LOW;
                sclHigh = I2C_MASTER_STD_SCL_HIGH;
                enableMedian = false;
                exitCode = ExitCode.SUCCESS;
            } else {
                exitCode = ExitCode.ERROR_I2C_FREQ_RANGE;
            }
        } else if (dataRateHz <= I2C_DATA_RATE_FST) {
            if ((scbClockHz >= I2C_MASTER_FST_CLK_MIN_HZ) && (scbClockHz <= I2C_MASTER_FST_CLK_MAX_HZ)) {
                sclLow = I2C_MASTER_FST_SCL_LOW;
                sclHigh = I2C_MASTER_FST_SCL_HIGH;
                enableMedian = false;
                exitCode = ExitCode.SUCCESS;
            } else {
                exitCode = ExitCode.ERROR_I2C_FREQ_RANGE;
            }
        } else if (dataRateHz <= I2C_DATA_RATE_FSTP) {
            if ((scbClockHz >= I2C_MASTER_FSTP_CLK_MIN_HZ) && (scbClockHz <= I2C_MASTER_FSTP_CLK_MAX_HZ)) {
                sclLow = I2C_MASTER_FSTP_SCL_LOW;
                sclHigh = I2C_MASTER_FSTP_SCL_HIGH;
                // Only fast-plus mode turns on the digital filter.
                enableMedian = true;
                exitCode = ExitCode.SUCCESS;
            } else {
                exitCode = ExitCode.ERROR_I2C_FREQ_RANGE;
            }
        } else {
            exitCode = ExitCode.ERROR_DATA_RATE_RANGE;
        }

        if (exitCode == ExitCode.SUCCESS) {
            // Calculate the SCB clock cycles needed for the low and high phase.
            // SCB clock period in nanoseconds.
            final int period = DIV_KHZ * DIV_MHZ / scbClockHz;

            // Rounds up so the low phase lasts at least sclLow: 1600 / 127 gives 12, but 12 * 127
            // = 1524 is short, so 13.
            lowPhase = sclLow / period;

            if ((period * lowPhase) < sclLow) {
                lowPhase++;
            }

            // Capped at 16 cycles, e.g. 5000 ns with a 312 ns period rounds up to 17 and is cut to
            // 16.
            if (lowPhase > I2C_LOW_PHASE_MAX) {
                lowPhase = I2C_LOW_PHASE_MAX;
            }

            // Use the low phase to try to fill the duty cycle.
            boolean updateLowPhase = lowPhase < I2C_LOW_PHASE_MAX;

            highPhase = sclHigh / period;

            if ((period * highPhase) < sclHigh) {
                highPhase++;
            }

            if (highPhase > I2C_HIGH_PHASE_MAX) {
                highPhase = I2C_HIGH_PHASE_MAX;
            }

            // Both phases are at least 1 here, so the divisor is positive. Example: 10 MHz in fast
            // mode gives 16 + 9 = 25 cycles, exactly 400,000 Hz.
            int actualDataRateHz = scbClockHz / (lowPhase + highPhase);

            // Lengthens the bit period one cycle at a time, alternating low then high, until the
            // rate no longer exceeds the request or the 32-cycle total is reached. Example: 50,000
            // Hz at 1.55 MHz starts at 8 + 8 and ends at 16 + 15, exactly 50,000 Hz. Requests
            // below scbClockHz / 32 still return SUCCESS with a faster rate.
            while ((actualDataRateHz > dataRateHz) &&
                    (lowPhase + highPhase) < I2C_DUTY_CYCLE_MAX) {

                if (updateLowPhase) {
                    if (lowPhase < I2C_LOW_PHASE_MAX) {
                        ++lowPhase;
                        updateLowPhase = false;
                    }
                } else {
                    if (highPhase < I2C_HIGH_PHASE_MAX) {
                        ++highPhase;
                        // After a high step the low phase gets the next cycle only if it still has
                        // room; otherwise the high phase keeps growing.
                        updateLowPhase = (lowPhase < I2C_LOW_PHASE_MAX);
                    }
                }

                actualDataRateHz = scbClockHz / (lowPhase + highPhase);
            }
        }

        // Written on every path; on an error both phases stay 0 and the filter false, and Execute
        // still prints them.
        computedValues.put(LOW_OVERSAMPLE, Integer.toString(lowPhase));
        computedValues.put(HIGH_OVERSAMPLE, Integer.toString(highPhase));
        computedValues.put(DIGITAL_FILTER, Boolean.toString(enableMedian));

        return exitCode;
    }

    /**
     * Sets the I2C mode parameters for Slave mode.
     * @param computedValues Reference to the list of calculated parameter
     *                       values. The list is updated with the results of
     *                       the function's operation.
     * @return Status of I2C mode parameter calculation, always indicating
     * successful execution.
     */
    public static ExitCode SlaveSetDataRate(Map<String, String> computedValues) {

        // Slave values ignore data rate and clock: zero oversampling and no filter.
        computedValues.put(LOW_OVERSAMPLE, Integer.toString(0));
        computedValues.put(HIGH_OVERSAMPLE, Integer.toString(0));
        computedValues.put(DIGITAL_FILTER, Boolean.toString(false));

        return ExitCode.SUCCESS;
    }
}
