/*
 * Drives one NameEntry directly with the loop halted, setting the canvas's key fields by hand.
 * enteredName is static, so letters set by one test or instance carry over to the next.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import Overloaded.Phone;

public class NameEntryTest extends HaltedPhone {
  private NameEntry entry;

  @Before
  public void edit() {
    Image backdrop = Image.createImage(136, 128);
    entry = new NameEntry(phone.canvas, backdrop);
    entry.attach(phone.canvas);
    entry.drawForeground(Image.createImage(128, 128).getGraphics());
  }

  /** One update with these keys held, after one with none. */
  private int hold(int keys) {
    // A keyless update first makes the following keys count as newly pressed.
    phone.canvas.prevKeys = 0;
    phone.canvas.pressedKeys = 0;
    entry.update();
    phone.canvas.prevKeys = keys;
    phone.canvas.pressedKeys = keys;
    return entry.update();
  }

  @Test
  public void lettersWrapFromAOverASpaceToZAndBack() {
    NameEntry.enteredName[0] = 'A';
    // 0x10 steps the letter down, from A to a space and then to Z. 0x8 steps it back up the same
    // way.
    hold(0x10);
    assertEquals(' ', NameEntry.enteredName[0]);
    hold(0x10);
    assertEquals('Z', NameEntry.enteredName[0]);
    hold(0x10);
    assertEquals('Y', NameEntry.enteredName[0]);
    hold(0x8);
    hold(0x8);
    assertEquals(' ', NameEntry.enteredName[0]);
    hold(0x8);
    assertEquals('A', NameEntry.enteredName[0]);
  }

  @Test
  public void theCursorWrapsOverDoneWhereFireConfirms() {
    // FIRE, 0x20, on a letter keeps editing. 0x2 moves the cursor left from letter 0 round to
    // position 8, where FIRE returns STATE_DONE.
    assertEquals(NameEntry.STATE_EDIT, hold(0x20));
    hold(0x2);
    NameEntry.enteredName[7] = 'X';
    assertEquals(NameEntry.STATE_DONE, hold(0x20));
    assertEquals(8, (int) (Integer) Phone.field(entry, "cursor"));

    // A new entry keeps the static name, X included. Left then right ends on 0, so right wraps
    // from position 8 back to 0.
    edit();
    assertEquals('X', NameEntry.enteredName[7]);
    hold(0x2);
    hold(0x4);
    assertEquals(0, (int) (Integer) Phone.field(entry, "cursor"));
  }
}
