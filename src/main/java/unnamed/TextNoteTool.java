package unnamed;

/**
 * Stream message of a "progress" line, delivered through DataListener.receiveProgress (type 4).
 */
public class TextNoteTool extends ToolSettings {
}
