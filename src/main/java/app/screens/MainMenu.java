/*
 * The main menu: each frame update moves a highlighted cursor over five items, reports a choice or
 * an idle timeout to the caller, and watches for three hidden key sequences, while the draw
 * methods repaint only what changed. attach must run before a session: it clears the key state,
 * restarts the idle countdown and the sliding logo, resets sequence tracking and sets STATE_INTRO.
 * The first drawForeground after attach paints the whole list and switches to STATE_RUN. After
 * that, only the item that lost the cursor and the selected one are redrawn. The shared
 * previousSelected field passes that change from update to drawForeground.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.GameCanvas;
import Overloaded.Scene;

/** The main menu.
 * @see GameCanvas
 */
public class MainMenu implements Scene
{
  // the length of time for screensaver mode
  private final int timerReset = GameCanvas.scaleTime(10);
  // possible outcomes
  public static final int RESULT_TIMEOUT = -1;
  /**
   * Both results are negative, so update can return them next to item indices 0..4 without a
   * clash.
   */
  public static final int RESULT_STAY = -2;
  // layout settings
  private final int menuTop = 40;
  private final int itemSpacing = 15;
  // possible states
  private final int STATE_INTRO = 1;
  private final int STATE_RUN = 2;
  private String menuImagePath = "/text_menu.png";
  // menu items
  private final String[] items =
    { "START", "HIGHSCORES", "ABOUT", "HELP", "QUIT" };
  // possible key sequences
  private final int[][] keySequences =
    {
      { 64, 2, 4, 2, 4, 8, 16 },
      { 64, 8, 16, 16, 16, 4, 2, 8 },
      { 64, 2, 2, 2, 2, 4, 8, 16 }
    };
  // menu items enumeration 
  public static final int ITEM_START = 0;
  public static final int ITEM_HIGHSCORES = 1;
  public static final int ITEM_ABOUT = 2;
  // array storing which key sequences have been matched
  public static boolean[] sequenceMatched;
  // array storing the last sequence key matched
  private int[] sequenceProgress;
  // reference to the parent game
  private GameCanvas game;
  // the background image to use
  private Image backgroundImage;
  // the currently selected menu item
  private int selected;
  // countdown to screensaver mode
  private int timer;
  // the splash logo showing the menu title
  private SplashLogo menuText;
  private Font font;
  // the current state
  private int state;
  // the previous cursor position
  private int previousSelected;

  /** Create the main menu. */
  public MainMenu(GameCanvas game, Image patternImage)
  {
    this.game = game;
    this.backgroundImage = patternImage;
    selected = ITEM_START;
    menuText = new SplashLogo(menuImagePath, game);
    // sequenceMatched is static, so it is created once and shared by every menu; sequenceProgress
    // is an instance field and is always null at this point.
    if (sequenceMatched == null)
      sequenceMatched = new boolean[keySequences.length];
    if (sequenceProgress == null)
      sequenceProgress = new int[keySequences.length];
    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    game.scheduleNextFrame();
  }

  /** Start a fresh session. */
  public final void attach(GameCanvas game)
  {
    game.pressedKeys = 0;
    timer = timerReset;
    menuText.reset();
    // The logo's start x is minus its own width and its end x centres it, both at y 6.
    menuText.setPath(-menuText.getLogoWidth(), 6, (game.screenWidth / 2) - (menuText.getLogoWidth() / 2), 6);
    for (int i = 0; i < keySequences.length; i++)
    {
      sequenceMatched[i] = false;
      sequenceProgress[i] = 0;
    }
    previousSelected = -1;
    state = STATE_INTRO;
  }

  /** Update the screen state. */
  public final int update()
  {
    // keypresses
    if (game.pressedKeys != 0)
      timer = timerReset;
    else
      timer--;
    menuText.update();
    // cursor control
    if ((game.pressedKeys & 8) != 0)
    {
      previousSelected = selected;
      selected--;
    }
    if (selected < 0)
    {
      selected = items.length - 1;
    }
    if ((game.pressedKeys & 0x10) != 0)
    {
      previousSelected = selected;
      selected++;
    }
    if (selected >= items.length)
    {
      selected = 0;
    }
    // Bit 0x20 returns the chosen index at once, so that press skips sequence detection and the
    // timeout check.
    if ((game.pressedKeys & 0x20) != 0)
      return selected;
    // detect key sequences
    if (game.pressedKeys != 0)
    {
      // Each sequence advances on its own and compares the whole pressedKeys value, so two keys at
      // once never match. Any mismatch resets to 0 even if it equals a first element: sequence 0
      // at progress 3 (expecting 2) that receives 64 drops to 0, not 1.
      for (int i = 0; i < keySequences.length; i++)
      {
        if (game.pressedKeys == keySequences[i][sequenceProgress[i]])
        {
          sequenceProgress[i]++;
          if (sequenceProgress[i] == keySequences[i].length)
          {
            sequenceMatched[i] = true;
            sequenceProgress[i] = 0;
            menuText.setSlowPath();
          }
        }
        else
        {
          sequenceProgress[i] = 0;
        }
      }
    }
    // handle screensaver mode
    if (timer <= 0)
      return RESULT_TIMEOUT;
    return RESULT_STAY;
  }

  /** Paint a background image. */
  public final void drawBackground(Graphics g)
  {
    // Only the top 30 rows are restored from the background, then the logo is painted over them.
    g.setClip(0, 0, game.screenWidth, 30);
    g.drawImage(backgroundImage, -4,
                0, Graphics.TOP | Graphics.LEFT);
    menuText.paintWithImage(g, backgroundImage);
  }

  /** Paint the onscreen elements. */
  public final void drawForeground(Graphics g)
  {
    g.setClip(0, 0, game.screenWidth, game.screenHeight);
    // Each item is drawn four times, offset one pixel diagonally in dark grey to form an outline,
    // then in orange on top. Rows fall at y 40, 55, 70, 85 and 100.
    if (state == STATE_INTRO)
    {
      g.drawImage(backgroundImage, -4,
                  0, Graphics.TOP | Graphics.LEFT);
      int dy = menuTop;
      for (int i = 0; i < items.length; i++)
      {
        int px = game.screenWidth / 2;
        g.setColor(64, 64, 64);
        g.drawString(items[i], px + 1, dy + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(items[i], px - 1, dy - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(items[i], px + 1, dy - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(items[i], px - 1, dy + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 200, 0);
        g.drawString(items[i], px, dy, Graphics.TOP | Graphics.HCENTER);
        dy += itemSpacing;
      }
      state = STATE_RUN;
    }
    else
    {
      int dy = menuTop;
      for (int i = 0; i < items.length; i++)
      {
        if (i == previousSelected)
        {
          g.setColor(255, 200, 0);
          g.drawString(items[i], game.screenWidth / 2, dy, Graphics.TOP | Graphics.HCENTER);
          // Clearing it here makes the old item get its plain colour only once.
          previousSelected = -1;
        }
        if (i == selected)
        {
          // Red is (frame << 4) & 0xFF and green is its complement, so frame 3 gives 48 and 207;
          // the colour cycle repeats every 16 frames.
          g.setColor((game.frame << 4) & 0xFF, 0xFF - ((game.frame << 4) & 0xFF), 0);
          g.drawString(items[i], game.screenWidth / 2, dy, Graphics.TOP | Graphics.HCENTER);
        }
        dy += itemSpacing;
      }
      // draw logo
      menuText.paint(g);
    }
  }
}
