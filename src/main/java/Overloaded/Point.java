/*
 * Holds a mutable integer x, y pair, both starting at zero.
 */
package Overloaded;

public class Point {
  public int x = 0;
  public int y = 0;

  public Point() {
  }
}
