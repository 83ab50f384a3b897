package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.FixedMath;
import Overloaded.GameCanvas;
import Overloaded.Rect;

/** A fruit that appears, wanders around the map and disappears again. */
public class Fruit
{
  // size of the drawn fruit graphic
  private final int clipSize = 10;
  private final int fruitSize = 10; // fixed
  // coordinates of the columns in the graphics strip
  private static final int[] appearColumns =
    { 0, 1, 2, 3, 4, -1 };
  /**
   * Each strip column is shown for 8 updates, so a 6-entry sequence lasts 48 updates.
   */
  private static final int FRAMES_PER_COLUMN = 8;
  private static final int[] disappearColumns =
    { 4, 3, 2, 1, 0, -1 };
  private static final int TILE_SIZE = 8;
  /**
   * Types with a higher number move for less time: moveTimer = LIFETIME - scaleTime(fruitType).
   */
  private static final int LIFETIME = GameCanvas.scaleTime(10);
  // 0.4 in fixed point
  private static final int STEP_SIZE = 26214;
  // possible states for the fruit
  private static final int STATE_WAIT = 1;
  private static final int STATE_MOVE = 2;
  private static final int STATE_HIDDEN = 3;
  private static final int STATE_IDLE = 4;
  private static final int STATE_APPEAR = 5;
  private static final int STATE_DISAPPEAR = 6;
  // possible directions of movement
  public static final int DIR_LEFT = 1;
  public static final int DIR_RIGHT = 2;
  public static final int DIR_UP = 3;
  public static final int DIR_DOWN = 4;
  // reference to the parent game
  private GameCanvas game;
  // sprite for collisions
  private static Rect hitBox;
  // the fruit graphics
  private Image fruitImage;
  private Image appearImage;
  // the location of the fruit, last location
  private int posX;
  private int posY;
  private int lastX;
  private int lastY;
  // state of the fruit
  private int state;
  // desired direction of movement
  private int direction;
  // possible exit routes to take, when reaching an intersection
  private int[] candidates;
  // have reached an intersection
  private boolean atCell;
  // counter before appearing
  private int waitTimer;
  // counter before vanishing
  private int moveTimer;
  // counter for animating the appearance sequence
  private int appearFrame;
  // counter for animating the disappearance sequence
  private int disappearFrame;
  // the type of the fruit
  public int fruitType;

  /** Create a new fruit instance. */
  public Fruit(GameCanvas game)
  {
    this.game = game;
    if (candidates == null)
      candidates = new int[4];
    if (hitBox == null)
      hitBox = new Rect();
    try
    {
      fruitImage = Image.createImage("/fruit.png");
      appearImage = Image.createImage("/fruitappear.png");
    }
    catch (java.io.IOException ioe)
    {
      System.out.println("Unable to load fruit graphics");
    }
  }

  /** Spawns the fruit at the specified location, with an appearance
      after a random delay. */
  public final void spawn(int x, int y, int level)
  {
    state = STATE_WAIT;
    // Waits scaleTime(15) to scaleTime(24) before the appear animation.
    waitTimer = GameCanvas.scaleTime(15 + Math.abs(game.nextRandom()) % 10);
    posX = x;
    posY = y;
    // With level 0 only type 0 is possible; from 3 upward, types 0..3.
    fruitType = Math.abs(game.nextRandom()) % Math.min(4, level + 1);
    moveTimer = LIFETIME - GameCanvas.scaleTime(fruitType);
    atCell = false;
    // No direction yet, so no route is excluded at the first cell choice.
    direction = 0;
  }

  /** Check if the fruit collides with the player. */
  public final boolean collidesWith(Rect rhs)
  {
    if (state != STATE_MOVE)
      return false;
    // Box inset 1 to 6 px from the position, in fixed point.
    hitBox.left = posX + FixedMath.toFixed(1);
    hitBox.top = posY + FixedMath.toFixed(1);
    hitBox.right = posX + FixedMath.toFixed(6);
    hitBox.bottom = posY + FixedMath.toFixed(6);
    return rhs.intersects(hitBox);
  }

