package com.caltemex.sar_scheduler;

public class CyTimingInfo {
    // Values
    public int IdealSample_AdcClock;
    public int SampleCount;

    // Meta values
    public int ChannelNum;
    public boolean IsEnabled;

    public CyTimingInfo(int idealSampleClocks, int sampleCount, int chanNum, boolean enabled) {
        IdealSample_AdcClock = idealSampleClocks;
        SampleCount = sampleCount;
        ChannelNum = chanNum;
        IsEnabled = enabled;
    }

    /**
     * Negative means this entry ranks first. Enabled status is checked first, then fewer samples,
     * earlier ideal clock, and lower channel. Unlike CyTimingComparator, enabled status outranks
     * timing here.
     */
    public int ComparePaddingMerit(CyTimingInfo other) {
        // Enabled before disabled
        if (IsEnabled && !other.IsEnabled) {
            return -1;
        } else if (!IsEnabled && other.IsEnabled) {
            return 1;
        }

        // Both have same enabled status

        // Next compare sample counts
        if (SampleCount < other.SampleCount) {
            return -1;
        } else if (SampleCount > other.SampleCount) {
            return 1;
        }

        // Both have same sample counts

        // Next compare Ideal Sample Times
        if (IdealSample_AdcClock < other.IdealSample_AdcClock) {
            return -1;
        } else if (IdealSample_AdcClock > other.IdealSample_AdcClock) {
            return 1;
        }

        // Both are now equal. Next, prefer lowest channel number
        if (ChannelNum < other.ChannelNum) {
            return -1;
        } else if (ChannelNum > other.ChannelNum) {
            return 1;
        }

        // Both are now equal
        return 0;
    }
}
