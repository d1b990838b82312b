/**
 * Stand-in for the Java Communications API's open port: its lines are recorded in the port's file,
 * which it holds locked until close.
 */

package javax.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

public abstract class CommPort {

  private final CommPortIdentifier aPortId;
  private final FileChannel        aChannel;
  final OutputStream               aLineStream;   // appends to the port's file

  CommPort(CommPortIdentifier aPortId, FileChannel aChannel) {
    this.aPortId  = aPortId;
    this.aChannel = aChannel;
    aLineStream   = Channels.newOutputStream(aChannel);
  }

// =====
// close lets the port go; closing the channel drops its lock
// =====

  public void close() {
    try {
      aChannel.close();
    } catch (IOException e) { // ignore
    }
    aPortId.release();
  } // close

} // CommPort
