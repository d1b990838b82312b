/**
 * Stand-in for the Java Communications API (javax.comm) and the port hardware behind it: it knows
 * the serial ports COM1 and COM2 and the parallel port LPT1. Each port is a file of its name in the
 * folder that the system property javax.comm.dir names (the working directory when it is not set),
 * which records what goes out on the port's lines.
 */

package javax.comm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

  public static final int
    PORT_SERIAL   = 1,
    PORT_PARALLEL = 2;

  private static final CommPortIdentifier[]
    aPorts = {
      new CommPortIdentifier("COM1", PORT_SERIAL),
      new CommPortIdentifier("COM2", PORT_SERIAL),
      new CommPortIdentifier("LPT1", PORT_PARALLEL)};

  private final String szName;
  private final int    iPortType;
  private CommPort     aOwnedPort;       // the open port, null while the port is free

  private CommPortIdentifier(String szName, int iPortType) {
    this.szName    = szName;
    this.iPortType = iPortType;
  }

// ==================
// getPortIdentifiers all known ports, serial first
// ==================

  public static Enumeration getPortIdentifiers() {

    Vector aPortVector = new Vector();
    for (int i=0; i<aPorts.length; i++) {
      aPortVector.addElement(aPorts[i]);
    }
    return aPortVector.elements();

  } // getPortIdentifiers

  public String getName() {
    return szName;
  }

  public int getPortType() {
    return iPortType;
  }

// ====
// open takes the port, waiting up to iTimeout ms while another owner holds it
// ====

  public synchronized CommPort open(String szOwner, int iTimeout)
      throws PortInUseException {

    long lEnd = System.currentTimeMillis() + iTimeout;

    while (true) {
      // A port held in this program is not opened again: closing a second channel on the same
      // file would drop the lock of the first.
      if (aOwnedPort == null) {
        try {
          FileChannel aChannel = new RandomAccessFile(
            new File(System.getProperty("javax.comm.dir", "."), szName), "rw").getChannel();
          if (aChannel.tryLock() != null) {
            aChannel.truncate(0);
            if (iPortType == PORT_SERIAL) {
              aOwnedPort = new SerialPort(this, aChannel);
            } else {
              aOwnedPort = new ParallelPort(this, aChannel);
            }
            return aOwnedPort;
          }
          aChannel.close(); // another program holds the port
        } catch (IOException e) {
          throw new PortInUseException();
        }
      }
      long lLeft = lEnd - System.currentTimeMillis();
      if (lLeft <= 0) throw new PortInUseException();
      try {
        wait(Math.min(lLeft, 50));
      } catch (InterruptedException e) {
        throw new PortInUseException();
      }
    }

  } // open

// =======
// release (called by CommPort.close)
// =======

  synchronized void release() {
    aOwnedPort = null;
    notifyAll();
  } // release

} // CommPortIdentifier
