/**
 * Stand-in for the Java Communications API's serial port: each setDTR or setRTS appends one byte to
 * the port's file, the line levels after the call, DTR in bit 0 and RTS in bit 1 (1 = set true).
 */

package javax.comm;

import java.io.IOException;
import java.nio.channels.FileChannel;

public class SerialPort extends CommPort {

  private int iLines;                     // DTR bit 0, RTS bit 1; both start false

  SerialPort(CommPortIdentifier aPortId, FileChannel aChannel) {
    super(aPortId, aChannel);
  }

  public void setDTR(boolean fDTR) {
    setLine(1, fDTR);
  }

  public void setRTS(boolean fRTS) {
    setLine(2, fRTS);
  }

// =======
// setLine records the levels of both lines
// =======

  private void setLine(int iMask, boolean fSet) {
    iLines = fSet ? iLines | iMask : iLines & ~iMask;
    try {
      aLineStream.write(iLines);
    } catch (IOException e) { // ignore, as a line cannot report a failure
    }
  } // setLine

} // SerialPort
