/*
 * Runs DogSprite.update on hand-made maps with the phone's frame loop halted, so each call is one
 * step the test controls. Maps are indexed row then column, with 16 rows of 17 cells. A cell
 * coordinate times 8 is a pixel.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import Overloaded.FixedMath;

public class DogSpriteTest extends HaltedPhone {
  /** A dog set up as resetGhosts does, at the given cell. */
  private static DogSprite dog(byte[][] map, int column, int row) {
    DogSprite dog = new DogSprite(phone.canvas);
    dog.reset(map);
    // Cell to pixel, then pixel to 16.16.
    dog.setPosition(FixedMath.toFixed(column * 8), FixedMath.toFixed(row * 8));
    dog.setState(DogSprite.STATE_IN_HOUSE);
    dog.setStepsLeft(16);
    return dog;
  }

  @Test
  public void aDogInAHouseThreeCellsWidePacesFromWallToWall() {
    byte[][] map = new byte[16][17];
    map[5][8] = 16;
    map[6][8] = 18;
    map[7][7] = 16;
    map[7][8] = 16;
    map[7][9] = 16;
    DogSprite dog = dog(map, 8, 7);
    int left = 64;
    int right = 64;
    for (int i = 0; i < 100; i++) {
      dog.update(0, 0);
      left = Math.min(left, FixedMath.toInt(dog.posX));
      right = Math.max(right, FixedMath.toInt(dog.posX));
    }
    // Column 8 starts at pixel 64. The extremes 56 and 72 are columns 7 and 9, the house's end
    // cells, so the dog reaches each and never passes them.
    assertEquals(56, left);
    assertEquals(72, right);
  }

  @Test
  public void anEatenDogOnTheLastRowOfAVerticalTunnelGoesOn() {
    byte[][] map = new byte[16][17];
    for (int i = 0; i < 17; i++) {
      map[8][i] = 16;
    }
    for (int i = 0; i < 16; i++) {
      map[i][4] = 16;
    }
    // Row 15 is the last of 16, at pixel 120. A dog going home there must move on along column 4
    // rather than stay put.
    DogSprite dog = dog(map, 4, 15);
    dog.startGoingHome();
    dog.update(0, 0);
    assertEquals(FixedMath.toFixed(32), dog.posX);
    assertNotEquals(FixedMath.toFixed(120), dog.posY);
  }
}
