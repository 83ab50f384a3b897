/*
 * Checks that Rect.intersects treats edges as inclusive. Rectangles whose sides share a coordinate
 * overlap on any of the four sides, and one inside another overlaps. A one-pixel gap does not
 * overlap.
 */
package Overloaded;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {
  private static Rect rect(int left, int top, int right, int bottom) {
    Rect r = new Rect();
    r.left = left;
    r.top = top;
    r.right = right;
    r.bottom = bottom;
    return r;
  }

  @Test
  public void rectanglesSharingAnEdgeIntersectAndOnePixelApartDoNot() {
    Rect r = rect(10, 10, 20, 20);
    // Right edge 20 meets left edge 20, which counts as touching.
    assertTrue(r.intersects(rect(20, 10, 30, 20)));
    assertTrue(r.intersects(rect(0, 10, 10, 20)));
    assertTrue(r.intersects(rect(10, 20, 20, 30)));
    assertTrue(r.intersects(rect(10, 0, 20, 10)));
    assertTrue(r.intersects(rect(12, 12, 14, 14)));
    assertFalse(r.intersects(rect(21, 10, 30, 20)));
    assertFalse(r.intersects(rect(0, 10, 9, 20)));
    assertFalse(r.intersects(rect(10, 21, 20, 30)));
    assertFalse(r.intersects(rect(10, 0, 20, 9)));
  }
}
