/*
 * Shows a scrolling credits page as a Scene. attach picks the set of lines and rewinds the scroll.
 * update moves the scroll on and reports when it has run out or a key was pressed. The first
 * drawForeground after attach paints the whole background once. Later frames only erase and redraw
 * the band between y 40 and 120, with the SplashLogo title painted on top. The result codes are
 * negative, so a return of 0 means keep running.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.GameCanvas;
import Overloaded.Scene;

public class AboutScreen implements Scene {
   public static final int RESULT_TIMEOUT = -1;
   public static final int RESULT_KEY_PRESSED = -2;

   /**
    * Top of the text band. The band's height is twice this value, so text shows between y 40 and
    * 120, and update adds twice this value to the scroll length.
    */
   private final int clipTop = 40;
   /* Scroll starts off screen (y=120) */
   private final int textStartY = 120;

   private final int lineHeight = 12;

   private final int stateBackground = 1;
   private final int stateText = 2;

   private GameCanvas game;

   private String titlePath = "/text_about.png";

   private Image background;
   private SplashLogo textDrawer;
   private int scrollY;
   private Font font;
   private String[] lines;
   private int state;

   /**
    * Lines starting with '~' are drawn in red without the marker. Empty strings leave a blank gap
    * of lineHeight pixels.
    */
   private final String[] creditsLines =
         { "Pills 'n' Thrills", "(c) 2002 Bytegrove", "Tinlamp Holdings", "",
               "Bytegrove imagines,", "develops distributes and",
               "publishes games", "and entertainment", "content for connected",
               "mobile devices.", "", "Currently Bytegrove",
               "has an extensive list", "of J2ME games,",
               "which we distribute and", "publish, together with",
               "networkcarriers, portals", "and retail chains.", "",
               "Bytegrove is located", "in Amsterdam,", "the Netherlands.", "",
               "To contact Bytegrove", "please send an e-mail to",
               "~info@bytegrove.example", "",
               "For more information and", "the latest games and",
               "entertainment content,", "please visit our website",
               "~www.bytegrove.example" };

   static final String[] staffLines =
         { "Game programming:", "Tom Veldman", "~tom.veldman", "~@",
               "~bytegrove.example", "", "Graphics design:", "Anna Kramer",
               "~anna.kramer", "~@", "~bytegrove.example" };

   public AboutScreen(GameCanvas game, Image bg) {
      this.game = game;
      background = bg;

      textDrawer = new SplashLogo(titlePath, game);
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
   }

   public final void attach(GameCanvas game) {
      textDrawer.reset();
      // setPath gets the right screen edge and the x that centres the logo horizontally, both with
      // y 6.
      textDrawer.setPath(game.screenWidth, 6, game.screenWidth / 2
            - textDrawer.getLogoWidth() / 2, 6);

      scrollY = 0;

      /* Set appropriate lines */
      state = stateBackground;

      // The credits are the default. They are replaced by the staff lines only when
      // MainMenu.sequenceMatched[1] is set.
      lines = creditsLines;

      if (MainMenu.sequenceMatched[1])
            lines = staffLines;
   }

   public final int update() {
      textDrawer.update();

      // Scrolls one pixel on every second frame.
      if ((game.frame & 0x01) == 0)
         scrollY++;

      // The scroll length is the height of all lines plus 80 pixels. The 32 credit lines give
      // 32*12+80 = 464, which is passed after about 930 frames.
      int maxScrollY = lines.length * lineHeight + clipTop * 2;

      // The timeout is checked before the key, so when both happen on the same frame the result is
      // RESULT_TIMEOUT.
      if (scrollY > maxScrollY)
         return RESULT_TIMEOUT;

      if ((game.pressedKeys & 0x20) != 0)
         return RESULT_KEY_PRESSED;

      return 0;
   }

   public final void drawBackground(Graphics g) {
      textDrawer.paintWithImage(g, background);

      // Erases the scrolled text by redrawing the background inside the band. The -4 x offset
      // matches every other background draw.
      g.setClip(0, clipTop, game.screenWidth, clipTop * 2);
      g.drawImage(background, -4, 0, Graphics.LEFT ^ Graphics.TOP);
   }

   public final void drawForeground(Graphics g) {
      // The first frame after attach paints the full screen once and then switches to text mode.
      if (state == stateBackground) {
         g.setClip(0, 0, game.screenWidth, game.screenHeight);
         g.drawImage(background, -4, 0, Graphics.LEFT ^ Graphics.TOP);

         state = stateText;
      } else {
         g.setClip(0, clipTop, game.screenWidth, clipTop * 2);
         g.setFont(font);

         // The first line starts at y 120 and moves up by scrollY. Each following line sits 12
         // pixels lower.
         int drawY = textStartY - scrollY;

         for (int i = 0; i < lines.length; i++) {
            // Lines outside 25..120 are skipped, and the clip also hides anything above y 40.
            if (drawY >= 25 && drawY <= textStartY) {
               if (lines[i].length() != 0 && lines[i].charAt(0) == '~') {
                  // A dark grey copy offset by (1, 2) is drawn under the coloured text as a
                  // shadow.
                  g.setColor(0x40, 0x40, 0x40);
                  g.drawString(lines[i].substring(1, lines[i].length()),
                        game.screenWidth / 2 + 1, drawY + 2, Graphics.HCENTER
                              | Graphics.TOP);
                  g.setColor(0xff, 0x00, 0x00);

                  g.drawString(lines[i].substring(1, lines[i].length()),
                        game.screenWidth / 2, drawY, Graphics.HCENTER
                              | Graphics.TOP);
               } else {
                  g.setColor(0x40, 0x40, 0x40);
                  g.drawString(lines[i], game.screenWidth / 2 + 1, drawY + 2,
                        Graphics.HCENTER | Graphics.TOP);
                  g.setColor(0xff, 0xcc, 0x00);
                  g.drawString(lines[i], game.screenWidth / 2, drawY,
                        Graphics.HCENTER | Graphics.TOP);
               }
            }

            drawY += lineHeight;
         }

         // The clip is reset before the logo is painted, because the logo lies outside the text
         // band.
         g.setClip(0, 0, game.screenWidth, game.screenHeight);

         textDrawer.paint(g);
      }
   }
}
