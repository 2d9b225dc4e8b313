/*
 * Callback interface an implementer supplies to be handed messages: ten methods each take one
 * typed message object and three take a plain string, so each kind of message arrives through its
 * own method.
 */
package unnamed;

public interface DataListener 
{
	public void receiveChartData(PriceLevelDrawingTool message);
	public void receiveQuote(ChartOvalTool message);
	public void receiveNews(TimeSeriesTool message);
	public void receiveError(ChannelTool message);
	public void receiveStatus(ChannelDrawingTool message);
	public void receiveProgress(TextNoteTool message);
	public void receiveConnection(OptionTool message);
	public void receiveSplit(NumericRange message);
	public void receiveMarket(TextTool message);
	public void receiveAlert(AlertMessage message);

	public void receiveUnrecognizedSymbol(String message);
	public void receiveStreamingNotSupported(String message);
	public void receiveQuoteError(String message);
}
