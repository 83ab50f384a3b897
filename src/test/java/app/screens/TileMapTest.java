/*
 * Loads maze resources into TileMap with 8 by 8 tiles, 17 columns and 16 rows over 136 by 128
 * pixels. Its cells, tile searches and counts are compared with the file's raw bytes.
 */
package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import Overloaded.Phone;
import Overloaded.Point;

public class TileMapTest extends HaltedPhone {
  static TileMap maze(String file) {
    return new TileMap(file, new SpriteSheet("/tiles_blauw.png", 8, 8), 17, 16, 136, 128);
  }

  private static byte[] bytes(String file) throws IOException {
    // Reads the first 17·16 bytes, the cells as stored row after row.
    byte[] all = new byte[17 * 16];
    new DataInputStream(TileMapTest.class.getResourceAsStream(file)).readFully(all);
    return all;
  }

  private static void assertCells(String file, TileMap map) throws IOException {
    byte[] all = bytes(file);
    for (int row = 0; row < 16; row++) {
      byte[] expected = new byte[17];
      System.arraycopy(all, row * 17, expected, 0, 17);
      assertArrayEquals("row " + row, expected, map.cells[row]);
    }
  }

  @Test
  public void cellsAreReadRowAfterRowAndReloaded() throws IOException {
    TileMap map = maze("/maze01.bin");
    assertCells("/maze01.bin", map);
    map.reload("/maze02.bin");
    assertCells("/maze02.bin", map);
  }

  @Test
  public void findTileCountsItsNthFromOneInRowOrder() {
    TileMap map = maze("/maze01.bin");
    Point p = new Point();
    // The nth tile 19 is counted from 1 in row order and given in pixels. The first is at 8,8, the
    // second at 120,8 and the fourth at 120,88.
    map.findTile(19, 1, p);
    assertEquals(8, p.x);
    assertEquals(8, p.y);
    map.findTile(19, 2, p);
    assertEquals(120, p.x);
    assertEquals(8, p.y);
    map.findTile(19, 4, p);
    assertEquals(120, p.x);
    assertEquals(88, p.y);
    // The maze has four, so 5 and 0 find nothing and leave the point as it was.
    p.x = -1;
    map.findTile(19, 5, p);
    map.findTile(19, 0, p);
    assertEquals(-1, p.x);
  }

  @Test
  public void countTilesCountsEveryCellOfTheNumber() {
    TileMap map = maze("/maze01.bin");
    assertEquals(4, map.countTiles(19));
    assertEquals(1, map.countTiles(17));
    assertEquals(1, map.countTiles(18));
    assertEquals(0, map.countTiles(99));
    // Counts read the live cells, so writing one more 19 raises the count to 5.
    map.cells[1][2] = 19;
    assertEquals(5, map.countTiles(19));
  }
}
