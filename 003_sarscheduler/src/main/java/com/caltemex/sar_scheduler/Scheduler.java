package com.caltemex.sar_scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scheduler {
	
    private static final int ARG_IDX_HF_CLK_RATE = 0;
    private static final int ARG_IDX_IS_FIXED_CLOCK = 1;
    private static final int ARG_IDX_CLK_RATE = 2;
    private static final int ARG_IDX_MIN_CLK_RATE = 3;
    private static final int ARG_IDX_MAX_CLK_RATE = 4;
    private static final int ARG_IDX_IS_SINGLE_SHOT = 5;
    private static final int ARG_IDX_SAMPLE_RATE = 6;
    private static final int ARG_IDX_NUM_CHANNELS = 7;
    private static final int ARG_IDX_CHANNEL_INFO = 8;
    private static final int NUM_ARGS_PER_CHANNEL = 2;
    public static final int ADC_CLOCKS_NOT_SAMPLING = 1;
    
    // Aperture must be between [2,1023] ADC clocks.
    public static final int APERTURE_TIMER_COUNT = 4;
    public static final int APERTURE_TIMER_MIN = 2;
    public static final int APERTURE_TIMER_MAX = 1023;
    
    // ADC Clock [1, 60] MHz
    public static final long ADC_CLOCK_MAX_HZ = 60000000;
    public static final long ADC_CLOCK_MIN_HZ = 1000000;
    public static final int MIN_ADC_CLOCK_DIV = 2;
    
    public static final int MAX_NUM_CHANNELS = 16;
    
    /**
     * All state is static; Execute clears channels and adcClockDivider at the start of each call,
     * and the rest are set again from its arguments or by Run.
     */
    private static double hfClockRate;
    private static boolean isFixedClock;
    private static double fixedAdcClockRate;
    private static double minClockRate;
    private static double maxClockRate;
    private static boolean isSingleShot;
    private static double targetSampleRate;
    private static int numChannels;
    private static List<CySchedChan> channels = new ArrayList<CySchedChan>();
    private static CySchedule solution;
    private static double adcClockDivider = 0;

    /**
     * Command Line Arguments:
     *  1.HF Clock Rate (Hz)
     *  2.Is Fixed Clock? (boolean)
     *  3.Clock Rate / Fixed Clock (Hz)
     *  4.Minimum Clock Rate (Hz)
     *  5.Maximum Clock Rate (Hz)
     *  6.Is one-shot mode? (boolean)
     *  7.Target Sample Rate (Hz)
     *  8.Number of Active Channels
     *  9.[(ARG_NUM_CHANNELS * 2])] Active Channels [Min. Acq Time, Samples/Scan]
     */
	public static void main(String args[]) 
	{
        ExitCode returnCode = Execute(args);
        
        System.exit(returnCode.Value);
    }
	
    /**
     * Helper function for processing input from main and returning the result.
     * @param args : Command Line Arguments
     * @return : Process Exit Code
     */
	public static ExitCode Execute(String[] args) 
	{   
        ExitCode returnCode;

        // The eight fixed arguments and one pair per counted channel must all be present.
        if (args.length < ARG_IDX_CHANNEL_INFO
                || args.length < ARG_IDX_CHANNEL_INFO + Integer.parseInt(args[ARG_IDX_NUM_CHANNELS]) * NUM_ARGS_PER_CHANNEL)
        {
            System.err.println("");  // No currently printed usage statements.
            returnCode = ExitCode.ERROR_ARG_COUNT;
        }
        else
        {
        	channels.clear();
        	adcClockDivider = 0;
        	hfClockRate = Double.parseDouble(args[ARG_IDX_HF_CLK_RATE]);
        	isFixedClock = Boolean.parseBoolean(args[ARG_IDX_IS_FIXED_CLOCK]);
        	fixedAdcClockRate = Double.parseDouble(args[ARG_IDX_CLK_RATE]);
        	minClockRate = Double.parseDouble(args[ARG_IDX_MIN_CLK_RATE]);
        	maxClockRate = Double.parseDouble(args[ARG_IDX_MAX_CLK_RATE]);
        	isSingleShot = Boolean.parseBoolean(args[ARG_IDX_IS_SINGLE_SHOT]);
        	targetSampleRate = Double.parseDouble(args[ARG_IDX_SAMPLE_RATE]);
        	numChannels = Integer.parseInt(args[ARG_IDX_NUM_CHANNELS]);
            
            // Add all the channels
            for (int i = 0; i < numChannels; i++)
            {
            	// Channel i uses args[8+2i] and args[9+2i], so channel 1 reads indexes 10 and 11.
            	double minAcqTimeNs = Double.parseDouble(args[ARG_IDX_CHANNEL_INFO + i*NUM_ARGS_PER_CHANNEL]);
				int samplesPerScan = GetSamplesPerScan(args[ARG_IDX_CHANNEL_INFO + i*NUM_ARGS_PER_CHANNEL + 1]);
                CySchedChan chan = new CySchedChan(minAcqTimeNs, samplesPerScan);
                channels.add(chan);
            }
            
            boolean isScheduleOK = Run();
            if (!isScheduleOK)
            {
            	returnCode = ExitCode.ERROR_FAIL_SCHEDULING;            	
            }
            else
            {
                WriteOutput();
            	returnCode = ExitCode.SUCCESS;
            }
        }        

        return returnCode;
    }
	
	/**
	 * Get samples per scan as a number or enumeration
	 * @param arg : Argument from which to parse
	 * @return : Numeric Samples Per Scan 
	 */
	public static int GetSamplesPerScan(String arg)
	{
		int samplesPerScan;
		try
		{
			// Enum.valueOf throws IllegalArgumentException for an unknown name, which falls
			// through to a plain integer; a non-numeric value then escapes as
			// NumberFormatException.
			samplesPerScan = SamplesAveraged.valueOf(arg).Value;
		}
		catch (IllegalArgumentException e)
		{
			samplesPerScan = Integer.parseInt(arg);
		}
		return samplesPerScan;
	}

    /**
     * Writes important results to standard out.
     */
    public static void WriteOutput()
    {
    	System.out.println(String.format("param:achieved_sample_rate=%s", solution.AchievedSampleRate));
    	System.out.println(String.format("param:achieved_sample_period=%.2f us", solution.AchievedScanPeriod_Us));
    	
    	System.out.println(String.format("param:adc_clock_divider=%s", adcClockDivider));
    	
    	// Always prints all 16 channels; those beyond the solution get zeros and an empty
    	// selector.
    	for (int chanNum = 0; chanNum < MAX_NUM_CHANNELS; chanNum++)
    	{
    		double ch_achieved_acq_time;
    		double ch_achieved_sample_time;
    		String ch_sample_time_sel;
    		
    		if (chanNum < solution.Channels.size())
    		{
        		CySchedChan chan = solution.Channels.get(chanNum);
        		ch_achieved_acq_time = chan.achievedAcqTimeNs;
        		ch_achieved_sample_time = chan.achievedSampleTimeNs;
        		// The timer index is used as a SampleTime ordinal, so it must be below the number
        		// of SampleTime constants.
        		ch_sample_time_sel = SampleTime.values()[chan.Timer].name();    			
    		}
    		else
    		{
        		ch_achieved_acq_time = 0;
        		ch_achieved_sample_time = 0;
        		ch_sample_time_sel = "";        			
    		}
    		
        	// The int cast truncates the already rounded nanosecond values.
        	System.out.println(String.format("param:ch%s_achieved_acq_time=%s ns", chanNum, (int)ch_achieved_acq_time));
        	System.out.println(String.format("param:ch%s_achieved_sample_time=%s ns", chanNum, (int)ch_achieved_sample_time));
        	System.out.println(String.format("param:ch%s_sample_time_sel=%s", chanNum, ch_sample_time_sel));        		
    	}
    	
    	for (int sampleTime = 0; sampleTime < solution.Apertures_AdcClock.size(); sampleTime++)
    	{
    		int aperture = solution.Apertures_AdcClock.get(sampleTime);
    		// Zero marks a slot OptimizeApertures left unused.
    		if (aperture == 0) 
    		{
    			// Set unused apertures to a reasonable default
    			aperture = APERTURE_TIMER_MIN;
    		}
    		
        	System.out.println(String.format("param:sample_time_%s=%s", sampleTime, aperture));
    	}
    }
	
    /**
	 * Single entry point for the full ADC-only enable scheduling.
	 * @return : If the schedule calculations were successfully completed.
	 */
	public static boolean Run()
    {
		boolean isScheduleOK = true;
		double adcClockRate = fixedAdcClockRate;
    	
    	// With a fixed clock adcClockDivider keeps the 0 that Execute set, and WriteOutput prints
    	// 0.0.
    	if (!isFixedClock)
        {
    		adcClockDivider = SelectAdcClockDivider();
    		// Calculate the ADC clock rate
    		adcClockRate = hfClockRate / adcClockDivider;
    	}
    	
    	if (isSingleShot)
    	{
    		solution = ScheduleAdcOneShot(adcClockRate);
    	}
    	else
    	{
    		solution = ScheduleAdcOnlyWithFixedAdcClock(adcClockRate);
    	}	// Repeating Mode
		
    	// Recomputed on the final solution; this also refreshes each channel's mapped clocks read
    	// below. A total of zero is treated as a scheduling failure.
    	int ScanPeriod_AdcClock = FindMappedScanAdcClocks(solution);
    	
    	if (ScanPeriod_AdcClock > 0)
    	{
	    	// Rounded to whole hertz, e.g. 24 MHz over 240 clocks gives 100000 Hz and a 10 us
	    	// period.
	    	solution.AchievedSampleRate = Math.round(adcClockRate/ScanPeriod_AdcClock);
	    	solution.AchievedScanPeriod_Us = 1.0e6 / solution.AchievedSampleRate;
	    	for (int chanNum = 0; chanNum < solution.Channels.size(); chanNum++)
	    	{
	    		double adcClocks = solution.Channels.get(chanNum).mappedAcqAdcClocks;
	    		// ApertureAdcClocks added one clock for the start of sampling; it is removed so
	    		// the reported aperture matches the requested time, e.g. 25 clocks at 24 MHz
	    		// report 1000 ns.
	    		adcClocks -= ADC_CLOCKS_NOT_SAMPLING;
	
	    		double achievedAperture_Ns = Math.round(1.0e9 * adcClocks / adcClockRate); // ADC clock based
	    		// Total sample time includes conversion clocks and every averaged sample.
	    		double achievedSampleTime_Ns = Math.round(1.0e9 * solution.Channels.get(chanNum).mappedTotalAdcClocks / adcClockRate);
	    		solution.Channels.get(chanNum).achievedAcqTimeNs = achievedAperture_Ns;
	    		solution.Channels.get(chanNum).achievedSampleTimeNs = achievedSampleTime_Ns;       		
	    	}  
    	}
    	else
    	{
    		isScheduleOK = false;
    		solution.AchievedSampleRate = 0;
    		solution.AchievedScanPeriod_Us = 0;
    		for (int chanNum = 0; chanNum < solution.Channels.size(); chanNum++)
	    	{
    			solution.Channels.get(chanNum).achievedAcqTimeNs = 0;        		
	    	}
    	}
    	
    	return isScheduleOK;
    }
    
    /**
	 * Calculate the ADC-only timing schedule for repeating mode with a fixed ADC clock. 
	 * A schedule with a padding channel and one without are both computed; the padding channel's
	 * aperture is extended to meet the target sample rate when possible, otherwise the schedule
	 * closer to the target is kept.
     * @param adcClockRate : ADC clock rate
	 * @return : The solution (scheduling mapping)
     */
	public static CySchedule ScheduleAdcOnlyWithFixedAdcClock(double adcClockRate)
    {
		CySchedule solution = new CySchedule(channels);
		
    	// Calculate minimum # clocks for aperture and conversion of each channel.
		FindMinScanAdcClocks(solution, adcClockRate);

        // Make a sorted list of channels to schedule and determine the padding channel
        List<CyTimingInfo> chanTimesNoPad = GetChannelTimingInfo(solution);
        Collections.sort(chanTimesNoPad, new CyTimingComparator());
        
        // Make a list of uninitialized aperture values
        List<Integer> apertureClocksNoPad = new ArrayList<>(solution.Apertures_AdcClock);
        
        // Make a copy of the sorted list of channels and pull the dummy channel to the first position
        List<CyTimingInfo> chanTimesPad = new ArrayList<>(chanTimesNoPad);
        
        // Make a list of uninitialized aperture values for use with a dummy channel
        List<Integer> apertureClocksPad = new ArrayList<>(apertureClocksNoPad);
        
        // Returns 0 for a list of one or no entries, in which case nothing is moved.
        int paddingChannel = FindPaddingChannel(chanTimesPad);
        if (paddingChannel != 0)
        {
        	CyTimingInfo padChan = chanTimesPad.get(paddingChannel);
        	chanTimesPad.remove(paddingChannel);
        	chanTimesPad.add(0, padChan);
        }
        
        // Determine the optimal apertures
        OptimizeApertures(chanTimesNoPad, 0, chanTimesNoPad.size(), apertureClocksNoPad, 0, apertureClocksNoPad.size());
        solution.Apertures_AdcClock = apertureClocksNoPad;
        
        // Schedule the channels to timers
        SetChannelTimers(solution, 0, solution.Apertures_AdcClock.size());
        
        // Calculate the scheduled ADC clocks required
        int mappedMinScanAdcClocksNoPad = FindMappedScanAdcClocks(solution);
        
        // Determine the optimal apertures with a padding channel
        OptimizeApertures(chanTimesPad, 1, chanTimesPad.size(), apertureClocksPad, 1, apertureClocksPad.size());
        // In this variant the optimisation above runs from index 1 on both lists, so slot 0 stays
        // free and gets exactly the padding channel's ideal aperture.
        apertureClocksPad.set(0, chanTimesPad.get(0).IdealSample_AdcClock);
        // Other channels are then mapped only to slots 1 and up, and the padding channel is forced
        // onto slot 0 afterwards, overriding whatever slot SetChannelTimers picked for it.
        solution.Apertures_AdcClock = apertureClocksPad;
        
        // Schedule the channels to timers
        SetChannelTimers(solution, 1, solution.Apertures_AdcClock.size());
        
        // Save the dummy channels timer
        solution.Channels.get(chanTimesPad.get(0).ChannelNum).Timer = 0;
        
        // Calculate the scheduled ADC clocks required
        int mappedMinScanAdcClocksPad = FindMappedScanAdcClocks(solution);
        
        // Desired ADC clocks required
        int targetScanAdcClocks = AdcClocks(targetSampleRate, adcClockRate);
        
        // The target comes from AdcClocks, rounded up, e.g. 24 MHz at 100 kHz gives 240 clocks.
        if (mappedMinScanAdcClocksPad <= targetScanAdcClocks)
        {
        	// Increase aperture to use all available time
        	int padAmount = targetScanAdcClocks - mappedMinScanAdcClocksPad;
        	
        	// Apportion the additional time for averaged samples
        	int samplesPerScan = solution.Channels.get(chanTimesPad.get(0).ChannelNum).samplesPerScan;
        	// The padding channel is sampled samplesPerScan times per scan, so each extra aperture
        	// clock costs that many scan clocks.
        	if (samplesPerScan > 1)
        	{
        		// Rounds to nearest: a surplus of 10 with 4 samples gives (10+2)/4 = 3, which adds
        		// 12 clocks.
        		padAmount += (samplesPerScan / 2);
        		padAmount /= samplesPerScan;
        	}

        	solution.Apertures_AdcClock.set(0, solution.Apertures_AdcClock.get(0) + padAmount);
        	// The timer cannot exceed 1023 clocks; surplus beyond that is left unused.
        	solution.Apertures_AdcClock.set(0, Math.min(solution.Apertures_AdcClock.get(0), APERTURE_TIMER_MAX));
        }
        else if (Math.abs(mappedMinScanAdcClocksNoPad - targetScanAdcClocks) < Math.abs(mappedMinScanAdcClocksPad - targetScanAdcClocks))
        {
    		// The padded schedule overshoots the target here; the unpadded one is restored only if
    		// strictly closer, and its timers are remapped over all slots.
    		solution.Apertures_AdcClock = apertureClocksNoPad;
            SetChannelTimers(solution, 0, solution.Apertures_AdcClock.size());        	
        }

        return solution;
    }
	
    /**
	 * Calculate the ADC-only timing for one-shot mode based upon the minimum values required. 
     * @param adcClkRate : ADC clock rate
	 * @return : The solution (scheduling mapping)
     */
	public static CySchedule ScheduleAdcOneShot(double adcClkRate)
    {
        // Assigns the static field as well as returning it; Run stores the same object.
        solution = new CySchedule(channels);
        
        // Calculate minimum # clocks for aperture and conversion of each channel.
		FindMinScanAdcClocks(solution, adcClkRate);

        // Make a sorted list of channels to schedule
        List<CyTimingInfo> chanTimesNoPad = GetChannelTimingInfo(solution);
        Collections.sort(chanTimesNoPad, new CyTimingComparator());
        
        // Make a list of uninitialized aperture values
        List<Integer> apertureClocksNoPad = new ArrayList<>(solution.Apertures_AdcClock);
        
        // Determine the optimal apertures
        OptimizeApertures(chanTimesNoPad, 0, chanTimesNoPad.size(), apertureClocksNoPad, 0, apertureClocksNoPad.size());
        solution.Apertures_AdcClock = apertureClocksNoPad;
        
        // Schedule the channels to timers
        SetChannelTimers(solution, 0, solution.Apertures_AdcClock.size());
        
        return solution;
	}
	
	/**
	 * Find the minimum number of ADC clocks per scan
	 * @param solution : Scheldule to work on
	 * @param adcClockRate : ADC clock rate
	 * @return : Minimum ADC clocks needed by all enabled channels
	 */
	private static int FindMinScanAdcClocks(CySchedule solution, double adcClockRate)
	{
		int minScanAdcClocks = 0;
        for (CySchedChan chan : solution.Channels) 
        {
        	// Calculate minimum # clocks for aperture and conversion.
        	chan.minAcqAdcClocksNeeded = ApertureAdcClocks(chan.minAcqTimeNs, adcClockRate);
        	// minConvAdcClocksNeeded comes from the channel itself and is not computed here.
        	chan.minTotalAdcClocksNeeded = chan.minAcqAdcClocksNeeded + chan.minConvAdcClocksNeeded;
        	chan.minTotalAdcClocksNeeded *= chan.samplesPerScan;

        	// A disabled channel still gets minAcqAdcClocksNeeded, which the timing info uses, but
        	// adds nothing to the total.
        	if (!chan.IsEnabled)
        	{
        		chan.minTotalAdcClocksNeeded = 0;
        	}
        	
            minScanAdcClocks += chan.minTotalAdcClocksNeeded;
        }
        
        // Callers ignore this total and use only the per-channel fields set above.
        return minScanAdcClocks;
	}
	
    /**
     * Determine the aperture length in ADC Clocks, clamping to a valid range. 
     * @param apertureNs: Nominal aperture in ns.
     * @param adcClockRate: ADC Clock Rate in Hz
     * @return : Aperture time in ADC clocks.
     */
    public static int ApertureAdcClocks(double apertureNs, double adcClockRate) 
    {
    	// Example: 1000 ns at 24 MHz is 41.67 ns per clock, so 24 clocks, plus 1 is 25, minus
    	// 0.012 slack, rounded up to 25.
    	double adcClockNs = 1.0e9 / adcClockRate;
    	
    	// Add 1 for the clock when sampling begins.
        double apertureClocks = apertureNs / adcClockNs;
        apertureClocks += ADC_CLOCKS_NOT_SAMPLING;
        
        // Allow 0.5 ns of slack before rounding up.
        apertureClocks -= ( 0.5 / adcClockNs );

        // Round up as we need to guarantee (minimum) aperture times
        int clocks = (int) Math.ceil(apertureClocks);

        // Clip within range
        clocks = Math.min(clocks, APERTURE_TIMER_MAX);
        // A 0 ns request becomes ceil(0.988) = 1 and is raised here to 2.
        clocks = Math.max(clocks, APERTURE_TIMER_MIN);
        
        return clocks;
    }
	
	/**
	 * Get the array of channel timing information structures
	 * @param solution : Schedule to work on
	 * @return : List of timing information structures for each channel.
	 */
	private static List<CyTimingInfo> GetChannelTimingInfo(CySchedule solution) 
	{
		List<CyTimingInfo> chanTimes = new ArrayList<CyTimingInfo>();
		for (int chanNum = 0; chanNum < solution.Channels.size(); chanNum++)
        {
        	CySchedChan chan = solution.Channels.get(chanNum);
        	CyTimingInfo info = new CyTimingInfo(chan.minAcqAdcClocksNeeded, chan.samplesPerScan, chanNum, chan.IsEnabled);
        	chanTimes.add(info);
        }
		return chanTimes;
	}
	
	/**
	 * Find the channel with the with the lowest score for allowing the padding channel to be the Channels[0]
	 * @param chanTimes : List of channel timing information structures to find from 
	 * @return : Index of padding channel
	 */
	private static int FindPaddingChannel(List<CyTimingInfo> chanTimes)
	{
		int bestPadIndex = 0;
		for (int padIndex = 1; padIndex < chanTimes.size(); padIndex++)
		{
			// Strict comparison keeps the earlier channel on a tie.
			if (chanTimes.get(bestPadIndex).ComparePaddingMerit(chanTimes.get(padIndex)) > 0) 
			{
				bestPadIndex = padIndex;
            }
		}
		return bestPadIndex;
	}

    /**
     * Optimize all the apertures. Calculates the minimum aperture for each sample slot individually by calculating
     * after excluding higher slots.
     * @param chanTimes : List of channel timing information structures for each channel. Assumed to be sorted by ascending sample time.
     * @param chanBase : The channel index at which to start working from
     * @param chanTop : The channel at which to stop calculating. Channels up to but not including this one will be covered.
     * @param apertureClocks : The array of apertures to use.
     * @param apertureBase : The aperture index at which to start working from
     * @param apertureTop : The aperture at which to stop calculating. Apertures up to but not including this one will be covered.
     * @return Total error in apertureClocks
     */
	public static long OptimizeApertures(List<CyTimingInfo> chanTimes, int chanBase, int chanTop, List<Integer> apertureClocks, int apertureBase, int apertureTop)
    {
        // Exhaustive recursive search. Slot apertureBase takes the first run of channels, ending
        // at each distinct ideal time in turn, and the rest is solved on the following slots.
        // Example: ideals [3,5,5,9], one sample each, two slots: [3,9] costs 8, [5,9] costs 2,
        // [9,0] costs 14, so [5,9] is kept.
        long cost = 0;

        // No channels left: remaining slots are zeroed, and WriteOutput later prints zeros as
        // APERTURE_TIMER_MIN.
        if (chanTop == chanBase) 
        {
            // Non-picky mode where there are more samples slots than there are channels
            for (int index = apertureBase; index < apertureTop; index++)
            {
                apertureClocks.set(index, 0);
            }
        } 
        else if ((apertureBase + 1) == apertureTop) 
        {
            // There is only one sample slots to allocate so the aperture must handle all the channels
            // The aperture must handle the slowest settling channel. The chunk is sorted from earliest to latest.
            int apertureTime = chanTimes.get(chanTop - 1).IdealSample_AdcClock;
            // With one slot left it must cover every remaining channel, so it takes the last,
            // largest ideal time.
            apertureClocks.set(apertureBase, apertureTime);
            cost = CalcApertureCost(chanTimes, chanBase, chanTop, apertureTime);
        } 
        else 
        {
            // Contention, find the best solution
            long minCost = Long.MAX_VALUE;
            List<Integer> minClocks = new ArrayList<Integer>(apertureClocks);

            // Try each option
            // Use the simple case of each aperture covering one channel
            int nextChanNum;
            for (int chanNum = chanBase; chanNum < chanTop; chanNum = nextChanNum)
            {
            	int apertureTime = chanTimes.get(chanNum).IdealSample_AdcClock;
                
                // Determine how many channels have the same ideal sample time and can be handled by this one
                for (nextChanNum = chanNum; nextChanNum < chanTop && chanTimes.get(nextChanNum).IdealSample_AdcClock == apertureTime; nextChanNum++);

                // Calculate the full cost of this trial slot initialization
                List<Integer> branchClocks = new ArrayList<Integer>(apertureClocks);
                // branchClocks is a fresh copy so a losing branch leaves apertureClocks untouched.
                // Because the input is sorted ascending, apertureTime is at least every ideal it
                // covers and the cost stays non-negative.
                long branchCost = CalcApertureCost(chanTimes, chanBase, nextChanNum, apertureTime) + OptimizeApertures(chanTimes, nextChanNum, chanTop, branchClocks, apertureBase + 1, apertureTop);
                // Strict comparison: on equal cost the earlier branch, the one with the smaller
                // first aperture, wins.
                if (minCost > branchCost)
                {
                    minCost = branchCost;
                    minClocks = branchClocks;
                    minClocks.set(apertureBase, apertureTime);
                }
            }

            cost = minCost;
            // Only slots in [apertureBase, apertureTop) are copied back, so slots below
            // apertureBase stay as the caller set them.
            for (int index = apertureBase; index < apertureTop; index++)
            {
            	apertureClocks.set(index, minClocks.get(index));
            }
        }

        return cost;
    }
	
    /**
     * Calculate the cost of an aperture allocation
     * @param chanTimes : List of channel timing information structures for each channel
     * @param chanBase : Channel to start the aperture estimation on
     * @param chanTop : Channel to stop the aperture estimation before  i.e. up to but not including this channel
     * @param aperture : Aperture clocks to be used for the channels. ApertureAdcClocks() ensures a minimum value aperture of 2.
     * @return : Excess ADC clocks, weighted by sample count, over the channels' ideal apertures.
     */
	public static long CalcApertureCost(List<CyTimingInfo> chanTimes, int chanBase, int chanTop, long aperture)
    {
        long cost = 0;
        for (int chanNum = chanBase; chanNum < chanTop; chanNum++)
        {
        	CyTimingInfo chan = chanTimes.get(chanNum);
            // Excess is counted once per sample, so a channel averaged 4 times costs 4 clocks per
            // extra aperture clock.
            long chanExcess = aperture - chan.IdealSample_AdcClock;
            chanExcess *= chan.SampleCount;
            cost += chanExcess;
        }

        return cost;
    }
	
	/**
	 * Attempt to map channel timing information elements to timers that are able to meet the aperture lenth requirements of all channels. 
	 * @param solution : Schedule to work on
	 * @param timerBase : First timer to consider assiging from.
	 * @param timerTop : Timer to stop at (does not assign this one). Assigning from timers in the range [timerBase, timerTop)
	 */
	private static void SetChannelTimers(CySchedule solution, int timerBase, int timerTop)
	{
		for (CySchedChan chan : solution.Channels)
		{
			SetTimer(solution, chan, timerBase, timerTop);
		}
	}
	
	private static void SetTimer(CySchedule solution, CySchedChan chan, int timerBase, int timerTop)
	{
		for (int timer = timerBase; timer < timerTop; timer++)
		{
			// First fit in range. With ascending apertures, as OptimizeApertures gives for sorted
			// input, this is the smallest adequate slot; zeroed slots never fit. If none fits,
			// Timer keeps its previous value.
			if (chan.minAcqAdcClocksNeeded <= solution.Apertures_AdcClock.get(timer))
			{
				chan.Timer = timer;
				break;
			}
		}
	}
	
	/**
	 * Find total clocks per scan using the apertures of the timers assigned to all channels. 
	 * @param solution : Schedule to work on
	 * @return : Total ADC clocks per scan
	 */
	private static int FindMappedScanAdcClocks(CySchedule solution)
	{
		int mappedScanAdcClocks = 0;
		for (CySchedChan chan : solution.Channels)
		{
			FindMappedChannelScanAdcClocks(chan, solution.Apertures_AdcClock);
			mappedScanAdcClocks += chan.mappedTotalAdcClocks;
		}
		return mappedScanAdcClocks;
	}
	
	/**
	 * Find total clocks per channel using the aperture of the timer assigned to it.
	 * @param chan : Channel to work on 
	 * @param apertures_AdcClock : Apertures of all timers in ADC clocks
	 */
	private static void FindMappedChannelScanAdcClocks(CySchedChan chan, List<Integer> apertures_AdcClock)
	{
		// No IsEnabled check here, so every channel's mapped clocks count toward the scan.
		chan.mappedAcqAdcClocks = apertures_AdcClock.get(chan.Timer);
		chan.mappedTotalAdcClocks = chan.mappedAcqAdcClocks + chan.minConvAdcClocksNeeded;
		chan.mappedTotalAdcClocks *= chan.samplesPerScan;
	}

	/**
     * Converts a specified sampling frequency to number of ADC clocks, rounded up to an integer. 
     * @param targetFrequency : Sampling rate
     * @param adcClockRate : ADC Clock Rate in Hz
     * @return : Number of ADC clocks need to provide the targeted sampling rate
     */
	public static int AdcClocks(double targetFrequency, double adcClockRate)
    {
        double clocks = adcClockRate / targetFrequency;
        // Rounded up so the achieved rate never exceeds the target, e.g. 24 MHz at 70 kHz gives
        // 343.
        clocks = Math.ceil(clocks);
		return (int) clocks;
    }

	/**
	 * Find an appropriate ADC clock divider based on the HF clock rate and a desired sample rate.
	 * @return : ADC Clock Divider to apply 
	 */
	public static long SelectAdcClockDivider()
	{
		long adcClockDivider;
		if (isSingleShot)
		{
			// One-shot mode uses the minimum divider, limited by the clock rate limits below.
			adcClockDivider = MIN_ADC_CLOCK_DIV;		
		}
		else
		{
			// determine min ADC clock rate to maximize sample rate
			List<Double> minScan = FindAdcClockParameters();
			// Sums over every channel regardless of IsEnabled, with times and conversion clocks
			// multiplied by samplesPerScan.
			double minScanSample_ns = minScan.get(0);
			double minScanConv_AdcClock = minScan.get(1);
			
			double minScanSampleTime_s = minScanSample_ns/1.0e9;		

			// The constraint is Sample Rate Target (Fs) is alloted this period in seconds.
			double targetScanPeriod_s = 1.0 / targetSampleRate;
			
			// Maximum period (in seconds) what scanning section of the sequencer can take
			double allowedConversionTime_s = targetScanPeriod_s - minScanSampleTime_s;
			
			// 512 extra ADC clocks are added to the conversion clocks
			double adcClockHz = (minScanConv_AdcClock + 512.0) / allowedConversionTime_s;
			
			// Example: 2000 ns of sampling, 60 conversion clocks and a 10 kHz target leave 98 us,
			// giving (60+512)/98 us = 5.84 MHz; a 48 MHz HF clock then rounds to divider 8. If
			// sampling alone exceeds the target period this comes out zero or negative and the
			// clip raises it.
			adcClockDivider = Math.round(hfClockRate / adcClockHz);
		}
		
		adcClockDivider = ClipAdcClockDividerToLimits(adcClockDivider);
		
		return adcClockDivider;
	}
	
	/**
	 * Find parameters to select an efficient clock ADC rate for the channels with the given HF clock.
	 * @return : Parameters: Minimum Aperture Time and Minimum Convert Clocks per Scan
	 */
	private static List<Double> FindAdcClockParameters()
	{	
		List<Double> minScan = new ArrayList<Double>();
		double minScanSampleNs = 0;
		double minScanConvAdcClocks = 0;
		
		for (CySchedChan chan : channels) 
		{
			double minSampleNs = chan.minAcqTimeNs;
			double minConvAdcClocks = chan.minConvAdcClocksNeeded;
			
			if (chan.samplesPerScan > 1)
			{
				minSampleNs *= chan.samplesPerScan;
				minConvAdcClocks *= chan.samplesPerScan;
			}

			minScanSampleNs += minSampleNs;
			minScanConvAdcClocks += minConvAdcClocks;
		}	

		minScan.add(minScanSampleNs);
		minScan.add(minScanConvAdcClocks);
		
		return minScan;
	}

    /**
     * Clip the computed ADC clock divider to the range allowed by the minimum and maximum clock rates, with a minimum of 2.
     * @param adcClockDivider       - Computed ADC clock rate
     * @return : Clipped ADC Clock divider
     */
    private static long ClipAdcClockDividerToLimits(long adcClockDivider)
    {
    	// Example: 48 MHz HF with limits 1 and 60 MHz gives maxDivider 48 and minDivider 1.
    	long maxDivider = (long) Math.floor(hfClockRate / minClockRate);
        long minDivider = (long) Math.ceil(hfClockRate / maxClockRate);
        long clippedAdcClockDivider = Math.min(adcClockDivider, maxDivider);
        // Applied after the upper bound, so if the limits conflict the maximum clock rate wins,
        // and the floor of MIN_ADC_CLOCK_DIV wins over both.
        clippedAdcClockDivider = Math.max(clippedAdcClockDivider, minDivider);
        clippedAdcClockDivider = Math.max(clippedAdcClockDivider, MIN_ADC_CLOCK_DIV);

        return clippedAdcClockDivider;
    }
}
