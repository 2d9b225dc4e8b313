/*
 * Contract for one request: open sends it; getLength, getStream and getType then describe the
 * response.
 */
package unnamed;

import java.io.InputStream;

public interface Connection {
  public void open(String server, String request, String data, int timeout) throws Exception;
  public long getLength();
  public InputStream getStream() throws Exception;
  public void close() throws Exception;
  public String getType();
}
