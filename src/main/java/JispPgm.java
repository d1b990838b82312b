/*
 * Programs a PIC over a serial or parallel port by toggling individual port lines for clock and
 * data. Serial ports use DTR and RTS; parallel ports use data bits. parseHexFile checks each
 * Intel-hex record and counts data words, portOpen opens the chosen port, and calibrate sizes a
 * busy-wait that paces each clock. sendHexFile then turns every data record into load, program and
 * increment commands. It tracks the chip's current address in pgmAddress so that adjustAddress can
 * step forward or re-enter the configuration or data-memory area. Commands can be logged beside
 * the hex file, and the sent and total word counts give progress to a concurrent display.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.ParallelPort;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

// programmer methods

public class JispPgm {

  static final String
    PROGRAMNAME  = "Jisp";

  /**
   * clockFrequency is used only by calibrate: 133 ms * 20000 / 1000 gives 2660 bits per trial.
   */
  static final long
    MUSECS         = 1000000,
    MSECS          = 1000,
    clockFrequency =   20000;

  /**
   * Each value is clocked out as six bits, least significant first, by sendOPC. logCommand uses
   * the values as indexes into aszCmd, except 24, which it maps to entry 9.
   */
  static final int     // 6-bit commands to PIC
    OPC_LoadConfiguration       = 0,
    OPC_BulkEraseSetup1         = 1,
    OPC_LoadDataProgMem         = 2,
    OPC_LoadDataDataMem         = 3,
    OPC_ReadDataProgMem         = 4,
    OPC_ReadDataDataMem         = 5,
    OPC_IncrementAddress        = 6,
    OPC_BulkEraseSetup2         = 7,
    OPC_BeginEraseProgramming   = 8,
    OPC_BeginProgrammingOnly    = 24;

  static final String[]
    aszCmd = {
      "Load Configuration", "Bulk Erase Setup1",
      "Load Data for Program Memory", "Load Data for Data Memory",
      "Read Data from Program Memory", "Read Data from Data Memory",
      "Increment Address", "Bulk Erase Setup2",
      "Begin Erase Programming Cycle", "Begin Programming Only Cycle"};


  /**
   * sendBit and the mode setters build each parallel output byte by adding these distinct bits to
   * lptBitMask.
   */
  static final char         // bit-values in lptBitMask:
    LptDatabit0 = 1,        // Data  bit 0
    LptDatabit1 = 2,        // Data  bit 1
    LptDatabit2 = 4,        // Data  bit 2
    LptDatabit3 = 8,        // Data  bit 3
    LptDatabit4 = 0x10,     // Data  bit 4
    LptDatabit5 = 0x20,     // Data  bit 5
    LptDatabit6 = 0x40,     // Data  bit 6
    LptDatabit7 = 0x80,     // Data  bit 7
    PICRB3   = LptDatabit7, // set in programming mode
    PICRB6   = LptDatabit5, // clock
    PICRB7   = LptDatabit3, // data
    PICPOWER = LptDatabit0; // power output enable

  static final char[]
    hexChar = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

  private String            hexFileSpec;
  private String            logFileSpec;

  private CommPortIdentifier  programPortId;

  private SerialPort          serialPort;

  private ParallelPort        parallelPort;
  private OutputStream        parallelOutputStream;
  private InputStream         parallelInputStream;

  private FileOutputStream  logFile;
  private PrintWriter       logWriter;

  /**
   * The base level held on the parallel data lines. It is PICPOWER in normal mode, PICPOWER plus
   * PICRB3 in programming mode, and zero after portClose.
   */
  private char              lptBitMask;       // bits for direct PiC control

  /**
   * The number of 1024-step busy loops in each half clock period. It is zero until calibrate runs,
   * so bits sent before then are not paced.
   */
  private long              halfCycleLoopCount; // number of loops for half clock cycle

  /**
   * A byte address as used in the hex file; each word the chip steps over adds 2.
   */
  private int               pgmAddress;       // current PiCs memory address
  /**
   * Max is added to by parseHexLine and Sent by sendHexLine; neither is ever reset after
   * construction.
   */
  private int               hexDataWordMax, hexDataWordSent; // hex-file words #


