package unnamed;

/**
 * Stream message of a "market" line, delivered through DataListener.receiveMarket (type 1).
 */
public class TextTool extends ToolSettings {
}
