/*
 * Moves and draws the player sprite on a 17x16 maze of 8-pixel tiles, with positions held in
 * FixedMath fixed point. update runs once per frame. It pauses for one frame after a pill and runs
 * the vibration or death animation. It then moves along the current direction, takes a buffered
 * turn from the held keys, wraps at the maze edges and eats the pill under the sprite. It returns
 * one of the RESULT codes, or -1. Drawing takes two calls per frame: drawWrapped erases the sprite
 * at the position saved by the last draw, then draw paints it at the new position.
 */
package app.screens;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.FixedMath;
import Overloaded.GameCanvas;

public class Player {
   private static final int FRAMES_PER_STEP = 10;
   private static final int FRAMES_PER_BLINK = 10;

   /** update's results: a pill, a power pill, the end of a vibration and the end of dying. */
   public static final int RESULT_PILL = 0x01;
   public static final int RESULT_POWER_PILL = 0x02;
   public static final int RESULT_CAUGHT = 0x03;
   public static final int RESULT_DEATH_OVER = 0x04;

   /**
    * The player moves one FixedMath unit per step.
    */
   private final int step = FixedMath.ONE;

   /**
    * Each animation table ends with -1, and the timer divided by the ticks per frame indexes it.
    * Reaching -1 ends the animation: the blink after 50 ticks, the vibration after 60, and the
    * death after 99, because death frames last 9 ticks.
    */
   private static final int[] blinkFrames =
         new int[] { 10, 11, 12, 11, 10, -1 };
   private static final int[] vibrateFrames =
         new int[] { 13, 14, 15, 16, 17, 18, -1 };
   private static final int[] deathFrames =
         new int[] { 10, 11, 12, 11, 10, 11, 12, 11, 10, 11, 12, -1 };

   private final int spriteWidth = 10;
   private final int spriteHeight = 10;
   private final int hitboxSize = 9;

   private GameCanvas game;
   /**
    * Shared by all instances and by drawSprite. loadSprite loads it only once, and it stays null
    * if loading fails.
    */
   private static Image sprite;

   public int posX, posY;
   public int prevX, prevY;
   /**
    * Directions are 0 none, 1 left, 2 right, 3 up and 4 down. nextDirection keeps the last key
    * pressed until that turn becomes possible.
    */
   private int direction, nextDirection;
   /**
    * Set when a pill is eaten, so the next update skips movement for one frame.
    */
   private boolean pillEaten;
   public boolean vibrating;
   private int vibrateTimer;
   private boolean dying;
   private int deathTimer;
   private boolean blinking;
   private int blinkTimer;

   public Player(GameCanvas game) {
      this.game = game;
      loadSprite();
   }

   public static final void loadSprite() {
      if (sprite == null)
         try {
            sprite = Image.createImage("/pussy.png");
         } catch (IOException e) {
            System.out.println("Unable to load pussy!");
         }
   }

   /**
    * Timers are not cleared here, because each start method resets its own. prevX and prevY keep
    * their values until the next draw.
    */
   public final void reset(int x, int y) {
      posX = x;
      posY = y;
      direction = 0;
      nextDirection = 0;
      pillEaten = false;
      vibrating = false;
      dying = false;
      blinking = false;
   }

   public final void startVibrate() {
      if (!vibrating) {
         // Starts the Nokia vibra at frequency 100 for 500 ms. A call while already vibrating does
         // nothing, so the animation is not restarted.
         DeviceControl.startVibra(100, 500L);
         vibrateTimer = 0;
         vibrating = true;
      }
   }

   public final void startDeath() {
      if (!dying) {
         deathTimer = 0;
         dying = true;
      }
   }

   public final void startBlink() {
      // Unlike the other start methods, this restarts the blink even if one is already running.
      blinkTimer = 0;
      blinking = true;
   }

