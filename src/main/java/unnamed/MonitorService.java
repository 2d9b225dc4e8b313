package unnamed;

/**
 * Singleton background thread that logs sample statistics about once a minute.
 */
public class MonitorService extends ManagedThread 
{
	public static ManagedThread instance = null;
	public StatsCollector stats;

	// Public interface

	public static final synchronized ManagedThread getInstance()
	{
		// getInstance is synchronized on the class, so concurrent first calls create only one
		// instance.
		if (instance == null)
			instance = new MonitorService();

		return instance;
	}

	// Private constructor reinforces the singleton

	private MonitorService() 
	{
		super("MonitorService");

		this.stats = new StatsCollector(null);
	}

	// Others can store new samples into the collector

	public final synchronized void record(double value) 
	{
		stats.record(value);
	}

	// Calling this method will shutdown this service

	public final synchronized void shutdown() 
	{
		// Clearing running and interrupting ends the sleep in run at once. Resetting instance
		// makes the next getInstance build a new service.
		if (instance != null) 
		{
			instance.running = false;
			try 
			{
				instance.interrupt();
			} 
			catch (Exception ignore) {}
		}

		instance = null;
	}

	// When running we report statistics every minute

	public final void run() 
	{
		Log.info("MonitorService started");

		long nextTime;
		int sleep = 1;
		int count = 1;

		stats.reset();

		while (running) 
		{
			try 
			{
				// The deadline is fixed before reporting, so reporting time counts toward the
				// minute. Example: a report taking 200 ms leaves a 59,800 ms sleep.
				nextTime = System.currentTimeMillis() + sleep * 60 * 1000;

				try 
				{
					report();

					stats.reset();
				} 
				catch (Exception ignore) 
				{
					// A failing report or reset is logged and the loop keeps going.
					Log.warn("MS.01: " + Log.describe(ignore));
				}

				Thread.sleep(nextTime - System.currentTimeMillis());
			}
			catch (InterruptedException ignore) 
			{ 
				break; 
			}
		}

		// A final report after the loop logs the samples gathered since the last one.
		report();

		Log.info("MonitorService finished");
	}

	// Format and report count, average, minimum, and maximum to the logs

	private final void report() 
	{
		String buffer = null;

		// The fields are read together under the collector's lock.
		synchronized (stats) 
		{
			// Nothing is logged without samples, which also avoids dividing by a zero count.
			// Example: 4 samples totalling 10 average 2.5.
			if (stats.sampleCount > 0) 
			{
				buffer = "MonitorService: "
				+ DateUtil.formatCount(stats.sampleCount) + ' '   
				+ DateUtil.formatDecimal(stats.total / stats.sampleCount) + ' '
				+ DateUtil.formatDecimal(stats.minValue) + ' '
				+ DateUtil.formatDecimal(stats.maxValue);
			}
		}

		if (buffer != null) 
		{
			// The same line is written at both warn and info levels.
			Log.warn(buffer);
			Log.info(buffer);
		}
	}
}
