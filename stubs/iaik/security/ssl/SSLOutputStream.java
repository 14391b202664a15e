// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The application data stream of a connection; the records are written by the BouncyCastle TLS engine
// (org.bouncycastle.tls).
package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of an SSLSocket. With auto flush (the default) every write is sent at once;
 * without it the data is collected and sent by flush() or close().
 */
public class SSLOutputStream extends OutputStream {

  private final OutputStream out;
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private boolean autoFlush = true;

  SSLOutputStream(OutputStream out) {
    this.out = out;
  }

  public synchronized void setAutoFlush(boolean autoFlush) throws IOException {
    if (autoFlush) {
      flush();
    }
    this.autoFlush = autoFlush;
  }

  @Override
  public synchronized void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public synchronized void write(byte[] b, int off, int len) throws IOException {
    if (autoFlush) {
      out.write(b, off, len);
    } else {
      buffer.write(b, off, len);
    }
  }

  @Override
  public synchronized void flush() throws IOException {
    if (buffer.size() > 0) {
      out.write(buffer.toByteArray());
      buffer.reset();
    }
    out.flush();
  }

  @Override
  public synchronized void close() throws IOException {
    flush();
    out.close();
  }
}
