package unnamed;

/**
 * Stream message of an "alert" line, delivered through DataListener.receiveAlert.
 */
public class AlertMessage extends ToolSettings {
}
