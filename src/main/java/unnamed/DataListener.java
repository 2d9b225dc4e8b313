package unnamed;

/**
 * Callbacks a data source uses to deliver each kind of message and log text to its consumer.
 */
public interface DataListener 
{
	public void receiveChartData(PriceLevelDrawingTool message);
	public void receiveQuote(ChartOvalTool message);
	public void receiveNews(TimeSeriesTool en);
	public void receiveError(ChannelTool message);
	public void receiveStatus(ChannelDrawingTool message);
	public void receiveProgress(TextNoteTool e);
	public void receiveConnection(OptionTool cm);
	public void receiveSplit(NumericRange e);
	public void receiveMarket(TextTool e);
	public void receiveAlert(AlertMessage e);

	public void logInfo(String message);
	public void logWarning(String message);
	public void logMessage(String message);
}
