import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// JispPgm called in the order of JispAct, on the ports of the javax.comm stand-in

class JispPgmTest {

  // two program words at 0, the configuration word at byte 0x400E, EEPROM data at byte 0x4200, end
  static final String[]
    aszHex = {":040000003412BC0AF0", ":02400E00F13F80", ":02420000550067", ":00000001FF"};

  @TempDir
  Path aDir;

  @BeforeAll
  static void makePortFolder() {
    new File(System.getProperty("javax.comm.dir")).mkdirs();
  }

  private String writeHex(String... aszLines) throws IOException {
    return Files.write(aDir.resolve("prog.hex"), Arrays.asList(aszLines)).toString();
  }

  private String parse(String szLine) throws IOException {
    return new JispPgm(writeHex(szLine)).parseHexFile();
  }

  // parseHexFile, portOpen, calibrate, startLogging if asked, sendHexFile and portClose, as JispAct
  private JispPgm transfer(String szPort, boolean fLog) throws IOException {
    JispPgm aPgm = new JispPgm(writeHex(aszHex));
    assertNull(aPgm.parseHexFile());
    assertNull(aPgm.portOpen(szPort));
    assertNull(aPgm.calibrate());
    if (fLog) assertNull(aPgm.startLogging());
    assertNull(aPgm.sendHexFile());
    aPgm.portClose();
    return aPgm;
  }

  private byte[] portLines(String szPort) throws IOException {
    return Files.readAllBytes(Path.of(System.getProperty("javax.comm.dir"), szPort));
  }

  @Test
  void parseHexFileAcceptsGoodFileAndNamesEachFault() throws IOException {

    assertNull(new JispPgm(writeHex(aszHex)).parseHexFile());
    assertEquals("could not be opened for reading",
                 new JispPgm(aDir.resolve("none.hex").toString()).parseHexFile());
    assertEquals("contains short record (< 11 chars)", parse(":00000001F"));
    assertEquals("contains record without starting ':'", parse("000000001FF"));
    assertEquals("contains record with invalid length", parse(":0400000034120F"));
    assertEquals("contains record with incorrect checksum", parse(":00000001FE"));

  }

  @Test
  void listsPortsAndFindsHeldPortInUse() throws IOException {

    String szHex = writeHex(aszHex);
    JispPgm aFirst = new JispPgm(szHex);
    assertEquals(Arrays.asList("COM1", "COM2", "LPT1"), Arrays.asList(aFirst.listPorts()));
    assertNull(aFirst.portOpen("COM1"));
    try {
      assertEquals("in use", new JispPgm(szHex).portOpen("COM1"));
    } finally {
      aFirst.portClose();
    }

  }

  @Test
  void programsLocoBufferThroughSerialPortWithLog() throws IOException {

    JispPgm aPgm = transfer("COM1", true);
    assertTrue(aPgm.isSerialPort());
    assertEquals(100, aPgm.getPercentComplete());

    String szLog = Files.readString(aDir.resolve("prog.log"));
    int iAt = 0;
    for (String szLine : new String[] {
           "0000   02  1234    Load Data for Program Memory",
           "0001   02  0ABC    Load Data for Program Memory",
           "2000   00  0000    Load Configuration",
           "2007   02  3FF1    Load Data for Program Memory",
           " . . . . . . . . . PIC reset",
           "2100   03  0055    Load Data for Data Memory"}) {
      iAt = szLog.indexOf(szLine, iAt);
      assertTrue(iAt >= 0, szLine + " missing or out of order");
    }

    // A bit is taken as DTR (bit 0) rises; RTS (bit 1) carries it inverted. Past the calibration's
    // zeros the transfer starts with Load Data for Program Memory, 2, and the word 0x1234.
    StringBuilder aBits = new StringBuilder();
    byte[] abLines = portLines("COM1");
    for (int i=1; i<abLines.length; i++) {
      if ((abLines[i-1] & 1) == 0 && (abLines[i] & 1) == 1) {
        aBits.append((abLines[i] & 2) == 0 ? '1' : '0');
      }
    }
    String szWord = new StringBuilder(String.format("%14s", Integer.toBinaryString(0x1234))
                                      .replace(' ', '0')).reverse().toString();
    assertTrue(aBits.toString().replaceFirst("^0*", "").startsWith("10000" + "0" + szWord + "0"));

  }

  @Test
  void programsLocoIoThroughParallelPort() throws IOException {

    assertTrue(transfer("LPT1", false).isParallelPort());

    byte[] abLines = portLines("LPT1");
    int iFirst = 0;
    while ((abLines[iFirst] & 0x80) == 0) iFirst++;
    assertEquals(0x81, abLines[iFirst] & 0xFF);   // RB3 and power before the first clock
    // 21 commands of 6 clocks (Load, Begin Erase Programming and Increment for each of the four
    // words, Load Configuration and its Begin Erase Programming, 7 Increments to 0x400E) and
    // 5 data words of 16 clocks (the four words and the zero of Load Configuration).
    int iClocks = 0;
    for (int i=0; i<abLines.length; i++) {
      if ((abLines[i] & 0xA0) == 0xA0) iClocks++;
    }
    assertEquals(21*6 + 5*16, iClocks);
    assertEquals(0, abLines[abLines.length-1]);

  }

}