  /** Collect the fruit, making it disappear. */
  public final void collect()
  {
    // IDLE stops movement; the next eraseImage removes the graphic and turns IDLE into HIDDEN.
    state = STATE_IDLE;
  }

  /** Check if a specific cells is walkable for the fruit. */
  private boolean isPassable(byte[][] map, int cellX, int cellY)
  {
    // wrap around when at the edge
    if (cellX < 0) cellX = 16;
    else if (cellX > 16) cellX = 0;
    if (cellY < 0) cellY = 15;
    else if (cellY > 15) cellY = 0;
    return ((map[cellY][cellX] == 16) || (map[cellY][cellX] == 15)
            || (map[cellY][cellX] == 19));
  }

  /** Record available paths into a list. */
  private int collectCandidates(byte[][] map)
  {
    // The shift by 3 divides by TILE_SIZE.
    int cellX = FixedMath.toInt(posX) >> 3;
    int cellY = FixedMath.toInt(posY) >> 3;
    int count = 0;
    // The reverse of the current direction is left out, so the fruit only turns back at a dead
    // end.
    if (isPassable(map, cellX - 1, cellY) && direction != DIR_RIGHT)
      candidates[count++] = DIR_LEFT;
    if (isPassable(map, cellX + 1, cellY) && direction != DIR_LEFT)
      candidates[count++] = DIR_RIGHT;
    if (isPassable(map, cellX, cellY - 1) && direction != DIR_DOWN)
      candidates[count++] = DIR_UP;
    if (isPassable(map, cellX, cellY + 1) && direction != DIR_UP)
      candidates[count++] = DIR_DOWN;
    if (count == 0)
    {
      // if no way forward, then pick a backward route
      switch (direction)
      {
        case DIR_LEFT:
          candidates[count++] = DIR_RIGHT;
          break;
        case DIR_RIGHT:
          candidates[count++] = DIR_LEFT;
          break;
        case DIR_UP:
          candidates[count++] = DIR_DOWN;
          break;
        case DIR_DOWN:
          candidates[count++] = DIR_UP;
          break;
      }
    }
    return count;
  }

  /** Pick a random direction to take at a fork in the road. */
  private void chooseDirection(byte[][] map)
  {
    // Needs at least one candidate. A fruit with no direction must stand next to a walkable cell.
    int candCount = collectCandidates(map);
    int dirIndex = Math.abs(game.nextRandom()) % candCount; // random number 0-candCount
    direction = candidates[dirIndex];
  }

  /** Detect when the fruit is entering a new cell. */
  private void checkCellEntry(byte[][] map)
  {
    boolean newCell = false;
    // With 0.4 px steps the whole-pixel position can stay on a cell boundary for several updates;
    // atCell makes the direction change happen once per arrival.
    if (((FixedMath.toInt(posX) & (TILE_SIZE - 1)) == 0) && ((FixedMath.toInt(posY) & (TILE_SIZE - 1)) == 0))
    {
      if (!atCell)
      {
        atCell = true;
        newCell = true;
      }
    }
    else
    {
      atCell = false;
    }
    if (newCell)
    {
      chooseDirection(map);
    }
  }

