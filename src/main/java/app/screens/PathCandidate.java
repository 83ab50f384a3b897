/*
 * Plain data holder whose public fields callers fill and compare.
 */
package app.screens;

/** A dog's way out of a cell: its direction, its end's distance to a target, and its weight. */
class PathCandidate
{
  public int weight;
  public int direction;
  public int distance;
}
