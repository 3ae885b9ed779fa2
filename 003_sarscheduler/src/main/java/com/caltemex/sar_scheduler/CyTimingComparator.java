/*
 * Sorts timing entries by ideal sample clock from lowest to highest. Ties are broken by lower
 * sample count, then enabled before disabled, then lower channel number. It returns 0 only when
 * all four fields match. Padding merit uses a different order, where enabled status is checked
 * first.
 */
package com.caltemex.sar_scheduler;

import java.util.Comparator;

public class CyTimingComparator implements Comparator<CyTimingInfo> {

    @Override
    public int compare(CyTimingInfo t1, CyTimingInfo t2)
    {
        // For example, clocks 10 and 10 with counts 1 and 2 fall through to the count check, and
        // the first entry sorts earlier.
        if (t1.IdealSample_AdcClock < t2.IdealSample_AdcClock)
        {
            return -1;
        }
        else if (t1.IdealSample_AdcClock > t2.IdealSample_AdcClock)
        {
            return 1;
        }
        else    // Timing are equal. Next compare sample counts
        {
            if (t1.SampleCount < t2.SampleCount)
            {
                return -1;
            }
            else if (t1.SampleCount > t2.SampleCount)
            {
                return 1;
            }
            else    // Both are now equal. Next, prefer enabled before disabled
            {
                // This is reached only when both clock and count are equal.
                if (t1.IsEnabled && !t2.IsEnabled)
                {
                    return -1;
                }
                else if (!t1.IsEnabled && t2.IsEnabled)
                {
                    return 1;
                }
                else // Both are now equal. Next, prefer lowest channel number
                {
                    if (t1.ChannelNum < t2.ChannelNum)
                    {
                        return -1;
                    }
                    else if (t1.ChannelNum > t2.ChannelNum)
                    {
                        return 1;
                    }
                    else    // Everything is equal
                    {
                        return 0;
                    }
                }
            }
        }
    }
}
