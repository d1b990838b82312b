/*
 * Runs the whole firmware update as a fixed series of modal dialogs over one frame. The user picks
 * a hex file until one parses, then picks a port until one opens. The program then calibrates
 * timing, asks for the jumper change on a serial port, offers logging, and transfers the file
 * while a timer refreshes a progress bar. The chosen file and port are kept in a properties file
 * named after the program and offered again on the next run. One JispPgm instance carries all
 * programming state between steps, and the inner Bar listener reads its progress.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

// Actions for Jisp

public class JispAct extends AbstractAction {

  /**
   * Used in the frame title and as the base name of the properties file, which is written to the
   * working directory as "Jisp.pro".
   */
  static final String
    PROGRAMNAME  = "Jisp";
  static final int
    VERSIONMAJOR = 0,
    VERSIONMINOR = 8;
  static final String
    AUTHORNAME   = "Alex Example",
    COPYRIGHT    = "(c) Copyright 2002, A.Example. All rights reserved.";

  /**
   * Replaced on every file attempt, so each attempt counts its hex words from zero; Bar reads it
   * when the timer fires.
   */
  private JispPgm    aJispPgm;            // programmer
  /**
   * Created just before the transfer; Bar updates it on each timer tick.
   */
  private JProgressBar aProgressBar;

