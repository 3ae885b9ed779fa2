/*
 * Holds one candidate schedule: its own copies of the channels, one aperture per timer, and the
 * cost and achieved rate and period for that schedule.
 */
package com.caltemex.sar_scheduler;

import java.util.ArrayList;
import java.util.List;

public class CySchedule {
    public List<CySchedChan> Channels = new ArrayList<>();
    public List<Integer> Apertures_AdcClock;

    public long Cost;
    public long AchievedSampleRate;
    public double AchievedScanPeriod_Us;

    public CySchedule(List<CySchedChan> channels) {
        for (CySchedChan chan : channels) {
            // Each channel is copied, so editing this schedule's channels leaves the caller's list
            // and other schedules unchanged.
            Channels.add(new CySchedChan(chan));
        }

        // Default aperture of 2 ADC clocks for each of the 4 timers
        Apertures_AdcClock = new ArrayList<>();
        for (int timerNum = 0; timerNum < Scheduler.APERTURE_TIMER_COUNT; timerNum++) {
            Apertures_AdcClock.add(Scheduler.APERTURE_TIMER_MIN);
        }
    }
}