// =========
// listPorts get names of all known ports
// =========

  public String[] listPorts() {

    Enumeration        aPortList;
    CommPortIdentifier aPort;
    Vector             aPortVector = new Vector();

    aPortList = CommPortIdentifier.getPortIdentifiers();

    while (aPortList.hasMoreElements()) {
      aPort = (CommPortIdentifier)aPortList.nextElement();
      aPortVector.addElement(aPort.getName());
    }

    final String[] aszPorts = new String[aPortVector.size()];

    for (int i=0; i<aszPorts.length; i++) {
      aszPorts[i] = (String)aPortVector.elementAt(i);
    }

    return aszPorts;
  }

  public boolean isSerialPort() {
    boolean fSerialPort = false;
    if (programPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
      fSerialPort = true;
    }
    return fSerialPort;
  }

  public boolean isParallelPort() {
    boolean fParallelPort = false;
    if (programPortId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
      fParallelPort = true;
    }
    return fParallelPort;
  }

// =========
// portOpen (the selected) port
// =========

  public String portOpen(String szPort) {

    Enumeration        aEnumeration;
    CommPortIdentifier aPort;

    // Opens the first port whose name matches and whose type is serial or parallel; ports of other
    // types are skipped.
    aEnumeration = CommPortIdentifier.getPortIdentifiers();

    while (aEnumeration.hasMoreElements()) {

      aPort = (CommPortIdentifier)aEnumeration.nextElement();

      if (aPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        if (!aPort.getName().equals(szPort)) continue;

        try {
          // Waits up to 1000 ms for another owner to release the port.
          serialPort = (SerialPort)aPort.open(PROGRAMNAME, 1000);
        } catch (PortInUseException e) {
          return "in use";
        }

        // Set only after a successful open, because setNormalMode and sendBit branch on this
        // identifier's type.
        programPortId = aPort;
        setNormalMode();

      } else {

        if (aPort.getPortType() != CommPortIdentifier.PORT_PARALLEL ||
            !aPort.getName().equals(szPort)) continue;

        try {
          parallelPort = (ParallelPort)aPort.open(PROGRAMNAME, 1000);
        } catch (PortInUseException e) {
          return "in use";
        }

        try {
          parallelOutputStream = parallelPort.getOutputStream();
        } catch (IOException e) {
          return "write protected";
        }
  
        programPortId = aPort;
        setNormalMode();

      }

      // Stops after the first port matching the name.
      break;

    } // while

    return null;

  } // portOpen


// =========
// portClose
// =========

  public void portClose() {

    // Returns to normal mode before releasing the port; a parallel port then also drives all data
    // lines to zero, which removes the power output bit.
    setNormalMode();
    if (programPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        serialPort.close();
    } else if (programPortId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
      try {
        lptBitMask = 0;
        parallelOutputStream.write(lptBitMask);
      } catch (IOException e) { // ignore
      }
      parallelPort.close();
    }

  } // portClose


// =========
// calibrate
// =========
// Adjust timing loop length to *roughly* obtain the required PIC cycle time

  public String calibrate() {

    long    lLoopCount, lLoopIndex, lShiftIndex, lStartTime, lClockCount;

    lClockCount      = 133;                       // milliseconds
    // 133 * 20000 / 1000 = 2660 zero bits per trial.
    lLoopCount       = lClockCount*clockFrequency/MSECS;

    // Between trials the count grows as 3*n/2+1 in integer arithmetic: 0, 1, 2, 4, 7, 11, 17 and
    // so on. It stops once one trial of 2660 bits takes over 133 ms, or after 100 trials.
    halfCycleLoopCount = 0;
    for (lLoopIndex = 0; lLoopIndex < 100; ++lLoopIndex) {
      lStartTime = new Date().getTime();

      for (lShiftIndex=0; lShiftIndex<lLoopCount; ++lShiftIndex) {
        // Each bit really toggles the port lines, so an open port is required here.
        sendBit(0);
      }

      if (new Date().getTime() - lStartTime > lClockCount) break;
      halfCycleLoopCount = 3*halfCycleLoopCount/2 + 1;
    }

    // This method always returns null.
    return null;

  } // calibrate


