/*
 * Checks fruit placement by reseeding the canvas's random source and attaching the game again for
 * each seed. It reads the fruit's pixel position and the maze by reflection.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import Overloaded.FixedMath;
import Overloaded.Phone;

public class PacmanGameTest extends HaltedPhone {
  @Test
  public void theFruitIsPlacedOnAPillCellForEveryDraw() {
    PacmanGame game = new PacmanGame(phone.canvas);
    game.endAutoPlay();
    Set<Integer> cells = new HashSet<Integer>();
    int pills = 0;
    // Stops once every pill cell has held the fruit, or after 3000 seeds. pills is counted after
    // the first attach.
    for (int seed = 0; seed < 3000 && (pills == 0 || cells.size() < pills); seed++) {
      phone.canvas.seedRandom(seed);
      game.attach(phone.canvas);
      Object fruit = Phone.field(game, "fruit");
      int x = FixedMath.toInt((Integer) Phone.field(fruit, "posX")) / 8;
      int y = FixedMath.toInt((Integer) Phone.field(fruit, "posY")) / 8;
      TileMap maze = (TileMap) Phone.field(game, "maze");
      // Each fruit cell must hold tile 15, the pill tile in this test's terms.
      assertEquals("seed " + seed, 15, maze.cells[y][x]);
      // y*17+x gives each cell of the 17-column maze its own key.
      cells.add(y * 17 + x);
      pills = maze.countTiles(15);
    }
    assertEquals(pills, cells.size());
  }
}
