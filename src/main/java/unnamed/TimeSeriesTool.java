package unnamed;

/**
 * Stream message of a "news" line, delivered through DataListener.receiveNews (type 3).
 */
public class TimeSeriesTool extends ToolSettings {
}
