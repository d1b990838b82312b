/*
 * Checks that the chooser's filter keeps folders and .hex files in any letter case, and drops
 * files with other extensions.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

// the chooser's filter shows folders and *.hex files only

class JispFltTest {

  @Test
  void acceptsHexFilesAndFoldersOnly() {

    JispFlt aFilter = new JispFlt();
    assertTrue(aFilter.accept(new File("prog.hex")));
    // Passes because accept lowercases the name before testing the suffix.
    assertTrue(aFilter.accept(new File("PROG.HEX")));
    // "." is the working directory, so it passes through the isDirectory test.
    assertTrue(aFilter.accept(new File(".")));
    assertFalse(aFilter.accept(new File("prog.log")));

  }

}
