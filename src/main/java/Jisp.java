/**
 * Jisp performs firmware updates for LocoBuffer and LocoIO
 */

public class Jisp {

  public static void main (String[] atszArgs) {

    JispAct aJispAct = new JispAct();

    // actionPerformed never reads its event, so null is enough; the whole session ends with
    // System.exit.
    aJispAct.actionPerformed(null);

  }

}