// =============
// parseHexFile read hex-file, check syntax and count data words
// =============

  public String parseHexFile() {

    FileReader     aFileReader;
    BufferedReader hexBufferedReader;
    String         szBuf = null, szErr = null;

    try {
      hexBufferedReader = new BufferedReader(aFileReader = new FileReader(hexFileSpec));
    } catch (IOException e) {
      return "could not be opened for reading";
    }

    // Ends at end of file, at the first record that fails a check, or on a read error; the
    // returned text names the failure.
    while (szErr == null) {
      try {
        if ((szBuf = hexBufferedReader.readLine()) == null) break;
      } catch (IOException e) {
        szErr = "read error";
        break;
      }
      // Each good record adds to hexDataWordMax, so parsing twice on one instance would double the
      // total.
      szErr = parseHexLine(szBuf);
    }

    try {
      aFileReader.close();
    } catch (IOException e) {
    }

    return szErr;

  } // parseHexFile


// ==========
// startLogging (programming) open log-file and write header
// ==========

  public String startLogging() {

    // For example "fw/loco.hex" becomes "fw/loco.log"; a name with no dot simply gets ".log"
    // appended.
    int iExt = hexFileSpec.lastIndexOf('.');
    if (iExt < 0) iExt = hexFileSpec.length(); // no extension to replace

    logFileSpec = hexFileSpec.substring(0, iExt) + ".log";

    try {
      logFile = new FileOutputStream(logFileSpec);
    } catch (IOException e) {
      return "Unable to open " + logFileSpec;
    }

    // Autoflush is on, so each println reaches the file at once.
    logWriter = new PrintWriter(logFile, true);
    logWriter.println("\n    J I S P   L O G    (" + hexFileSpec +
                      ")\n\naddr  opc  data    description\n" +
                      "----   --  ----    ----------------------");

    return null;

  } // startLogging


// ============
// sendHexFile (programming) send complete hex-file to PIC
// ============

  public String sendHexFile() {

    FileReader     aFileReader;
    BufferedReader hexBufferedReader;
    String         szBuf;

    try {
      hexBufferedReader = new BufferedReader(aFileReader = new FileReader(hexFileSpec));
    } catch (IOException e) {
      return "could not be opened";
    }

    // The chip must be in programming mode before the first command; pgmAddress starts at 0 from
    // initFields.
    setProgrammingMode();

    do {
      try {
        // A read error silently ends the loop, and the lines already read stay sent.
        szBuf = hexBufferedReader.readLine(); // process memory data
      } catch (IOException e) {
        break;
      }
      if (szBuf != null) {
        sendHexLine(szBuf);
      }
    } while (szBuf != null);

    try {
      aFileReader.close();
    } catch (IOException e) {
    }

    // Restores normal mode and closes the log, so a log covers one transfer.
    setNormalMode();

    if (logWriter != null) {
      logWriter.println();
      try {
        logFile.close(); // possibly generates IOError, ignore
      } catch (IOException e) {
      }
    }

    // Returns null whenever the file could be opened, even if the read loop ended early.
    return null;

  } // sendHexFile


// ==================
// getPercentComplete to display progress
// ==================

  public int getPercentComplete() {

    if (hexDataWordMax > 0) {
      // For example 100 of 400 words gives (10000+200)/400 = 25; zero words gives 0 instead of
      // dividing by zero.
      return (100*hexDataWordSent + hexDataWordMax/2)/hexDataWordMax;
    }
    return 0;

  } // getPercentComplete


////////////////////////////////////////
// from here JispPgm-methods only: =======

// =============
// parseHexLine (called from parseHexFile, one hex-file line at a time)
// =============

  private final String parseHexLine(String szBuf) {

    int iLength, iCheckSum = 0, i;

    // The shortest record is ":LLAAAATTCC", which is 11 characters.
    if (szBuf.length() <  11)
      return "contains short record (< 11 chars)";

    if (szBuf.charAt(0) != ':')
      return "contains record without starting ':'";

    // The declared data length is checked against the text length; for example, length 16 needs at
    // least 16*2 + 11 = 43 characters.
    if (szBuf.length() < (iLength = H2B(szBuf.substring(1,3)))*2 + 11)
      return "contains record with invalid length";

    // Sums the length, both address bytes, the type and the data bytes; the loop leaves i at 9 +
    // 2*length, which is where the checksum byte starts.
    iCheckSum = iLength;
    for (i=3; i<9+iLength*2; ++i, ++i) { // address, type and data bytes
      iCheckSum += H2B(szBuf.substring(i,i+2)); // into checksum
    }
    // Compares with the two's complement of the low byte; for example, a sum of 0x1C3 needs a
    // checksum of 0x100 - 0xC3 = 0x3D.
    if (H2B(szBuf.substring(i,i+2)) != (~iCheckSum + 1 & 0xFF))
      return "contains record with incorrect checksum";

    // Counts every record, whatever its type; an odd byte count rounds down, so an end record of
    // length 0 adds nothing.
    hexDataWordMax += iLength/2; // compute max #words in hex-file
    return null;

  } // parseHexLine


