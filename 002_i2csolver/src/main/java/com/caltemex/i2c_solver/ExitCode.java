package com.caltemex.i2c_solver;

/**
 * I2C data rate solver exit codes.
 */
public enum ExitCode {
    /**
     * Solver was executed successfully.
     */
    SUCCESS(0),

    /**
     * Invalid number of arguments specified.
     */
    ERROR_ARG_COUNT(1),

    /**
     * Invalid solver ID was specified.
     */
    ERROR_ID(2),

    /**
     * An invalid value was passed to one or more arguments.
     */
    ERROR_ARG_VALUE(3),

    /**
     * An unsupported SCB clock frequency for the specified Data Rate.
     */
    ERROR_I2C_FREQ_RANGE(4),

    /**
     * An unsupported Data Rate.
     */
    ERROR_DATA_RATE_RANGE(5);

    /**
     * Numeric value of the exit code.
     */
    public final int Value;

    /**
     * @param value Numeric exit code value.
     */
    private ExitCode(int value) {
        // main passes this number to System.exit, so it becomes the process exit status;
        // renumbering changes what calling scripts see.
        this.Value = value;
    }
}