  /** Animate the fruit. */
  public final void update(byte[][] map, int playerX, int playerY)
  {
    // size of the play area, wrapped around at its edges
    int xWrapSize = FixedMath.toFixed(136);
    int yWrapSize = FixedMath.toFixed(128);
    switch (state)
    {
      case STATE_WAIT:
        waitTimer--;
        if (waitTimer <= 0)
        {
          appearFrame = 0;
          state = STATE_APPEAR;
        }
        break;
      case STATE_MOVE:
        checkCellEntry(map);
        switch (direction)
        {
          case DIR_LEFT:
            posX -= STEP_SIZE;
            break;
          case DIR_RIGHT:
            posX += STEP_SIZE;
            break;
          case DIR_UP:
            posY -= STEP_SIZE;
            break;
          case DIR_DOWN:
            posY += STEP_SIZE;
            break;
        }
        moveTimer--;
        if (moveTimer <= 0)
        {
          disappearFrame = 0;
          state = STATE_DISAPPEAR;
        }
        break;
      case STATE_APPEAR:
        appearFrame++;
        if (appearFrame >= appearColumns.length * FRAMES_PER_COLUMN)
        {
          state = STATE_MOVE;
        }
        break;
      case STATE_DISAPPEAR:
        disappearFrame++;
        if (disappearFrame >= disappearColumns.length * FRAMES_PER_COLUMN)
        {
          state = STATE_IDLE;
        }
        break;
    }
    // A single add or subtract is enough because one step is far smaller than the play area.
    if (posX < 0)
      posX += xWrapSize;
    else if (posX >= xWrapSize)
      posX -= xWrapSize;
    if (posY < 0)
      posY += yWrapSize;
    else if (posY >= yWrapSize)
      posY -= yWrapSize;
  }

  /** Erase the fruit using the specified background image. */
  public final void eraseImage(Graphics g, Image background)
  {
    if ((state != STATE_WAIT) && (state != STATE_HIDDEN))
    {
      // Same rectangle that draw used, taken from the last drawn position.
      int x = FixedMath.toInt(lastX) - 4 - 1;
      int y = FixedMath.toInt(lastY) - 1;
      // space left before the right edge of the play area
      int clipWidth = 136 - FixedMath.toInt(lastX);
      // Near the right edge the area is split. At x 130, clipWidth is 6, so 6 px are restored on
      // the right and the other 4 px at x -4.
      if (clipWidth < clipSize)
      {
        g.setClip(x, y, clipWidth, clipSize);
        g.drawImage(background, -4, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(-4, y, clipSize - clipWidth, clipSize);
        g.drawImage(background, -4, 0, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setClip(x, y, Math.min(clipSize, clipWidth), clipSize);
        g.drawImage(background, -4, 0, Graphics.TOP | Graphics.LEFT);
      }
      // Only once the last image is erased does the fruit stop being handled.
      if (state == STATE_IDLE)
        state = STATE_HIDDEN;
      g.setClip(0, 0, game.screenWidth, game.screenHeight);
    }
  }

  /** Draw the fruit. */
  public final void draw(Graphics g)
  {
    if ((state != STATE_WAIT) && (state != STATE_HIDDEN))
    {
      int x = FixedMath.toInt(posX) - 4 - 1;
      int y = FixedMath.toInt(posY) - 1;
      int imageOffset;
      Image image;
      switch (state)
      {
        case STATE_APPEAR:
          imageOffset = appearColumns[appearFrame / FRAMES_PER_COLUMN] * clipSize;
          image = appearImage;
          break;
        case STATE_DISAPPEAR:
          imageOffset = disappearColumns[disappearFrame / FRAMES_PER_COLUMN] * clipSize;
          image = appearImage;
          break;
        default:
          imageOffset = fruitType * clipSize;
          image = fruitImage;
          break;
      }
      // space left before the right edge of the play area
      int clipWidth = 136 - FixedMath.toInt(posX);
      if (clipWidth < clipSize)
      {
        g.setClip(x, y, clipWidth, clipSize);
        g.drawImage(image, x - imageOffset, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(-4, y, clipSize - clipWidth, clipSize);
        // The second part is shifted left by 136 so the piece cut off on the right shows up on the
        // left.
        g.drawImage(image, x - 136 - imageOffset, y, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setClip(x, y, Math.min(clipSize, clipWidth), clipSize);
        g.drawImage(image, x - imageOffset, y, Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, game.screenWidth, game.screenHeight);
      // eraseImage later restores the area at this position.
      lastX = posX;
      lastY = posY;
    }
  }

}