// =============
// sendHexLine (called from sendHexFile, one hex-file line at a time)
// =============

  private final void sendHexLine(String szBuf) {

    int     iRecordLen, iRecordType, iAddress, iData, i;
    short   iCmd;

    if (szBuf == null || szBuf.length() < 11) return;

    iRecordType = H2B(szBuf.substring(7, 9));
    iRecordLen  = H2B(szBuf.substring(1, 3));
    // The record address is a big-endian byte address.
    iAddress    = (H2B(szBuf.substring(3, 5)) << 8) + H2B(szBuf.substring(5, 7));

    // Only type 00 data records are programmed; other records change neither the chip nor
    // hexDataWordSent.
    if (iRecordType != 0) return; // not memory record, ignore

    // Moves the chip's address to the start of this record before any data is loaded.
    adjustAddress(iAddress);

    // Each step consumes four hex characters, one word, and 2 address bytes; a record of length 16
    // gives 8 words.
    for (i=0; i<2*iRecordLen; i+=4, iAddress+=2) { // loop for #locations per line
      // Chooses the load command by address range: exactly 0x4000 is configuration, 0x4200 and
      // above is data memory, and everything else is program memory.
      if (iAddress == 0x4000) {
        iCmd = OPC_LoadConfiguration;
      } else if (iAddress >= 0x4200) {
        iCmd = OPC_LoadDataDataMem;
      } else {
        iCmd = OPC_LoadDataProgMem;
      }
      sendOPC(iCmd);
      // Words are little-endian in the record; for example, the characters "8A01" give 0x8A +
      // (0x01 << 8) = 0x018A.
      iData = H2B(szBuf.substring(9+i, 11+i)) +
              (H2B(szBuf.substring(11+i, 13+i)) << 8);
      sendData(iData);
      logCommand(iAddress, iCmd, iData);

      iCmd = OPC_BeginEraseProgramming;
      sendOPC(iCmd);
      logCommand(iAddress, iCmd, 0);
      try {
        // Leaves 25 ms for the programming cycle before the next command.
        Thread.sleep(25);
      } catch (InterruptedException e) { // ignore
      }

      iCmd = OPC_IncrementAddress;
      sendOPC(iCmd);
      logCommand(iAddress, iCmd, 0);

      hexDataWordSent++;

    } // for

    // After the loop iAddress points just past the last word, which matches the chip after its
    // increments.
    pgmAddress = iAddress;

  } // sendHexLine


