/*
 * Holds one channel's scheduling inputs (resolution, minimum acquisition time, samples per scan)
 * and the clock counts and times worked out for it. Its fields are public so that scheduling code
 * can fill them in directly. The copy constructor lets each schedule work on its own copy of a
 * channel.
 */
package com.caltemex.sar_scheduler;

public class CySchedChan {

    private static final int MIN_SAMPLE_TIME_NS = 167;
    private static final int OTHER_ADC_CLOCKS = 2;
    private static final int DEFAULT_RESOLUTION = 12;

    public boolean IsEnabled;
    public int Resolution = DEFAULT_RESOLUTION;
    public int samplesPerScan;
    public double minAcqTimeNs;
    public int Timer = 0;
    public double achievedAcqTimeNs;

    public int minAcqAdcClocksNeeded;
    /**
     * Defaults to 14 clocks, which is 12 plus 2. It is built from the default resolution, so
     * setting Resolution later does not change it.
     */
    public int minConvAdcClocksNeeded = DEFAULT_RESOLUTION + OTHER_ADC_CLOCKS;
    public int minTotalAdcClocksNeeded;
    public int mappedAcqAdcClocks;
    public int mappedTotalAdcClocks;

    public double achievedSampleTimeNs;

    public CySchedChan(double acqTime, int samples) {
        // Acquisition time is held to at least 167 ns. For example, a request of 100 becomes 167,
        // while 500 stays 500.
        minAcqTimeNs = Math.max(acqTime, MIN_SAMPLE_TIME_NS);
        samplesPerScan = samples;

        // Only a count of exactly zero disables the channel, so a negative count still marks it
        // enabled.
        if (samples == 0) {
            IsEnabled = false;
        } else {
            IsEnabled = true;
        }
    }

    public CySchedChan(CySchedChan orig)
    {
        IsEnabled = orig.IsEnabled;
        Resolution = orig.Resolution;
        samplesPerScan = orig.samplesPerScan;
        minAcqTimeNs = orig.minAcqTimeNs;
        Timer = orig.Timer;
        achievedAcqTimeNs = orig.achievedAcqTimeNs;

        minAcqAdcClocksNeeded = orig.minAcqAdcClocksNeeded;
        minConvAdcClocksNeeded = orig.minConvAdcClocksNeeded;
        minTotalAdcClocksNeeded = orig.minTotalAdcClocksNeeded;
        mappedAcqAdcClocks = orig.mappedAcqAdcClocks;
        mappedTotalAdcClocks = orig.mappedTotalAdcClocks;
    }
}
