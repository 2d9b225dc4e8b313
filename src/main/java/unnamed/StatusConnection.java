package unnamed;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Connection that speaks HTTP over its own socket to port 80 of the server. It carries "status"
 * requests, and every request while SocketChecker.connected. Unlike HttpConnection it uses the
 * delay passed to open as the socket timeout, and close really closes the socket.
 */
public class StatusConnection implements Connection {
  private Socket socket = null;
  private InputStream input = null;
  private long length = -1;

  public StatusConnection() {
  }

  /**
   * Sends a GET, or a form-encoded POST when data is given, then reads the status line and the
   * headers so the stream starts at the body. As with URLConnection, 404 throws
   * FileNotFoundException and any other status outside 2xx an IOException.
   */
  public final void open(String server, String request, String data, int timeout) throws Exception {
    socket = new Socket(server, 80);
    socket.setSoTimeout(timeout);
    byte[] body = (data != null) ? data.getBytes() : null;
    StringBuffer head = new StringBuffer();
    head.append(body != null ? "POST " : "GET ").append(request).append(" HTTP/1.0\r\n");
    head.append("Host: ").append(server).append("\r\n");
    if (body != null) {
      head.append("Content-Type: application/x-www-form-urlencoded\r\n");
      head.append("Content-Length: ").append(body.length).append("\r\n");
    } else {
      head.append("Content-Type: text/plain\r\n");
    }
    head.append("\r\n");
    OutputStream out = socket.getOutputStream();
    out.write(head.toString().getBytes());
    if (body != null)
      out.write(body);
    out.flush();
    input = new BufferedInputStream(socket.getInputStream());
    // The status line reads like "HTTP/1.1 200 OK".
    String status = Utils.readLine(input, timeout);
    if (status == null)
      throw new IOException("No reply for " + request);
    int start = status.indexOf(' ') + 1;
    int code = DateUtil.parseInt(status.substring(start, Math.min(start + 3, status.length())), -1);
    // Headers end at the first empty line; -1 stays when the server sends no length.
    String line;
    while ((line = Utils.readLine(input, timeout)) != null && line.length() > 0) {
      if (line.toLowerCase().startsWith("content-length:"))
        length = DateUtil.parseInt(line.substring(15), -1);
    }
    if (code == 404)
      throw new FileNotFoundException(request);
    if (code < 200 || code > 299)
      throw new IOException(status + " for " + request);
  }

  public final long getLength() {
    return length;
  }

  public final InputStream getStream() throws Exception {
    return input;
  }

  public final void close() throws Exception {
    if (socket != null)
      socket.close();
    socket = null;
  }

  public final String getType() {
    return "status";
  }
}