// =============
// adjustAddress
// =============

  private final void adjustAddress(int iAddress) {

    short iCmd;

    // Within one region only increments are needed, each advancing 2 bytes; for example, going
    // from 0x0010 to 0x0016 sends three.
    if (pgmAddress < 0x4000 && iAddress < 0x4000 ||
        pgmAddress >= 0x4200 && iAddress >= 0x4200 ||
        pgmAddress >= 0x4000 && pgmAddress <= 0x400E &&
        iAddress >= 0x4000 && iAddress <= 0x400E) { // incrementing address
      while (pgmAddress < iAddress) {
        iCmd = OPC_IncrementAddress;
        sendOPC(iCmd);
        logCommand(pgmAddress, iCmd, 0);
        ++pgmAddress;
        ++pgmAddress;
      }
      pgmAddress = iAddress;
    } else if (iAddress >= 0x4000 && iAddress <= 0x400E) { // jump to configuration area
      // Leaving and re-entering programming mode resets the chip when the current address is in
      // data memory.
      if (pgmAddress >= 0x4200) {
        setNormalMode();
        if (logWriter != null) logWriter.println(" . . . . . . . . . PIC reset\n");
        setProgrammingMode();
      }
      // A target of exactly 0x4000 needs no step here, because the LoadConfiguration issued by
      // sendHexLine covers it.
      if (iAddress > 0x4000) {

// clear the first location of the configuration area
        iCmd = OPC_LoadConfiguration;
        sendOPC(iCmd);
        sendData(0);
        logCommand(0x4000, iCmd, 0);
        iCmd = OPC_BeginEraseProgramming;
        sendOPC(iCmd);
        logCommand(0x4000, iCmd, 0);
        try {
          Thread.sleep(25);
        } catch (InterruptedException e) { // ignore
        }
        // Once pgmAddress is 0x4000, the recursive call takes the same-region branch and only
        // increments.
        pgmAddress = 0x4000;

// advance to the requested address
        adjustAddress(iAddress);
      }
    } else if (iAddress >= 0x4200) { // jump to EEPROM area
      // Any current address other than 0 causes a reset by a mode cycle before the data-memory
      // area is entered.
      if (pgmAddress != 0x0000) {
        setNormalMode();
        if (logWriter != null) logWriter.println(" . . . . . . . . . PIC reset\n");
        setProgrammingMode();
      }
      if (iAddress > 0x4200) {

// clear the first location of the eeprom area
        iCmd = OPC_LoadDataDataMem;
        sendOPC(iCmd);
        sendData(0);
        logCommand(0x4200, iCmd, 0);
        iCmd = OPC_BeginEraseProgramming;
        sendOPC(iCmd);
        logCommand(0x4200, iCmd, 0);
        try {
          Thread.sleep(25);
        } catch (InterruptedException e) { // ignore
        }
        // Once pgmAddress is 0x4200, the recursive call takes the same-region branch and only
        // increments.
        pgmAddress = 0x4200;

// advance to the requested address
        adjustAddress(iAddress);
      }
    }

  } // adjustAddress


// ========
// sendOPC
// ========

  private final void sendOPC(short iOpc) {

    short iBit;

    // For example, IncrementAddress (6, binary 000110) goes out as 0, 1, 1, 0, 0, 0.
    for (iBit=0; iBit<6; ++iBit) {
      sendBit(iOpc & 1);
      iOpc >>= 1;
    }

  } // sendOPC


// =========
// sendData
// =========

  private final void sendData(int iData) {

    int i;

    // The 14 data bits are framed by a leading and a trailing zero, so each word takes 16 clocks.
    sendBit(0);
    for (i=0; i<14; ++i) {
      sendBit(iData & 1); // send lsb first
      iData >>= 1;
    }
    sendBit(0);
  } // sendData


