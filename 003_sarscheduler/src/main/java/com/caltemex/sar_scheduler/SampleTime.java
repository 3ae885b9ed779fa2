/*
 * Four sample-time selections, each holding its index from 0 to 3 in Value.
 */
package com.caltemex.sar_scheduler;

public enum SampleTime {
    CY_SAR_CHAN_SAMPLE_TIME_0(0),
    CY_SAR_CHAN_SAMPLE_TIME_1(1),
    CY_SAR_CHAN_SAMPLE_TIME_2(2),
    CY_SAR_CHAN_SAMPLE_TIME_3(3);

    public final int Value;

    SampleTime(int value)
    {
        Value = value;
    }
}
