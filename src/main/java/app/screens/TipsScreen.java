/*
 * Shows a timed sequence of two-line hints near the bottom of the screen. reset must run first to
 * rewind before the first page. advance is called every frame, moves to the next page once the
 * current one has run its time, and returns false after the last page. drawBackground erases the
 * text area, and draw paints the current page with an outline. titleLines, bodyLines and
 * stepDurations share one page index, so they must stay the same length.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.GameCanvas;

public class TipsScreen {
   private static final int MAX_PAGES = 8;

   private String[] titleLines =
         { "Welcome to", "Eat all the pills", "Watch out for",
               "Powerpills will make", "Hunt the dogs", "Also watch for",
               "Enjoy the game!!" };

   private String[] bodyLines =
         { "Pills 'n' Thrills!", "in the maze.", "the dogs!",
               "the dogs weak!", "for points.", "bonus items.", "" };

   /**
    * How many ticks each page stays up, passed through GameCanvas.scaleTime.
    */
   private int[] stepDurations =
         { GameCanvas.scaleTime(3), GameCanvas.scaleTime(4),
               GameCanvas.scaleTime(3), GameCanvas.scaleTime(4),
               GameCanvas.scaleTime(4), GameCanvas.scaleTime(4),
               GameCanvas.scaleTime(6) };

   private GameCanvas game;

   private Font font;

   private int page;

   private int pageTimer;

   private int titleX, bodyX;
   private int baseY;

   private String[] lines;

   public TipsScreen(GameCanvas game) {
      this.game = game;

      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);

      lines = new String[4];
   }

   public final void reset() {
      // page -1 shows nothing until the first advance, and pageTimer 0 makes that advance switch
      // at once.
      page = -1;
      pageTimer = 0;

      // The title line sits two font heights above the bottom edge, and the body line is drawn 15
      // pixels below it.
      baseY = game.screenHeight - 2 * font.getHeight();
   }

   public final boolean advance() {
      pageTimer--;

      // A page change also waits for frame bit 0x08 to be set, so a switch can be delayed by up to
      // 8 frames.
      if (pageTimer <= 0 && (game.frame & 0x08) != 0) {
         page++;

         // Once past the last page, page stays out of range, so draw shows nothing.
         if (page >= titleLines.length)
            return false;

         titleX = game.screenWidth / 2
               - font.stringWidth(titleLines[page]) / 2;
         bodyX = game.screenWidth / 2
               - font.stringWidth(bodyLines[page]) / 2;
         pageTimer = stepDurations[page];
      }

      return true;
   }

   public final void drawBackground(Graphics g, Image bg) {
      // The clipped area covers both lines plus the outline and the 15-pixel gap between the
      // lines.
      g.setClip(0, baseY, game.screenWidth, font.getHeight() * 2 + 3 + 15);
      g.drawImage(bg, -4, 0, Graphics.LEFT ^ Graphics.TOP);
   }

   public final void draw(Graphics g) {
      if (page >= titleLines.length || page < 0)
         return;

      g.setFont(font);

      /* Outline */
      g.setColor(0x10, 0x10, 0x10);
      // Four copies offset diagonally by one pixel in near-black form an outline around the text.
      g.drawString(titleLines[page], titleX + 1, baseY + 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(bodyLines[page], bodyX + 1, baseY + 15 + 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(titleLines[page], titleX - 1, baseY - 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(bodyLines[page], bodyX - 1, baseY + 15 - 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(titleLines[page], titleX + 1, baseY - 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(bodyLines[page], bodyX + 1, baseY + 15 - 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(titleLines[page], titleX - 1, baseY + 1, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(bodyLines[page], bodyX - 1, baseY + 15 + 1, Graphics.LEFT
            ^ Graphics.TOP);

      g.setColor(255, 200, 0);
      g.drawString(titleLines[page], titleX, baseY, Graphics.LEFT
            ^ Graphics.TOP);
      g.drawString(bodyLines[page], bodyX, baseY + 15, Graphics.LEFT
            ^ Graphics.TOP);
   }
}
