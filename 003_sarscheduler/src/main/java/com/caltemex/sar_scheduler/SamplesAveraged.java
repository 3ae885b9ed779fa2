/*
 * Averaging counts in powers of two from 2 to 256; Value holds the count itself, not an index.
 */
package com.caltemex.sar_scheduler;

public enum SamplesAveraged {
    CY_SAR_AVG_CNT_2(2),
    CY_SAR_AVG_CNT_4(4),
    CY_SAR_AVG_CNT_8(8),
    CY_SAR_AVG_CNT_16(16),
    CY_SAR_AVG_CNT_32(32),
    CY_SAR_AVG_CNT_64(64),
    CY_SAR_AVG_CNT_128(128),
    CY_SAR_AVG_CNT_256(256);

    public final int Value;

    SamplesAveraged(int value)
    {
        Value = value;
    }
}
