package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class StatSender extends MessageQueueThread {
    /**
     * Only text is sent, URL-encoded as the message parameter.
     */
    protected final void deliver(String destination, String type, 
                          String sender, String text) {
        String reqstring = "http://www.stats.example/servlet/LogServer?action=log&service=JC";
        StringBuffer sb = new StringBuffer(reqstring);
        sb.append("&message=").append(URLEncoder.encode(text));
               
        try {
            // The request string is absolute, so no context is needed: the end-of-run line is often
            // delivered after destroy has removed the last context.
            URL url = new URL(sb.toString());
            
            if (Log.debugEnabled)
            	Log.debug("Send stat<"+url.toString()+">: "+text);
            
            URLConnection urlconn = url.openConnection();
            urlconn.setDefaultRequestProperty("CONTENT_TYPE", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
            // Opening the input stream is what performs the request; the response is closed
            // unread.
            DataInputStream dis = new DataInputStream(new BufferedInputStream(urlconn.getInputStream()));            
            dis.close();
            
            if (Log.debugEnabled)
            	Log.debug("Send completed: "+url.toString());            
        } catch (Exception e) {
        	// Failures are logged at debug level and the message is dropped without retry.
        	Log.debug("Error of delivering of message. " + Log.describe(e));
        }         
    }    
}
