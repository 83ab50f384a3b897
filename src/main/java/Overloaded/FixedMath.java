package Overloaded;

/**
 * Signed 16.16 fixed-point helpers. ONE is 65536, so 1.5 is 98304 and toInt rounds toward negative
 * infinity.
 */
public class FixedMath {
  /** Number of bits after the decimal point */
  public static final int SHIFT = 16;

  /** The number one in fixed math. */
  public static final int ONE = (1 << SHIFT);

  /** The mask used to isolate the fractional part. */
  public static final int FRAC_MASK = (1 << SHIFT) - 1;

  /** The mask used to isolate the integer part. */
  public static final int INT_MASK = ~FRAC_MASK;

  /** Converts a fixed-point value to an integer, rounding down. */
  public static final int toInt(int i) { return i >> SHIFT; }

  /** Converts an integer to a fixed-point value. */
  public static final int toFixed(int i) { return i << SHIFT; }

  /** Multiplies two fixed-point values. */
  public static final int mul(int v1, int v2) {
    // The product is widened to long, so the 32.32 intermediate cannot overflow before the shift
    // back. For example, mul(98304, 131072) is 196608, that is 1.5 * 2 = 3.
    return (int)(((long)v1 * (long)v2) >> SHIFT);
  }

  /** Divides two fixed-point values. */
  public static final int div(int v1, int v2) {
    // Shifting left twice and right once leaves one net shift of precision. For example,
    // div(196608, 131072) is 98304, that is 3 / 2 = 1.5. A zero v2 throws ArithmeticException.
    return (int)((((long)v1 << SHIFT) << SHIFT) / v2 >> SHIFT);
  }

  /**
   * The trig tables.
   * The values are signed 16.16 fixed point values for angles 0 - 255,
   * with 64 extra entries so the cosine lookup can reuse the table.
   */
  private static final int[] SIN_TABLE = {
        0,  1608,  3215,  4821,  6423,  8022,  9616, 11204,
    12785, 14359, 15923, 17479, 19024, 20557, 22078, 23586,
    25079, 26557, 28020, 29465, 30893, 32302, 33692, 35061,
    36409, 37736, 39039, 40319, 41575, 42806, 44011, 45189,
    46340, 47464, 48558, 49624, 50659, 51665, 52639, 53581,
    54491, 55368, 56212, 57022, 57797, 58538, 59243, 59913,
    60547, 61144, 61705, 62228, 62714, 63162, 63571, 63943,
    64276, 64571, 64826, 65043, 65220, 65358, 65457, 65516,
    65536, 65516, 65457, 65358, 65220, 65043, 64826, 64571,
    64276, 63943, 63571, 63162, 62714, 62228, 61705, 61144,
    60547, 59913, 59243, 58538, 57797, 57022, 56212, 55368,
    54491, 53581, 52639, 51665, 50659, 49624, 48558, 47464,
    46340, 45189, 44011, 42806, 41575, 40319, 39039, 37736,
    36409, 35061, 33692, 32302, 30893, 29465, 28020, 26557,
    25079, 23586, 22078, 20557, 19024, 17479, 15923, 14359,
    12785, 11204,  9616,  8022,  6423,  4821,  3215,  1608,
    0, -1608, -3215, -4821, -6423, -8022, -9616, -11204,
    -12785, -14359, -15923, -17479, -19024, -20557, -22078,
    -23586, -25079, -26557, -28020, -29465, -30893, -32302,
    -33692, -35061, -36409, -37736, -39039, -40319, -41575,
    -42806, -44011, -45189, -46340, -47464, -48558, -49624,
    -50659, -51665, -52639, -53581, -54491, -55368, -56212,
    -57022, -57797, -58538, -59243, -59913, -60547, -61144,
    -61705, -62228, -62714, -63162, -63571, -63943, -64276,
    -64571, -64826, -65043, -65220, -65358, -65457, -65516,
    -65536, -65516, -65457, -65358, -65220, -65043, -64826,
    -64571, -64276, -63943, -63571, -63162, -62714, -62228,
    -61705, -61144, -60547, -59913, -59243, -58538, -57797,
    -57022, -56212, -55368, -54491, -53581, -52639, -51665,
    -50659, -49624, -48558, -47464, -46340, -45189, -44011,
    -42806, -41575, -40319, -39039, -37736, -36409, -35061,
    -33692, -32302, -30893, -29465, -28020, -26557, -25079,
    -23586, -22078, -20557, -19024, -17479, -15923, -14359,
    -12785, -11204,  -9616,  -8022,  -6423,  -4821,  -3215,
    -1608,      0,  1608,  3215,  4821,  6423,  8022,  9616,
    11204, 12785, 14359, 15923, 17479, 19024, 20557, 22078,
    23586, 25079, 26557, 28020, 29465, 30893, 32302, 33692,
    35061, 36409, 37736, 39039, 40319, 41575, 42806, 44011,
    45189, 46340, 47464, 48558, 49624, 50659, 51665, 52639,
    53581, 54491, 55368, 56212, 57022, 57797, 58538, 59243,
    59913, 60547, 61144, 61705, 62228, 62714, 63162, 63571,
    63943, 64276, 64571, 64826, 65043, 65220, 65358, 65457,
    65516
  };

  /**
   * Angles are in 256ths of a turn, and the mask wraps any int, negatives included, into 0..255.
   * So sin(64) is 65536 (1.0) and sin(-64) equals sin(192).
   */
  public static final int sin(int angle) { return SIN_TABLE[angle & 0xFF]; }
  /**
   * Cosine reads a quarter turn ahead in the same table, so the index can reach 319. For example,
   * cos(0) is SIN_TABLE[64], which is 65536.
   */
  public static final int cos(int angle) { return SIN_TABLE[((angle & 0xFF) + 64)]; }
}
