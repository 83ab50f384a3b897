/*
 * Pins FixedMath's 16.16 arithmetic and its table angles. ONE is 1.0, or 65536, and a full turn is
 * 256 angle steps, so 64 is a quarter turn and cos(a) equals sin(a + 64).
 */
package Overloaded;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
  @Test
  public void mulAndDivKeepSixteenFractionBitsWithoutOverflow() {
    // 98304 is 1.5 and 131072 is 2.0, so the product is 3.0, which is 196608.
    assertEquals(196608, FixedMath.mul(98304, 131072));
    assertEquals(-98304, FixedMath.mul(-FixedMath.ONE, 98304));
    // The raw operands are 150·65536 and 200·65536, and their product overflows an int. This
    // passes only if mul widens before shifting back.
    assertEquals(FixedMath.toFixed(30000), FixedMath.mul(FixedMath.toFixed(150), FixedMath.toFixed(200)));
    assertEquals(98304, FixedMath.div(196608, 131072));
    // One third truncates to 21845, since 65536 / 3 is 21845.33.
    assertEquals(21845, FixedMath.div(FixedMath.ONE, FixedMath.toFixed(3)));
    assertEquals(FixedMath.toFixed(-2), FixedMath.div(FixedMath.toFixed(30000), FixedMath.toFixed(-15000)));
    // A raw -1 is just under zero, so toInt rounds down to -1 rather than toward zero.
    assertEquals(-1, FixedMath.toInt(-1));
  }

  @Test(expected = ArithmeticException.class)
  public void divByZeroThrows() {
    FixedMath.div(FixedMath.ONE, 0);
  }

  @Test
  public void sinAndCosWrapAnyAngleIntoOneTurn() {
    assertEquals(0, FixedMath.sin(0));
    assertEquals(FixedMath.ONE, FixedMath.sin(64));
    assertEquals(-FixedMath.ONE, FixedMath.sin(-64));
    assertEquals(FixedMath.sin(192), FixedMath.sin(-64));
    assertEquals(FixedMath.sin(5), FixedMath.sin(256 + 5));
    assertEquals(FixedMath.ONE, FixedMath.cos(0));
    assertEquals(-FixedMath.ONE, FixedMath.cos(128));
    // 255 is one step short of a full turn, so cos is just under ONE.
    assertEquals(65516, FixedMath.cos(255));
    assertEquals(FixedMath.sin(70), FixedMath.cos(6));
  }
}
