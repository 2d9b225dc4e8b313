package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnection implements Connection {
  private URLConnection connection = null;
  private InputStream input = null;
  private OutputStream output = null;
  private long length = 0;

  public HttpConnection() {
  }

  public final void open(String server, String request, String data, int timeout) throws Exception {
    connection = new URL("http://" + server + request).openConnection();
    connection.setUseCaches(false);
    connection.setAllowUserInteraction(false);
    if (data != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      PrintWriter out = new PrintWriter(connection.getOutputStream());
      out.print(data);
      out.flush();
      out.close();
    } else {
      connection.setRequestProperty("Content-Type", "text/plain");
    }
    connection.connect();
    input = connection.getInputStream();
    // getContentLength yields -1 when the response declares no length, and getLength then returns
    // that -1.
    length = connection.getContentLength();
  }

  public final long getLength() {
    return length;
  }

  public final InputStream getStream() throws Exception {
    return input;
  }

  public final void close() throws Exception {
  }

  public final String getType() {
    return "default";
  }
}
