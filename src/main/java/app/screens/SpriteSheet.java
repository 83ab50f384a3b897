/*
 * Loads one image and draws single fixed-size tiles from it, selected by an index.
 */
package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
   private Image image;

   public int tileWidth, tileHeight;

   private int columns, rows;

   private int imageWidth, imageHeight;

   public SpriteSheet(String path, int tileWidth, int tileHeight) {
      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         System.out.println("Unable to load image");
      }

      imageWidth = image.getWidth();
      imageHeight = image.getHeight();

      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;

      columns = image.getWidth() / tileWidth;
      rows = image.getHeight() / tileHeight;
   }

   public final void drawTile(Graphics g, int screenX, int screenY, int index) {
      // Tiles are numbered row by row. With 16 columns of 8-pixel tiles, index 18 sits at (16, 8)
      // in the image.
      int imageX = (index % columns) * tileWidth;
      int imageY = (index / columns) * tileHeight;

      // The clip limits drawing to one tile and stays set after this method returns.
      g.setClip(screenX, screenY, tileWidth, tileHeight);
      g.drawImage(image, screenX - imageX, screenY - imageY, Graphics.LEFT
            ^ Graphics.TOP);
   }
}
