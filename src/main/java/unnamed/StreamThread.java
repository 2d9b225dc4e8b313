/*
 * Replays a stored bar series to its owner as if it were arriving from a stream. After a
 * one-second pause, each bar from startDate onward is sent as a "quote" line and then as a "bar"
 * line, 100 ms apart, through owner.submit. Setting cancelled stops the replay. A run that ends
 * normally clears owner.activeStream, but only when that field still points to this thread.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public class StreamThread extends Thread {
	public ArrayBarSeries data;
	public Date startDate;
	public boolean cancelled;
	private final ChartPanel2 owner;

	public StreamThread(ChartPanel2 owner, ArrayBarSeries data, Date startDate) {
		this.owner = owner;
		this.data = data;
		this.startDate = startDate;
	}
	
    public final void run() {
		try {
			Thread.sleep(1000);

			for (int index = data.getFirstIndex(); 
					!cancelled && index <= data.getLastIndex(); 
					index++) {
				// Bars earlier than startDate are skipped; a bar at exactly startDate is sent.
				if (startDate.getTime() > data.times[index]) continue;
				
				for (int i = 0; i < 2; i++) {
					String buffer = ((i == 1) ? "bar" : "quote") +
								"|" + data.getSymbol() +
								"|" + ChartPanel2.dateFormat.format(new Date(data.times[index])) +
								"|" + data.opens[index] +
								"|" + data.highs[index] +
								"|" + data.lows[index] +
								"|" + data.closes[index] +
								"|" + data.volumes[index];
	
					if (i < 1) {
						// Only the quote line, where i is 0, gets five trailing zero fields,
						// making it longer than the bar line.
						buffer = buffer + "|0|0|0|0|0";
					}
					Vector items = new Vector();
					items.addElement(buffer);
					LoaderParams input = new LoaderParams(0, "streamdata", null, items, null);
					owner.submit(input);
					Thread.sleep(100);
					if (cancelled) break;
				}
			}
			// Checking identity first keeps a newer replay installed by the owner from being
			// cleared. An interrupt skips this step.
			if (owner.activeStream == this) owner.activeStream = null;
		} catch (InterruptedException e) {}
    }
}