   /**
    * Returns true for passable tiles, so callers read true as free. Only an index one past an edge
    * is mapped correctly: any negative index becomes the last column or row, and any index past
    * the end becomes 0. For example, tileX 17 reads column 0.
    */
   private boolean isBlocked(byte[][] cells, int tileX, int tileY) {
      //Wrap x for tunnels
      if (tileX < 0)
         tileX = 17 - 1;
      else if (tileX > 17 - 1)
         tileX = 0;

      //Wrap y for tunnels
      if (tileY < 0)
         tileY = 16 - 1;
      else if (tileY > 16 - 1)
         tileY = 0;

      // True for empty cells (16) and collectable ones (15, 19)
      return (cells[tileY][tileX] == 16
            || cells[tileY][tileX] == 15 || cells[tileY][tileX] == 19);
   }

   public final int update(TileMap map) {
      /* Pill eaten? */
      if (pillEaten) {
         // Returning here pauses the player for one frame after each pill and also skips the blink
         // timer for that frame.
         pillEaten = false;
         return -1;
      }

      /* Are we vibrating? */
      if (vibrating) {
         vibrateTimer++;

         // With 10 ticks per frame and -1 at index 6, the vibration ends when vibrateTimer reaches
         // 60. Movement and input stay frozen until then.
         if (vibrateFrames[vibrateTimer / FRAMES_PER_STEP] == -1) {
            vibrating = false;
            return RESULT_CAUGHT;
         } else
            return -1;
      }

      /* In this direction? Then check collision */
      int tryX, tryY;

      //Try current direction
      tryX = posX;
      tryY = posY;

      switch (direction) {
      case 1: // left
         tryX -= step;
         break;
      case 2: // right
         tryX += step;
         break;
      case 3: // up
         tryY -= step;
         break;
      case 4: // down
         tryY += step;
         break;
      }

      // The 8x8 box is tested at its four corners, at offsets 0 and 7; because + binds before >>,
      // each sum is shifted to a tile index. If any corner is not passable the player stops;
      // otherwise the move is taken. For example, x 13 tests columns 1 and 2.
      if (!(isBlocked(map.cells, FixedMath.toInt(tryX) + 0 >> 3, FixedMath
            .toInt(tryY)
            + 0 >> 3)
            && isBlocked(map.cells, FixedMath.toInt(tryX) + 7 >> 3,
                  FixedMath.toInt(tryY) + 0 >> 3)
            && isBlocked(map.cells, FixedMath.toInt(tryX) + 0 >> 3, FixedMath
                  .toInt(tryY)
                  + 7 >> 3) && isBlocked(map.cells,
            FixedMath.toInt(tryX) + 7 >> 3, FixedMath.toInt(tryY)
                  + 7 >> 3)))
         direction = 0;
      else {
         posX = tryX;
         posY = tryY;
      }

      /* Are we dying? */
      if (dying) {
         // During death the current move goes on, but it stops once the sprite sits exactly on a
         // tile, so the player finishes its step into that tile.
         deathTimer++;

         if ((FixedMath.toInt(posX) & ((1 << 3) - 1)) == 0
               && (FixedMath.toInt(posY) & ((1 << 3) - 1)) == 0)
            direction = 0;

         // Index 11 holds -1, so the death ends at deathTimer 99 (99/9 = 11). Input is ignored
         // until then.
         if (deathFrames[deathTimer / (FRAMES_PER_STEP - 1)] == -1) {
            dying = false;
            return RESULT_DEATH_OVER;
         } else
            return -1;
      }

      /* In keys down? Then set nextDirection */
      int frameDirection = 0;

      // Keys are tested in the order left, right, up, down, so a later key wins when several are
      // held. nextDirection survives frames with no key held, but frameDirection does not.
      if ((game.prevKeys & 0x02) != 0) {
         nextDirection = 1;
         frameDirection = 1;
      }
      if ((game.prevKeys & 0x04) != 0) {
         nextDirection = 2;
         frameDirection = 2;
      }
      if ((game.prevKeys & 0x08) != 0) {
         nextDirection = 3;
         frameDirection = 3;
      }
      if ((game.prevKeys & 0x10) != 0) {
         nextDirection = 4;
         frameDirection = 4;
      }

      /* Check collision for next direction */
      tryX = posX;
      tryY = posY;

      switch (nextDirection) {
      case 1: // left
         tryX -= step;
         break;
      case 2: // right
         tryX += step;
         break;
      case 3: // up
         tryY -= step;
         break;
      case 4: // down
         tryY += step;
         break;
      }

      // The buffered turn is taken only if all four corners of the shifted box are passable. If
      // the turn differs from the current direction and its key is held this frame, the step is
      // also taken now. Otherwise only the direction changes, and the move happens on the next
      // update.
      if ((isBlocked(map.cells, FixedMath.toInt(tryX) + 0 >> 3, FixedMath
            .toInt(tryY)
            + 0 >> 3)
            && isBlocked(map.cells, FixedMath.toInt(tryX) + 7 >> 3,
                  FixedMath.toInt(tryY) + 0 >> 3)
            && isBlocked(map.cells, FixedMath.toInt(tryX) + 0 >> 3, FixedMath
                  .toInt(tryY)
                  + 7 >> 3) && isBlocked(map.cells,
            FixedMath.toInt(tryX) + 7 >> 3, FixedMath.toInt(tryY)
                  + 7 >> 3))) {
         if (direction != nextDirection && frameDirection == nextDirection) {
            posX = tryX;
            posY = tryY;
         }
         direction = nextDirection;
      }

      /* Wrap up or down */
      if (posX < 0)
         posX += FixedMath.toFixed(136);
      else if (posX >= FixedMath.toFixed(136))
         posX -= FixedMath.toFixed(136);

      // Like x against 136 (17 tiles), y wraps against 128 (16 tiles of 8 pixels), so a step off
      // one edge re-enters at the other.
      if (posY < 0)
         posY += FixedMath.toFixed(128);
      else if (posY >= FixedMath.toFixed(128))
         posY -= FixedMath.toFixed(128);

      /* Check for pill */
      int center = 1;

      // The pill test uses the tile under the left pixel column, one pixel below the sprite's top
      // row.
      int mapX = (FixedMath.toInt(posX) + 0) >> 3;
      // Row 16, one pixel past the last row, wraps to row 0 as in isBlocked.
      int mapY = ((FixedMath.toInt(posY) + center) >> 3) % 16;

      if (mapX < 0 || mapX > 17 - 1)
         System.out.println("Map X error: " + String.valueOf(mapX));

      int cursorX = FixedMath.toInt(posX);
      int cursorY = FixedMath.toInt(posY);

      // Eating a pill turns its cell into empty (16) and re-renders the map under the sprite's
      // 10x10 box so the pill disappears.
      switch (map.cells[mapY][mapX]) {
      case 15:
         map.cells[mapY][mapX] = 16;
         map.renderRegion(cursorX, cursorY, cursorX + spriteWidth, cursorY
               + spriteHeight);
         pillEaten = true;
         return RESULT_PILL;
      case 19:
         map.cells[mapY][mapX] = 16;
         map.renderRegion(cursorX, cursorY, cursorX + spriteWidth, cursorY
               + spriteHeight);
         pillEaten = true;
         return RESULT_POWER_PILL;
      default:
         break;
      }

      // The blink only advances on frames where no pill is eaten and the player is neither
      // vibrating nor dying.
      if (blinking) {
         blinkTimer++;
         if (blinkFrames[blinkTimer / FRAMES_PER_BLINK] == -1)
            blinking = false;
      }

      return -1;
   }

