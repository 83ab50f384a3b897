package app.screens;

/** Three integer values. */
class IntTriple
{
  public int first;
  public int second;
  public int third;

  /**
   * The owner argument is accepted but not stored.
   */
  IntTriple(TripleOwner owner) {}
}
