/*
 * Title scene. attach builds the maze from a tile sheet and a map file, loads the cat and logo
 * images and starts the timer. update counts down and ends on timeout or on key 0x20, releasing
 * the images and the map. The first foreground draw paints the maze and the logo over the whole
 * screen. Later frames erase and redraw only the cat as it slides left from the right edge.
 */
package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.FixedMath;
import Overloaded.GameCanvas;
import Overloaded.Scene;

public class TitleScreen implements Scene {

   private final int introDuration = GameCanvas.scaleTime(6);

   public static final int RESULT_TIMEOUT = -1;
   public static final int RESULT_KEY_PRESSED = -2;

   private final int stateBackground = 1;
   private final int stateLogo = 2;

   private GameCanvas game;

   private int timer;

   private int catPhase;

   private Image catImage;


   private Image logoImage;


   private TileMap mazeMap;

   private int state;

   public TitleScreen(GameCanvas game) {
      this.game = game;
   }

   public final void attach(GameCanvas game) {
      SpriteSheet tiles =
            new SpriteSheet("/tiles_blauw.png", 8, 8);

      mazeMap =
            new TileMap("/titlescreen7210.bin",
                  tiles, 17, 16, 17 * 8, 16 * 8);

      mazeMap.renderRegion(0, 0, 17 * 8, 16 * 8);

      try {
         catImage = Image.createImage("/title_cat.png");
         logoImage = Image.createImage("/titlelogo.png");

      } catch (IOException e) {
         System.out.println("Unable to load title images.");
      }

      catPhase = 0;
      // catPhase 0 gives a zero sine offset, which places the cat's left edge 5 pixels from the
      // right screen edge.
      timer = introDuration;

      game.scheduleNextFrame();

      state = stateBackground;
   }

   public final int update() {
      timer--;

      // The images and the map are dropped before returning, so the draw methods, which use them,
      // must not run after a non-zero result.
      if (timer <= 0) {
         catImage = null;
         logoImage = null;
         mazeMap = null;

         System.gc();

         return TitleScreen.RESULT_TIMEOUT;
      }

      if ((game.pressedKeys & 0x20) != 0) {
         catImage = null;
         logoImage = null;
         mazeMap = null;

         System.gc();

         return RESULT_KEY_PRESSED;
      }

      // catPhase stops at 64, so the cat stays still from then on.
      if (catPhase < 64)
         catPhase++;

      return 0;
   }

   public final void drawBackground(Graphics g) {
      // The cat's leftward offset is sin(catPhase) times the cat image's width, computed in fixed
      // point.
      int catX =
            (FixedMath.mul(FixedMath.sin(catPhase),
                  FixedMath.toFixed(catImage.getWidth())));

      // Redraws the maze from the cat's current left edge to the bottom right, erasing the
      // previous cat frame before drawForeground paints the new one.
      g.setClip(game.screenWidth - 5 - FixedMath.toInt(catX), game.screenHeight
            - catImage.getHeight() - 4, game.screenWidth, game.screenHeight);
      g.drawImage(mazeMap.getMapImage(), -4, 0, Graphics.LEFT ^ Graphics.TOP);
   }

   public final void drawForeground(Graphics g) {
      // The first frame after attach paints the whole screen once and then switches to drawing
      // only the cat.
      if (state == stateBackground) {
         g.setClip(0, 0, game.screenWidth, game.screenHeight);
         g.drawImage(mazeMap.getMapImage(), -4, 0, Graphics.LEFT ^ Graphics.TOP);
         g.drawImage(logoImage, game.screenWidth / 2, 2, Graphics.HCENTER
               | Graphics.TOP);

         state = stateLogo;
      } else {
         int catX =
               (FixedMath.mul(FixedMath.sin(catPhase),
                     FixedMath.toFixed(catImage.getWidth())));

         g.drawImage(catImage, game.screenWidth - 5 - FixedMath.toInt(catX),
               game.screenHeight - catImage.getHeight() - 4, Graphics.LEFT
                     ^ Graphics.TOP);
      }
   }
}
