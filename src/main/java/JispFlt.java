import java.io.File;

import javax.swing.filechooser.FileFilter;

// file filter for the Intel HEX files to be transferred

public class JispFlt extends FileFilter {

// ======
// accept folders, to move through them, and files named *.hex in any case
// ======

  public boolean accept(File aFile) {

    return aFile.isDirectory() ||
           aFile.getName().toLowerCase().endsWith(".hex");

  } // accept


// ==============
// getDescription shown under "Files of Type"
// ==============

  public String getDescription() {

    return "Intel HEX files (*.hex)";

  } // getDescription

} // JispFlt
