/*
 * Names each way a run can end and the process exit status for it, with 0 for success.
 */
package com.caltemex.clocksolver;

/**
 * Command-line exit code definitions.
 */
public enum ExitCode {
    SUCCESS(0),
    ERROR_ARG_COUNT(1),
    ERROR_ID(2),
    ERROR_ARG_VALUE(3);

    public final int Value;

    ExitCode(int value) {
        Value = value;
    }
}