// =======
// sendBit
// =======

  private final void sendBit(int iBitVal) {

    if (programPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

      // On a serial port DTR is the clock, pulled low and then high, and RTS carries the data
      // inverted: a 0 bit sets RTS true.
      serialPort.setDTR(false);
      serialPort.setRTS(iBitVal==0);
      halfCyclePause();

      serialPort.setDTR(true);
      halfCyclePause();

    } else if (programPortId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {

      try {
        // The first write raises the clock bit and the second drops it; PICRB7 carries the data,
        // and lptBitMask keeps the mode and power bits.
        parallelOutputStream.write(lptBitMask+PICRB6+(iBitVal==0?0:PICRB7));
      } catch (IOException e) { // ignore
      }
      try {
        parallelOutputStream.flush();
      } catch (IOException e) { // ignore
      }
      halfCyclePause();

      try {
        parallelOutputStream.write(lptBitMask+(iBitVal==0?0:PICRB7));
      } catch (IOException e) { // ignore
      }
      try {
        parallelOutputStream.flush();
      } catch (IOException e) { // ignore
      }
      halfCyclePause();

    }

  } // sendBit


// =============
// halfCyclePause to moderate output signal speed (PIC clock)
// =============

  private final void halfCyclePause() {

    int i, j, k, l, m;

    // The delay grows with halfCycleLoopCount; at zero there is no delay at all.
    for (m=0; m<halfCycleLoopCount; ++m) {
      k = 13579;
      l = 24680;

// busy loop: swap k and l repeatedly
      for (i=0, j=0; i<1024; ++i) {
        j = k + l;
        k = j - l;
        l = j - k;
      }
    }

  } // halfCyclePause


// ============================
// HEX to BYTE
// ============================

  private final int H2B(String szBVal) {

    // Any text that is not hex yields 0, so callers never see an exception.
    try {
      return Integer.parseInt(szBVal, 16);
    } catch (NumberFormatException e) {
      return 0;
    }

  } // H2B


// ============================
// BYTE to HEX
// ============================

  private final String B2H(short iBVal) {

    // Gives two uppercase hex digits for the low byte.
    return new String(new char[] {hexChar[(iBVal>>4)&0xF],
                                  hexChar[iBVal&0xF]});
  } // B2H

  private final String B2H(int iBVal) {

    // Gives four digits, high byte first; for example, 0x018A becomes "018A".
    return B2H((short)((iBVal>>8)&0x00FF))+B2H((short)(iBVal&0x00FF));
  } // B2H


// ==========
// logCommand (into log-file, if any)
// ==========

  private final void logCommand(int iAddr, short iCmd, int iData) {

    if (logWriter == null) return;

    if (iCmd == OPC_LoadConfiguration    ||
        iCmd == OPC_LoadDataProgMem      ||
        iCmd == OPC_LoadDataDataMem      ||
        iCmd == OPC_ReadDataProgMem      ||
        iCmd == OPC_ReadDataDataMem) {
      // Logs the word address iAddr/2; for example, byte address 0x4200 is logged as "2100".
      logWriter.println(B2H(iAddr/2)+"   "+
                        B2H(iCmd) + "  " +
                        B2H(iData)+ "    "+aszCmd[iCmd]);
    } else if (iCmd == OPC_BulkEraseSetup1      ||
               iCmd == OPC_IncrementAddress     ||
               iCmd == OPC_BulkEraseSetup2      ||
               iCmd == OPC_BeginEraseProgramming) {
      logWriter.println("       "+
                        B2H(iCmd) + "          "+aszCmd[iCmd]);
    } else if (iCmd == OPC_BeginProgrammingOnly) {
      // Opcode 24 lies past the end of aszCmd, so its text is taken from index 9.
      logWriter.println("       "+
                        B2H(iCmd) + "          "+aszCmd[9]);
    } else {
      logWriter.println("       "+
                        B2H(iCmd) + "          unknown opcode");
    }

  } // logCommand


// =============================
// setProgrammingMode (set PiC signals)
// =============================

  private final void setProgrammingMode() {

    // On a serial port both lines go high, exactly as in setNormalMode; only the wait time differs
    // between the two modes.
    if (programPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        serialPort.setDTR(true);
        serialPort.setRTS(true);
    } else if (programPortId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
      // On a parallel port, PICRB3 is added to the power bit for programming.
      lptBitMask = PICRB3+PICPOWER;
      try {
        parallelOutputStream.write(lptBitMask);
      } catch (IOException e) { // ignore
      }
    }

    try {
      Thread.sleep(25);
    } catch (InterruptedException e) { // ignore
    }

  } // setProgrammingMode


// =========================
// setNormalMode (PiC signals)
// =========================

  private final void setNormalMode() {

    if (programPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        serialPort.setDTR(true);
        serialPort.setRTS(true);
    } else if (programPortId.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
      lptBitMask = PICPOWER;
      try {
        parallelOutputStream.write(lptBitMask);
      } catch (IOException e) { // ignore
      }
    }

    try {
      // Waits 60 ms after the line change, compared with 25 ms when entering programming mode.
      Thread.sleep(60);
    } catch (InterruptedException e) { // ignore
    }

  } // setNormalMode


// ==========
// initFields() to set some Class fields to initial values
// ==========

  private final void initFields() {

    // Clears all state, so a new programmer starts with no port, no log, address 0 and zero word
    // counts.
    programPortId  = null;
    serialPort     = null;

    parallelPort         = null;
    parallelOutputStream = null;
    parallelInputStream  = null;

    logFile        = null;
    logWriter      = null;

    lptBitMask            = 0;
    halfCycleLoopCount    = 0;
    pgmAddress            = 0;
    hexDataWordMax        = 0;
    hexDataWordSent       = 0;

  } // initFields


// Constructor

  JispPgm(String szHexFilename) {

// initialize some fields
    initFields();

// save filename
    hexFileSpec  = szHexFilename;


  } // Ctor

} // JispPgm