   public final void drawWrapped(Graphics g, Image mapImg) {
      // The -4 matches the x offset at which the map is drawn, and the extra -1 on both axes fits
      // the 10x10 frame around the 8x8 tile box.
      int clipX = FixedMath.toInt(prevX) - 4 - 1;
      int clipY = FixedMath.toInt(prevY) + 0 - 1;
      int clipW, clipH;

      /* Clip to the 10x10 sprite cell, wrapping to the left edge */
      g.setClip(clipX, clipY, clipW = Math.min(spriteWidth, 17
            * 8 - FixedMath.toInt(prevX)), clipH = spriteHeight);
      g.drawImage(mapImg, -4, 0, Graphics.LEFT ^ Graphics.TOP);

      // When the old sprite crossed the right map edge at x 136, the cut-off part is restored at
      // the left edge. For example, prevX 130 gives clipW 6 and then 4 columns from x -4.
      if (clipW < spriteWidth) {
         g.setClip(-4, clipY, spriteWidth
               - clipW, spriteHeight);
         g.drawImage(mapImg, -4, 0, Graphics.LEFT ^ Graphics.TOP);
      }

      g.setClip(0, 0, game.screenWidth, game.screenHeight);
   }

   public final void draw(Graphics g) {
      g.setColor(255, 255, 0);

      int clipX = FixedMath.toInt(posX) - 4 - 1;
      int clipY = FixedMath.toInt(posY) + 0 - 1;

      /* Select the right direction */
      int frame = 0;
      // Direction frames are right 1, left 2, up 3, down 4 and none 0. Adding 5 selects the second
      // set of frames.
      switch (direction) {
      case 1: // left
         frame = 2;
         break;
      case 2: // right
         frame = 1;
         break;
      case 3: // up
         frame = 3;
         break;
      case 4: // down
         frame = 4;
         break;
      }

      /* Switch to the second set of frames every 8 ticks. */
      if ((game.frame & 8) == 0)
         frame += 5;

      // Later checks win: dying overrides vibrating, and vibrating overrides blinking.
      if (blinking)
         frame = blinkFrames[blinkTimer / FRAMES_PER_BLINK];
      if (vibrating)
         frame = vibrateFrames[vibrateTimer / FRAMES_PER_BLINK];
      if (dying)
         frame = deathFrames[deathTimer / (FRAMES_PER_STEP - 1)];

      /* Clip to the sprite cell (10x10 frames) */
      g.setClip(clipX, clipY, Math.min(spriteWidth, 17 * 8
            - FixedMath.toInt(posX)), spriteHeight);
      // The sheet is a horizontal strip of 10-pixel frames. Shifting the image left by frame*10
      // places the chosen frame inside the clip.
      g.drawImage(sprite, clipX - frame * spriteWidth, clipY, Graphics.LEFT
            ^ Graphics.TOP);

      /* Clip to the left */

      if ((17 * 8 - FixedMath.toInt(posX)) < spriteWidth) {
         // The part past the right map edge is drawn again at the left, shifted by the 136-pixel
         // map width.
         g.setClip(-4, clipY, spriteWidth
               - (17 * 8 - FixedMath.toInt(posX)), spriteHeight);
         g.drawImage(sprite, clipX - 17 * 8 - frame * spriteWidth, clipY,
               Graphics.LEFT ^ Graphics.TOP);
      }

      g.setClip(0, 0, game.screenWidth, game.screenHeight);
      // Saves the drawn position for the next drawWrapped, which must run before this method in
      // each frame to erase it.
      prevX = posX;
      prevY = posY;
   }

   /**
    * x and y are in fixed point, and loadSprite must have run first. The clip is left on the 10x10
    * box.
    */
   public static final void drawSprite(Graphics g, int frame, int x, int y) {
      g.setClip(FixedMath.toInt(x), FixedMath.toInt(y), 10, 10);
      g.drawImage(sprite, FixedMath.toInt(x) - frame * 10, FixedMath
            .toInt(y), Graphics.LEFT ^ Graphics.TOP);
   }
}
