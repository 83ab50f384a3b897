package app.screens;

/** Three integer values. */
class PathCandidate
{
  public int weight;
  public int direction;
  public int distance;

  /**
   * The owner argument is accepted but not stored.
   */
  PathCandidate(DogSprite owner) {}
}
