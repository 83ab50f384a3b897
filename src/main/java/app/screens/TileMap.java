package app.screens;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.Point;

/**
 * Keeps a grid of byte tile numbers and renders it through a SpriteSheet into an off-screen image
 * of imageWidth x imageHeight pixels.
 */
public class TileMap
{
  /**
   * Pixel offsets added to image coordinates before they are turned into cells; changing them
   * redraws nothing until renderRegion(sx1, sy1, sx2, sy2) is called.
   */
  public int offsetX, offsetY; // for scrolling (start at 0,0 drawing map)

  private int columns, rows;

  // tileSet image, and map image
  private SpriteSheet tileSet;
  private Image mapImage;
  private Graphics mapGraphics;
  private int imageWidth, imageHeight;

  /**
   * Indexed [row][col]; renderRegion reads each entry as an unsigned tile number.
   */
  public byte[][] cells;

  // should it wrap around at map edges?
  private boolean wrap;

  private void setup(byte[][] newCells, SpriteSheet newTileSet, int newColumns, int newRows, int newImageWidth, int newImageHeight)
  {
    // set up the map class
    cells = newCells;
    columns = newColumns;
    rows = newRows;
    tileSet = newTileSet;

    imageWidth = newImageWidth;
    imageHeight = newImageHeight;

    // Every setup, including reload, starts at offset 0,0 with wrapping off.
    offsetX = 0; offsetY = 0;
    wrap = false;

    // prepare render image if needed, with nothing drawn in it
    if ((mapImage == null)
        || (newImageWidth != mapImage.getWidth())
        || (newImageHeight != mapImage.getHeight()))
    {
      // The image is rebuilt only when the size changes, so after a same-size reload getMapImage
      // and getMapGraphics return the same objects.
      mapImage = Image.createImage(newImageWidth, newImageHeight);
      mapGraphics = mapImage.getGraphics();
    }

    // render tile data onto our map image for current X/Y offset
    renderRegion(0, 0, newImageWidth, newImageHeight);
  }

  /**
   * The file holds one byte per cell, row after row, newColumns bytes per row.
   */
  private byte[][] readCells(String fileName, int newColumns, int newRows)
  {
    // load map data file
    InputStream in = getClass().getResourceAsStream(fileName);

    if (in == null)
      System.out.println("Error finding file "+fileName+"");

    // init new cell data
    byte[][] newCells = new byte[newRows][newColumns];

    // attempt to read map data, one row at a time
    try
    {
      DataInputStream data = new DataInputStream(in);
      for(int i=0;i<newRows;i++)
      {
        data.readFully(newCells[i],0,newColumns);
      }
    }
    catch (IOException e)
    {
      // After a read error, or a file too short, the partly filled array is still returned.
      System.out.println("Error reading map ("+fileName+")");
    }
    finally
    {
      try { in.close(); } catch (IOException e) { }
    }

    return newCells;
  }

  TileMap(String fileName, SpriteSheet newTileSet, int newColumns, int newRows, int newImageWidth, int newImageHeight)
  {
    byte[][] newCells = readCells(fileName, newColumns, newRows);
    setup(newCells, newTileSet, newColumns, newRows, newImageWidth, newImageHeight);
    System.gc();
  }

  /**
   * Reads columns * rows bytes using the current size, tile set and image size.
   */
  public final void reload(String fileName)
  {
    // this method is used to reload a new map reusing
    // an old (previously built) TileMap instance
    // (assuming map size has not changed!)

    if (mapImage == null)
    {
      System.out.println("Error: can't load map if it doesn't exist");
      return;
    }

    byte[][] newCells = readCells(fileName, columns, rows);

    // assume remaining fields (tileSet, etc) have not changed
    setup(newCells, tileSet, columns, rows, imageWidth, imageHeight);
    System.gc();
  }

  /**
   * Nothing is redrawn here; call renderRegion over a region to show the new tiles.
   */
  public final void setTileSet(SpriteSheet newTileSet)
  {
    this.tileSet = newTileSet;
  }

  // access to graphics for drawing on map
  public final Graphics getMapGraphics()
  {
    return mapGraphics;
  }

  // return the Image object containing the rendered map information
  public final Image getMapImage()
  {
    return mapImage;
  }

  // draw entire contents of map at X,Y
  public final void drawMap(Graphics g, int x, int y)
  {
    g.drawImage(mapImage, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // render tile data given portion of map
  public final void renderRegion(int sx1, int sy1, int sx2, int sy2)
  {
    // clip start of render region to [0,size]
    if (sx1 < 0) sx1 = 0;
    if (sy1 < 0) sy1 = 0;

    // clip end of render region to [0,size]
    if (sx2 > imageWidth) sx2 = imageWidth;
    if (sy2 > imageHeight) sy2 = imageHeight;

    // set clip region to render area
    mapGraphics.setClip(sx1, sy1, sx2-sx1, sy2-sy1);

    // loop through region one tile-based row at a time
    for(int y=(sy1-((sy1+offsetY)%tileSet.tileHeight));y<sy2;y+=tileSet.tileHeight)
    {
      // loop through tiles for current row
      int x = sx1-((sx1+offsetX)%tileSet.tileWidth);
      while(x<sx2)
      {
        // get x/y tile index
        int col = (x + offsetX) / tileSet.tileWidth;

        // check wrapping if enabled
        if (wrap)
          col = col % columns;

        // ignore if off tile map area
        else if (col >= columns)
        {
          x+= tileSet.tileWidth;
          continue;
        }

        int row = (y + offsetY) / tileSet.tileHeight;

        // check wrapping if enabled
        if (wrap)
          row = row % rows;

        // ignore if off tile map area
        else if (row >= rows)
        {
          x+= tileSet.tileWidth;
          continue;
        }

        // Masking gives 0..255 instead of a negative byte value.
        int tileNo = cells[row][col] & 0xFF;

        // draw single tile, using current col/row
        // this assumes uniform tile size
        tileSet.drawTile(mapGraphics, x, y, tileNo);

        // next column (tile)
        x+= tileSet.tileWidth;
      }
    }

    // reset clip region to entire map area
    mapGraphics.setClip(0, 0, imageWidth, imageHeight);
  }

  // Find a tile in the tileMap, and set .x .y to the coordinates
  // Must fill a Point object with the x/y values
  // n is the nth instance of the value
  public final void findTile(int tileNo, int n, Point p)
  {
    int found = 0;
    for(int r=0;r<rows;r++)
    {
      // loop through tiles for current row
      int c = 0;
      while(c<columns)
      {
        if ((cells[r][c] & 0xFF) == tileNo)
        {
          found++;
          if (found==n)
          {
            // return x /y coordinates of tile
            p.x = c * tileSet.tileWidth;
            p.y = r * tileSet.tileHeight;
            return;
          }
        }
        // next column (tile)
        c+= 1;
      }
    }
  }

  // Count the number of instances of tileNo in the tileMap
  public final int countTiles(int tileNo)
  {
    int found = 0;    // counter
    for(int r=0;r<rows;r++)
    {
      // loop through tiles for current row
      int c = 0;
      while(c<columns)
      {
        if ((cells[r][c] & 0xFF) == tileNo)
        {
          found++;
        }
        // next column (tile)
        c+= 1;
      }
    }
    return found;
  }


}
