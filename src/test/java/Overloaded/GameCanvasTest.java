/*
 * Checks GameCanvas key handling by swapping its scene for a recorder. On each update the recorder
 * logs the frame number, the newly pressed keys and the held keys. Every test first halts the
 * shared phone's frame loop, so the swap happens with no update running, and then restarts the
 * loop itself. After each test the game's own scene goes back. The log is read and written under
 * its lock because the loop thread adds entries while the test thread reads them.
 */
package Overloaded;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The canvas's key rules, with a scene that notes the keys each frame hands it. */
public class GameCanvasTest {
  private static Phone phone;
  private final List<int[]> log = new ArrayList<int[]>();
  /**
   * The game's scene, kept so that restore can put it back.
   */
  private Scene game;

  private final Scene recorder = new Scene() {
    public void attach(GameCanvas sys) {
    }

    public void drawBackground(Graphics g) {
    }

    public int update() {
      synchronized (log) {
        // Entry layout: index 0 is the frame, 1 the newly pressed keys and 2 the held keys.
        log.add(new int[] {phone.canvas.frame, phone.canvas.pressedKeys, phone.canvas.prevKeys});
      }
      return 0;
    }

    public void drawForeground(Graphics g) {
    }
  };

  @BeforeClass
  public static void start() {
    phone = Phone.start();
  }

  @AfterClass
  public static void stop() {
    phone.close();
  }

  @Before
  public void record() throws InterruptedException {
    phone.halt();
    game = phone.canvas.scene;
    phone.canvas.scene = recorder;
  }

  @After
  public void restore() {
    phone.canvas.scene = game;
  }

  /**
   * Returns the first entry for that frame. It fails if the loop never logged it.
   */
  private int[] at(int frame) {
    synchronized (log) {
      for (int[] entry : log) {
        if (entry[0] == frame) {
          return entry;
        }
      }
    }
    throw new AssertionError("no frame " + frame);
  }

  @Test
  public void aPlaybackEntryAppliesAfterItsWaitAndLiveKeysReturnAfterTheLast() {
    // Each later entry holds a wait in its high 16 bits and keys in its low bits. The frames
    // asserted below count from 1000, the first element. Key 0x8 lands at 1000+3 = 1003, and 0x28
    // at 1003+2 = 1005, where only 0x20 is new. The final keyless entry clears the keys at 1006.
    phone.canvas.startPlayback(new int[] {1000, (3 << 16) | 0x8, (2 << 16) | 0x28, (1 << 16)});
    phone.canvas.startLoop();
    Phone.waitFor("the end of the playback", () -> !phone.canvas.isPlaying());
    assertEquals(0, at(1002)[2]);
    assertEquals(0x8, at(1003)[1]);
    assertEquals(0x8, at(1004)[2]);
    assertEquals(0, at(1004)[1]);
    assertEquals(0x20, at(1005)[1]);
    assertEquals(0x28, at(1005)[2]);
    assertEquals(0, at(1006)[2]);

    // With playback over, live presses count again and show up in the held keys.
    phone.press(Phone.RIGHT);
    phone.frames(2);
    assertEquals(0x4, phone.canvas.prevKeys);
    phone.release(Phone.RIGHT);
  }

  @Test
  public void onlyNewlyPressedKeysCountAsPressed() {
    phone.canvas.startLoop();
    phone.press(Phone.LEFT);
    phone.frames(3);
    phone.press(Phone.RIGHT);
    phone.frames(3);
    phone.release(Phone.LEFT);
    phone.release(Phone.RIGHT);
    phone.frames(2);
    // LEFT, 0x2, is held for many frames but must be newly pressed in exactly one. RIGHT's single
    // pressed frame must show both keys held, 0x6.
    int left = 0;
    int[] right = null;
    synchronized (log) {
      for (int[] entry : log) {
        left += (entry[1] & 0x2) != 0 ? 1 : 0;
        if ((entry[1] & 0x4) != 0) {
          assertEquals(null, right);
          right = entry;
        }
      }
    }
    assertEquals(1, left);
    assertEquals(0x4, right[1]);
    assertEquals(0x6, right[2]);
  }
}
