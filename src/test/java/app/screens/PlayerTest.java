/*
 * Moves a Player through a real maze with column 4 opened at its top and bottom rows. The frame
 * loop is halted and the held keys are set on the canvas directly.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Overloaded.FixedMath;

public class PlayerTest extends HaltedPhone {
  @Test
  public void theCatGoesUpThroughAVerticalTunnelAndEatsAPillAtTheBottom() {
    TileMap map = TileMapTest.maze("/maze01.bin");
    map.cells[0][4] = 16;
    map.cells[15][4] = 16;
    Player cat = new Player(phone.canvas);
    // Pixel 32,8 is column 4, row 1. With 0x8 held for 30 updates the cat leaves through row 0,
    // comes in at row 15 and eats the pill on row 14, which becomes 16.
    cat.reset(FixedMath.toFixed(32), FixedMath.toFixed(8));
    phone.canvas.prevKeys = 0x8;
    for (int i = 0; i < 30; i++) {
      cat.update(map);
    }
    assertEquals(16, map.cells[14][4]);
    assertTrue(cat.posY > FixedMath.toFixed(64));
  }
}
