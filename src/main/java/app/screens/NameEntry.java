/*
 * Lets the player set an eight-character name by stepping each slot through space and A to Z, then
 * confirming on a DONE slot. attach copies the static savedName into enteredName and sets
 * STATE_PROMPT. update does nothing until the first drawForeground has painted the prompt and
 * switched to STATE_EDIT. In edit mode, cursor positions 0..7 are letters and 8 is DONE. Held keys
 * step letters with a repeat delay. Pressing bit 0x20 on DONE copies the name back into savedName,
 * and update returns STATE_DONE. Because savedName is static, the last confirmed name becomes the
 * default for the next entry.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.GameCanvas;
import Overloaded.Scene;

public class NameEntry implements Scene
{
  public static final int STATE_EDIT = 1;
  public static final int STATE_PROMPT = 2;
  public static final int STATE_DONE = 3;
  /**
   * Number of update frames between repeated character steps while a key is held.
   */
  private static final int REPEAT_DELAY = 10;
  private static final int PROMPT_Y = 50;
  private static final int EDIT_AREA_Y = 80;
  private static final int DONE_AREA_Y = 110;
  private GameCanvas canvas;
  private static char[] savedName =
  { 'P', 'L', 'A', 'Y', 'E', 'R', ' ', ' ' };
  private String titlePath = "/text_new_highscore.png";
  private Image titleImage;
  private int state;
  public static char[] enteredName;
  private int cursor;
  private int repeatTimer;
  private SplashLogo label;
  private Font font;

  public NameEntry(GameCanvas canvas, Image titleImage)
  {
    this.canvas = canvas;
    this.titleImage = titleImage;
    if (enteredName == null)
      enteredName = new char[savedName.length];
    label = new SplashLogo(titlePath, canvas);
    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
  }

  public final void attach(GameCanvas canvas)
  {
    for (int i = 0; i < savedName.length; i++)
      enteredName[i] = savedName[i];
    label.reset();
    // The label starts just past the right edge (x = screenWidth) and ends centred at y 6.
    label.setPath(canvas.screenWidth, 6, (canvas.screenWidth / 2) - (label.getLogoWidth() / 2), 6);
    cursor = 0;
    repeatTimer = REPEAT_DELAY;
    state = STATE_PROMPT;
  }

  public final int update()
  {
    // Returns STATE_PROMPT until drawForeground has shown the prompt once, so keys are ignored
    // before then.
    if (state != STATE_EDIT)
      return state;
    label.update();
    // move the cursor left
    if ((canvas.pressedKeys & 2) != 0)
    {
      cursor--;
    }
    // Left from slot 0 wraps to the DONE slot (savedName.length); right from DONE wraps back to 0.
    if (cursor < 0)
    {
      cursor = savedName.length;
    }
    // move the cursor right
    if ((canvas.pressedKeys & 4) != 0)
    {
      cursor++;
    }
    if (cursor > savedName.length)
    {
      cursor = 0;
    }
    if (cursor < savedName.length)
    {
      // Held keys come from prevKeys. With neither bit 8 nor 0x10 down, the timer is cleared so a
      // fresh press acts at once. While a key stays held, the timer counts 10 down to 0 and then
      // steps again, so one step happens every 10 frames.
      if ((canvas.prevKeys & 0x18) == 0)
        repeatTimer = 0;
      if (repeatTimer > 0)
        repeatTimer--;
      if (((canvas.prevKeys & 0x10) != 0) && (repeatTimer == 0))
      {
        // Bit 0x10 steps backward through the cycle: 'A' goes to space, space goes to 'Z', and
        // other letters decrement.
        switch (enteredName[cursor])
        {
          case ' ':
            enteredName[cursor] = 'Z';
            break;
          case 'A':
            enteredName[cursor] = ' ';
            break;
          default:
            enteredName[cursor]--;
            break;
        }
        repeatTimer = REPEAT_DELAY;
      }
      if (((canvas.prevKeys & 8) != 0) && (repeatTimer == 0))
      {
        // Bit 8 steps forward: space goes to 'A', 'Z' goes back to space, and other letters
        // increment.
        switch (enteredName[cursor])
        {
          case ' ':
            enteredName[cursor] = 'A';
            break;
          case 'Z':
            enteredName[cursor] = ' ';
            break;
          default:
            enteredName[cursor]++;
            break;
        }
        repeatTimer = REPEAT_DELAY;
      }
    }
    else
    {
      // Only on the DONE slot does bit 0x20 commit the name.
      if ((canvas.pressedKeys & 0x20) != 0)
      {
        for (int i = 0; i < savedName.length; i++)
          savedName[i] = enteredName[i];
        state = STATE_DONE;
      }
    }
    return state;
  }

  public final void drawBackground(Graphics g)
  {
    label.paintWithImage(g, titleImage);
    switch (state)
    {
      case STATE_EDIT:
        // Repaints the two 16-pixel bands behind the letter boxes and the DONE button, so the
        // foreground can redraw them on a clean background.
        g.setClip(0, 70, canvas.screenWidth, 16);
        g.drawImage(titleImage, -4, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 100, canvas.screenWidth, 16);
        g.drawImage(titleImage, -4, 0, Graphics.TOP | Graphics.LEFT);
        break;
    }
  }

  public final void drawForeground(Graphics g)
  {
    switch (state)
    {
      case STATE_EDIT:
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setFont(font);
        {
          int numChars = savedName.length;
          int charWid = 12, charHei = 16, border = 4;
          // The row is 8 boxes of 12 plus 7 gaps of 4, which is 124 pixels, so base starts 62
          // pixels left of the screen centre.
          int base = (canvas.screenWidth / 2) - ((charWid * numChars + (border * (numChars - 1))) / 2);
          int y = 70;
          // draw the name editor
          for (int i = 0; i < numChars; i++)
          {
            // draw a shadow
            g.setColor(64, 64, 64);
            g.drawRect(base + 1, y + 1, charWid, charHei);
            // draw the character
            if (i == cursor)
            {
              // Same 16-frame red/green colour cycle as the menu cursor marks the slot being
              // edited.
              g.setColor(canvas.frame << 4 & 0xFF, 0xFF - (canvas.frame << 4 & 0xFF), 0);
              g.drawRect(base, y, charWid, charHei);
            }
            else
            {
              g.setColor(255, 200, 0);
              g.drawRect(base, y, charWid, charHei);
            }
            g.drawChar(enteredName[i], base + charWid / 2 + 1, y + 4, Graphics.TOP | Graphics.HCENTER);
            // move to the next character
            base += charWid + border;
          }
          y = 100;
          // draw the done button
          int endWidth = font.stringWidth(" DONE ");
          g.setColor(64, 64, 64);
          g.drawRect((canvas.screenWidth / 2) - (endWidth / 2) + 1, y + 1, endWidth, charHei);
          if (cursor == savedName.length)
          {
            g.setColor(canvas.frame << 4 & 0xFF, 0xFF - (canvas.frame << 4 & 0xFF), 0);
            g.drawRect((canvas.screenWidth / 2) - (endWidth / 2), y, endWidth, charHei);
          }
          else
          {
            g.setColor(255, 200, 0);
            g.drawRect((canvas.screenWidth / 2) - (endWidth / 2), y, endWidth, charHei);
          }
          g.drawString(" DONE ", (canvas.screenWidth / 2) + 1, y + 4, Graphics.TOP | Graphics.HCENTER);
          break;
        }
      case STATE_PROMPT:
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.drawImage(titleImage, -4, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        g.setColor(64, 64, 64);
        g.drawString("ENTER YOUR NAME!", (canvas.screenWidth / 2) + 1, 46, Graphics.TOP | Graphics.HCENTER);
        g.drawString("ENTER YOUR NAME!", (canvas.screenWidth / 2) - 1, 44, Graphics.TOP | Graphics.HCENTER);
        g.drawString("ENTER YOUR NAME!", (canvas.screenWidth / 2) + 1, 44, Graphics.TOP | Graphics.HCENTER);
        g.drawString("ENTER YOUR NAME!", (canvas.screenWidth / 2) - 1, 46, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 200, 0);
        g.drawString("ENTER YOUR NAME!", (canvas.screenWidth / 2), 45, Graphics.TOP | Graphics.HCENTER);
        // Painting the prompt is what starts editing: the next update call begins handling keys.
        state = STATE_EDIT;
        break;
    }
    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    // The sliding label is drawn last so it stays on top in both states.
    label.paint(g);
  }

}
