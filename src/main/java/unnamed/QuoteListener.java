/*
 * Each data callback copies fields from its message type into the 14-argument
 * controller.chart.appendBar and pads absent fields with 0. From the tenth argument on, which
 * getters fill which position differs by type. Every callback holds the controller's lock while it
 * checks and uses the controller. Once detach has cleared the controller, callbacks return without
 * doing anything, so no bar reaches the chart after detach returns. The three notice callbacks at
 * the end switch the controller to polling instead of adding data.
 */
package unnamed;

// Passes quote and stream messages on to the controller's chart
public class QuoteListener implements DataListener, KeyedDataListener {
	
	@Override
	public void receiveChartData(PriceLevelDrawingTool message) {
		// The check and the call sit under one lock, so detach cannot clear controller between
		// them.
		synchronized (lock) {
			if (controller == null) return;
		
			// The tenth argument is 0 here, followed by flagsA, flagsB, extraA and extraB.
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					message.getFlagsA(),
					message.getFlagsB(),
					message.getExtraA(),
					message.getExtraB());
		}
	}

	@Override
	public void receiveQuote(ChartOvalTool message) {
		synchronized (lock) {
			if (controller == null) return;
		
			// A quote fills only flagsA and extraB after the zero tenth argument; the last two are
			// 0.
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					message.getFlagsA(),
					message.getExtraB(),
					0,
					0);
		}
	}
	
	@Override
	public void receiveNews(TimeSeriesTool message) {
		synchronized (lock) {
			if (controller == null) return;
		
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					message.getExtraA(),
					message.getFlagsA(),
					message.getExtraC(),
					message.getExtraB(),
					message.getExtraD());
		}
	}

	@Override
	public void receiveAlert(AlertMessage message) {}

	@Override
	public void receiveError(ChannelTool message) {
		// The counter stops rising at 3, so repeated messages cannot overflow it.
		if( errorCount < 3 ) {
			++errorCount;
		}
		synchronized (lock) {
			if (controller == null) return;
		
			// Only the nine shared bar fields are passed; the five later positions are all 0.
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					0,
					0,
					0,
					0);
		}
	}

	@Override
	public void receiveConnection(OptionTool message) {
		synchronized (lock) {
			if (controller == null) return;
		
			// The order here is extraF, flagsA, extraE, extraA, extraD, unlike the other types.
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					message.getExtraF(),
					message.getFlagsA(),
					message.getExtraE(),
					message.getExtraA(),
					message.getExtraD());
		}
	}

	@Override
	public void receiveStatus(ChannelDrawingTool message) {

		synchronized (lock) {
			if (controller == null) return;
			
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					0,
					0,
					0,
					0);
		}
	}

	@Override
	public void receiveSplit(NumericRange message) {
        synchronized (lock) {
			if (controller == null) return;
		
            // Split messages put extraB in the eleventh position, ahead of flagsA.
            controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					message.getExtraB(),
					message.getFlagsA(),
					message.getExtraA(),
					message.getExtraC());
        }
	}

	@Override
	public void receiveProgress(TextNoteTool message) {
		synchronized (lock) {
			if (controller == null) return;
		
			// Like receiveError and receiveStatus, only the nine shared fields are passed and the
			// rest is 0.
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					0,
					0,
					0,
					0);
		}
		
	}
	
	@Override
	public void receiveMarket(TextTool message) {
		// The same cap of 3 as in receiveError and receiveKeyed.
		if (errorCount < 3) ++errorCount; 
			
		synchronized (lock) {
			if (controller == null) return;
		
			controller.chart.appendBar(
					message.getSeriesIndex(),
					message.getTime(),
					message.getOpen(),
					message.getHigh(),
					message.getLow(),
					message.getClose(),
					message.getVolume(),
					message.getTurnover(),
					message.getCount(),
					0,
					message.getFlagsA(),
					message.getExtraB(),
					message.getExtraA(),
					message.getExtraC());
		}
	}
	
	public QuoteListener(ChartController controller){
		// The controller must not be null, since its lock is read here.
		this.controller = controller;
		// Copied once, so the lock is still there after detach sets controller to null.
		this.lock = controller.lock;
	}

	public final void detach() {
		// A callback already waiting on the lock sees null once this finishes and returns without
		// touching the chart.
		synchronized (lock) {
			controller = null;
		}
	}
	
	@Override
	public void receiveQuoteError(String s) {
		// A quote error switches the controller to polling and passes the message on. The two
		// other notice callbacks pass null.
		Log.log("quoteError recvd: " + s);
		synchronized (lock) {
			if (controller == null) return;
			controller.switchToPolling(s);
		}
	}

	@Override
	public void receiveUnrecognizedSymbol(String s) {
		Log.log("unrecognizedQuoteSymbol recvd: " + s);
		synchronized (lock) {
			if (controller == null) return;
			controller.switchToPolling(null);
		}
	}

	@Override
	public void receiveStreamingNotSupported(String s) {
		Log.log("streaming is not supported for " + s);
		synchronized (lock) {
			if (controller == null) return;
			controller.switchToPolling(null);
		}
	}

	private ChartController controller;
	// the controller's lock, kept here since detach clears the controller
	private final Object lock;
	/**
	 * Raised by receiveError, receiveMarket and receiveKeyed, never above 3.
	 */
	private int errorCount;

	@Override
	public void receiveKeyed(String symbol, IndicatorParams params) {
		if( errorCount < 3 ) {
			++errorCount;
		}
		synchronized (lock) {
			if (controller == null) return;
		
            // Keyed data sets indicator parameters for the symbol rather than adding a bar.
            controller.chart.setIndicatorParams(symbol, params);
        }
		
	}
}
