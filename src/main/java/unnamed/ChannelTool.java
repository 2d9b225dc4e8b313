package unnamed;

/**
 * Stream message of an "error" line, delivered through DataListener.receiveError (type 2).
 */
public class ChannelTool extends ToolSettings {
}
