package unnamed;

/**
 * Stream message of a "quote" line: the latest quote of a streamed symbol, delivered through
 * DataListener.receiveQuote (type 8).
 */
public class ChartOvalTool extends ToolSettings {
}
