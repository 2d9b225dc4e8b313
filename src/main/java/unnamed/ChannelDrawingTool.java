package unnamed;

/**
 * Stream message of a "status" line, delivered through DataListener.receiveStatus (type 5).
 */
public class ChannelDrawingTool extends ToolSettings {
}
