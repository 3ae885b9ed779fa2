/*
 * Process exit statuses; Value is the numeric code, with 0 for success.
 */
package com.caltemex.sar_scheduler;

public enum ExitCode {
    SUCCESS(0),
    ERROR_ARG_COUNT(1),
    ERROR_ID(2),
    ERROR_ARG_VALUE(3),
    ERROR_FAIL_SCHEDULING(4);

    public final int Value;

    ExitCode(int value)
    {
        Value = value;
    }
}
