/*
 * Holds an integer rectangle by its edges and tests overlap.
 */
package Overloaded;

public class Rect {
  public int left = 0;
  public int top = 0;
  public int right = 0;
  public int bottom = 0;

  public Rect() {
  }

  /**
   * Shared edges count as overlap, since each test uses strict comparison.
   */
  public final boolean intersects(Rect r) {
    if (left > r.right) {
      return false;
    }
    if (right < r.left) {
      return false;
    }
    if (top > r.bottom) {
      return false;
    }
    if (bottom < r.top) {
      return false;
    }
    return true;
  }

}
