package unnamed;

/**
 * One queued item of a MessageQueueThread: where it goes, what kind it is, who sent it and the
 * text itself, handed unchanged to deliver().
 */
public class Message {
    public String destination;
    public String type;
    public String sender;
    public String text;

    public Message(String destination, String type, String sender, String text) {
        this.destination = destination;
        this.type = type;
        this.sender = sender;
        this.text = text;
    }
}
