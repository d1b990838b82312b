import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the chooser's filter shows folders and *.hex files only

class JispFltTest {

  @Test
  void acceptsHexFilesAndFoldersOnly(@TempDir Path aDir) {

    JispFlt aFilter = new JispFlt();
    assertTrue(aFilter.accept(new File("prog.hex")));
    assertTrue(aFilter.accept(new File("PROG.HEX")));
    assertTrue(aFilter.accept(aDir.toFile()));
    assertFalse(aFilter.accept(new File("prog.log")));

  }

}
