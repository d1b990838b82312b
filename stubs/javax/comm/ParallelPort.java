/**
 * Stand-in for the Java Communications API's parallel port: each byte written to its output stream
 * is appended to the port's file as it is, the levels of the eight data lines.
 */

package javax.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class ParallelPort extends CommPort {

  ParallelPort(CommPortIdentifier aPortId, FileChannel aChannel) {
    super(aPortId, aChannel);
  }

  public OutputStream getOutputStream() throws IOException {
    return aLineStream;
  }

} // ParallelPort