// ==============
// actionPerformed
// ==============

  public void actionPerformed(ActionEvent aEvent) {

    String     szError     = null;
    Font       aFont;
    JLabel     aLabel;
    JFrame     aFrame;
    int        iConfirm;

    aFrame = new JFrame(PROGRAMNAME+" V"+VERSIONMAJOR+
                        '.'+VERSIONMINOR+" - Java Programmer for"+
                        " LocoBuffer and LocoIO by Alex Example");
    aFrame.setSize(600, 400);
    // The close box does nothing, so the program ends only through the System.exit calls in the
    // dialog flow.
    aFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    aFrame.getContentPane().setLayout(new BorderLayout());
    aFrame.getContentPane().setBackground(new Color(255, 250, 240));  // FloralWhite

// construct a font of a preference grouping
    final String[] aszFontlist = Toolkit.getDefaultToolkit().getFontList();

// initialize with a guaranteed available installed font name
    aFont = new Font(aszFontlist[0], Font.BOLD, 18);

    // Prefers the "Dialog" font, matched without regard to case; if it is not listed, the first
    // installed font set above is kept.
    for (int iFont=0; iFont<aszFontlist.length; iFont++) {
      if (aszFontlist[iFont].equalsIgnoreCase("Dialog")) {
        aFont = new Font(aszFontlist[iFont], Font.BOLD, 18);
        break;
      }
    }

    aLabel = new JLabel("LocoBuffer and LocoIO Programming",
                        SwingConstants.CENTER);
    aLabel.setFont(aFont);
    aLabel.setForeground(Color.blue);
    aFrame.getContentPane().add(aLabel);

    aFrame.setVisible(true);

// get previous user selection into aProperties
    Properties aProperties = new Properties();

    // A missing or unreadable file lands in the catch, which supplies defaults instead.
    try {
      FileInputStream aPropertiesIn = new FileInputStream(PROGRAMNAME+".pro");
      aProperties.load(aPropertiesIn);
      aPropertiesIn.close();
    } catch (IOException e) {
// ignore, no propertiesfile yet, prepare a default properties
      try {
        // The empty hexfile gives the chooser no useful preselection, and Com1 becomes the
        // suggested port.
        aProperties.put("hexfile", "");
        aProperties.put("port", "Com1");
      } catch (NullPointerException ex) { // ignore
      }
    }

// let aUser select the file to be transferred
    final JFileChooser aFileChooser = new JFileChooser(".");
    aFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    aFileChooser.resetChoosableFileFilters();
    aFileChooser.setFileFilter(new JispFlt());
    aFileChooser.setSelectedFile(new File(aProperties.getProperty("hexfile", "")));
    aFileChooser.setDialogTitle("File to be transferred");

    String szFile; // name of the selected file
    // Repeats until the chosen file parses cleanly; cancelling the chooser exits the program.
    do {
      if (aFileChooser.showOpenDialog(aFrame) != JFileChooser.APPROVE_OPTION) {
        System.exit(0);
      }
      String szFilepath = aFileChooser.getSelectedFile().getAbsolutePath();
      szFile =  aFileChooser.getSelectedFile().getName();

      // The parse also fills hexDataWordMax, which the progress bar later divides by.
      aJispPgm = new JispPgm(szFilepath);
      // A file whose records all parse breaks out here; any answer but Yes ends the program.
      if ((szError = aJispPgm.parseHexFile()) == null) break;
      iConfirm = JOptionPane.showConfirmDialog(
          aFrame, "File "+szFile+' '+szError+"\nWant to select another file?",
          "Problem with programming file",
          JOptionPane.YES_NO_OPTION);
      if (iConfirm != JOptionPane.YES_OPTION) {
        System.exit(0);
      }
    } while (iConfirm == JOptionPane.YES_OPTION);

// save selection in aProperties
    aProperties.put("hexfile",aFileChooser.getSelectedFile().getAbsolutePath());

// select port
    final String[] aszPortlist = aJispPgm.listPorts(); // list of possible ports
    String szPort; // selected programming port
    do {
      // Because the "port" key is always present after loading or defaulting, the saved port is
      // preselected; the first listed port is used only if the key is absent.
      szPort = (String)JOptionPane.showInputDialog(
                        aFrame, "Select a port", "Physical port selection",
                        JOptionPane.QUESTION_MESSAGE, null, aszPortlist,
                        aProperties.getProperty("port", aszPortlist[0]));
      if (szPort == null) {
        System.exit(0);
      }

// inform user that selected port is being checked
      aFrame.getContentPane().removeAll();
      aLabel = new JLabel("Checking port "+szPort, SwingConstants.CENTER);
      aLabel.setFont(aFont);
      aLabel.setForeground(Color.blue);
      aFrame.getContentPane().add(aLabel);
      aFrame.setVisible(true);

      // portOpen returns null on success; any other value is an error text shown in the retry
      // question.
      if ((szError = aJispPgm.portOpen(szPort)) == null) break;
      iConfirm = JOptionPane.showConfirmDialog(
          aFrame, "Port "+szPort+' '+szError+"\nwant to select another port?",
          "Problem with selected port",
          JOptionPane.YES_NO_OPTION);

      if (iConfirm != JOptionPane.YES_OPTION) {
        System.exit(0);
      }
    } while (iConfirm == JOptionPane.YES_OPTION);

// save user selection in property file
    aProperties.put("port", szPort);

    // Written only after both a file and a port have been accepted; a failed write is ignored and
    // only loses the defaults for the next run.
    try {
      FileOutputStream aPropertiesOut = new FileOutputStream(PROGRAMNAME+".pro");
      aProperties.save(aPropertiesOut,
                       "User selections for "+PROGRAMNAME+" version "+
                       VERSIONMAJOR+'.'+VERSIONMINOR);
      aPropertiesOut.close();
    } catch (IOException e) {
    }

// start with adjusting the speed of the system
    aFrame.getContentPane().removeAll();
    aLabel = new JLabel("Calibrating system speed", SwingConstants.CENTER);
    aLabel.setFont(aFont);
    aLabel.setForeground(Color.blue);
    aFrame.getContentPane().add(aLabel);

    aFrame.setVisible(true);

    // Calibration clocks the device through the open port and sets the delay that every later bit
    // uses, so it must come after portOpen and before the transfer.
    if ((szError = aJispPgm.calibrate()) != null) {
      JOptionPane.showMessageDialog(
          aFrame, "Port "+szPort+' '+szError, "Problem Report",
          JOptionPane.ERROR_MESSAGE);
      aJispPgm.portClose();
      System.exit(0);
    }

    // Only a serial port asks for the jumper change; any answer but OK closes the port before
    // exiting.
    if (aJispPgm.isSerialPort() &&
        JOptionPane.showConfirmDialog(
        aFrame, "Set JP4 and JP5 to [2-3]", "Switch to programming mode",
        JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
        // The port is closed before exiting so its lines return to normal mode.
        aJispPgm.portClose();
        System.exit(0);
    }

// proceed with logging or not
    iConfirm = JOptionPane.showConfirmDialog(
        aFrame, "Command logging desired?", "Log of programming commands",
        JOptionPane.YES_NO_CANCEL_OPTION);
    // A closed dialog is treated like Cancel.
    if (iConfirm == JOptionPane.CANCEL_OPTION || iConfirm == JOptionPane.CLOSED_OPTION) {
      aJispPgm.portClose();
      System.exit(0);
    } else if (iConfirm == JOptionPane.YES_OPTION &&
               (szError = aJispPgm.startLogging()) != null) {
      // logging set-up failed
      if (JOptionPane.showConfirmDialog(
          aFrame, szError+", proceed without logging?",
          "Logging problem", JOptionPane.YES_NO_OPTION) !=
          JOptionPane.YES_OPTION) {
        aJispPgm.portClose();
        System.exit(0);
      }
    }

// inform user that firmware update starts
    aFrame.getContentPane().removeAll();
    aLabel = new JLabel("Transferring "+szFile+" via "+szPort,
                        SwingConstants.CENTER);
    aLabel.setFont(aFont);
    aLabel.setForeground(Color.red);
    aFrame.getContentPane().add(aLabel);

// start to show progress bar for the complete transfer
    aProgressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    aProgressBar.setValue(0);
    aProgressBar.setStringPainted(true);
    aProgressBar.setForeground(Color.blue);
    aProgressBar.setBackground(Color.cyan);
    aFrame.getContentPane().add(aProgressBar, BorderLayout.SOUTH);

    aFrame.setVisible(true);

    // Swing fires this timer on the event dispatch thread. This method runs on the thread that
    // called it from main, so the bar keeps updating every 750 ms while sendHexFile blocks here.
    final Timer aTimer = new Timer(750, new Bar());
    aTimer.start();

    szError = aJispPgm.sendHexFile();

    // The timer is stopped before the bar is set to full, so a later tick cannot pull it back
    // below the maximum.
    aTimer.stop();

    if (szError != null) {
      JOptionPane.showMessageDialog(aFrame,
        "File '" + szFile + ' ' + szError);
    } else {
      // The last tick may have shown less than 100 percent, so a successful transfer jumps
      // straight to full.
      aProgressBar.setValue(aProgressBar.getMaximum());
    }

    // A serial port needs its jumpers put back and a power cycle, while a parallel port needs only
    // a power cycle; the port is closed before each message.
    if (aJispPgm.isSerialPort()) {
        aJispPgm.portClose();
        JOptionPane.showMessageDialog(
            aFrame, "Set JP4 and JP5 back to [1-2]\n"+
                    "and recycle power to LocoBuffer",
            "Back to normal operation",
            JOptionPane.INFORMATION_MESSAGE);
    } else if (aJispPgm.isParallelPort()) {
      aJispPgm.portClose();
      JOptionPane.showMessageDialog(
          aFrame, "Recycle power to LocoIO", "Back to normal operation",
          JOptionPane.INFORMATION_MESSAGE);
    }

    System.exit(0);
  } // actionPerformed


  private class Bar implements ActionListener {

    public void actionPerformed(ActionEvent aEvent) {

      // Maps the percentage onto the bar range. With the 0..100 range set above, 37 percent gives
      // 0 + 100*37/100 = 37.
      aProgressBar.setValue(aProgressBar.getMinimum()+
        (aProgressBar.getMaximum()-aProgressBar.getMinimum()) *
         aJispPgm.getPercentComplete()/100);

    }

  } // Bar

}
