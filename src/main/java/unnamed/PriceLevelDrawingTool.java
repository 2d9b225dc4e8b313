package unnamed;

/**
 * Stream message of a "bar" line: a completed bar of a streamed symbol, delivered through
 * DataListener.receiveChartData (type 6).
 */
public class PriceLevelDrawingTool extends ToolSettings {
}
