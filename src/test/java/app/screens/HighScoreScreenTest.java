/*
 * Tests HighScoreScreen's ranking, insertion and loading against the HISCORE record store. The
 * store is emptied before each test, so a new table starts from the built-in five rows, 80000 down
 * to 2500. Rows are read by reflection as char arrays, and a second table built after a change
 * shows what was saved.
 */
package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import Overloaded.Phone;

public class HighScoreScreenTest extends HaltedPhone {
  @Before
  public void emptyStore() {
    try {
      RecordStore.deleteRecordStore("HISCORE");
    } catch (Exception e) {
      // there was none
    }
  }

  private static String row(char[][] rows, int i) {
    return new String(rows[i]);
  }

  private static String scoreRow(HighScoreScreen table, int i) {
    return row((char[][]) Phone.field(table, "scoreChars"), i);
  }

  private static void store(byte[] record) throws Exception {
    RecordStore rs = RecordStore.openRecordStore("HISCORE", true);
    rs.addRecord(record, 0, record.length);
    rs.closeRecordStore();
  }

  @Test
  public void findRankPlacesATieBelowAndAScoreOffTheTableAtMinusOne() {
    HighScoreScreen table = new HighScoreScreen(phone.canvas, null);
    // A tie ranks below the equal row, so 80000 gives 1. 2500 equals the last row and so gets no
    // rank, as does 0.
    assertEquals(0, table.findRank(80001));
    assertEquals(1, table.findRank(80000));
    assertEquals(4, table.findRank(2501));
    assertEquals(-1, table.findRank(2500));
    assertEquals(-1, table.findRank(0));
  }

  @Test
  public void insertEntryShiftsRowsDownAndSavesSixZeroPaddedDigits() {
    HighScoreScreen table = new HighScoreScreen(phone.canvas, null);
    // insertEntry puts the row at the given index without checking the score. 1234 sits at row 1
    // until the next insert pushes it to row 2.
    table.insertEntry(1, "ABCDEFGH".toCharArray(), 1234);
    // Only the last six digits are kept, so 1234567 is saved as 234567. The two inserts push 5000
    // and 2500 off the end.
    table.insertEntry(0, "TOPCAT  ".toCharArray(), 1234567);
    HighScoreScreen reread = new HighScoreScreen(phone.canvas, null);
    char[][] names = (char[][]) Phone.field(reread, "nameChars");
    assertEquals("TOPCAT  ", row(names, 0));
    assertEquals("234567", scoreRow(reread, 0));
    assertEquals("080000", scoreRow(reread, 1));
    assertEquals("ABCDEFGH", row(names, 2));
    assertEquals("001234", scoreRow(reread, 2));
    assertEquals("020000", scoreRow(reread, 3));
    assertEquals("010000", scoreRow(reread, 4));
  }

  @Test
  public void aShortOrUnmarkedRecordKeepsTheDefaultTable() throws Exception {
    String[] defaults = {"080000", "020000", "010000", "005000", "002500"};
    // Twenty bytes ending in the mark byte are ignored, so the default scores stay.
    byte[] marked = new byte[20];
    java.util.Arrays.fill(marked, (byte) '9');
    marked[19] = -6;
    store(marked);
    HighScoreScreen table = new HighScoreScreen(phone.canvas, null);
    for (int i = 0; i < 5; i++) {
      assertEquals(defaults[i], scoreRow(table, i));
    }

    emptyStore();
    // 71 bytes without the mark are ignored too, names included.
    byte[] unmarked = new byte[71];
    java.util.Arrays.fill(unmarked, (byte) '9');
    store(unmarked);
    table = new HighScoreScreen(phone.canvas, null);
    for (int i = 0; i < 5; i++) {
      assertEquals(defaults[i], scoreRow(table, i));
    }
    assertArrayEquals("OVERLOAD".toCharArray(), ((char[][]) Phone.field(table, "nameChars"))[0]);
  }
}
