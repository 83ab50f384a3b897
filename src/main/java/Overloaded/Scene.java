/*
 * Declares hooks that the game canvas attaches once, then updates and draws each frame.
 */
package Overloaded;

import javax.microedition.lcdui.Graphics;

public interface Scene {
   public void attach(GameCanvas sys);
   public void drawBackground(Graphics g);
   public int update();
   public void drawForeground(Graphics g);
}
