package unnamed;

/**
 * Callbacks a data source uses to deliver each kind of message and log text to its consumer.
 */
public interface DataListener 
{
	public void receiveChartData(ChartDataMessage message);
	public void receiveQuote(QuoteMessage message);
	public void receiveNews(NewsMessage en);
	public void receiveError(ErrorMessage message);
	public void receiveStatus(StatusMessage message);
	public void receiveProgress(ProgressMessage e);
	public void receiveConnection(ConnectionMessage cm);
	public void receiveSplit(SplitMessage e);
	public void receiveMarket(MarketMessage e);
	public void receiveAlert(AlertMessage e);

	public void logInfo(String message);
	public void logWarning(String message);
	public void logMessage(String message);
}
