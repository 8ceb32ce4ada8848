/*
 * Holds one sampled interval of a Bezier chain, its start distance along the chain and its length,
 * which BezierChain fills and searches to map distance to fraction.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

public class BezierChainMarker
{

  public double startDist, length;

  public BezierChainMarker ( )
  {
  }

  public BezierChainMarker (double dist, double lngth)
  {
    if (this.getClass() == BezierChainMarker.class)
    {
      this.initializeBezierChainMarker(dist, lngth);
    }
  }

  protected void initializeBezierChainMarker (double distA, double lngth)
  {
    this.startDist = distA;
    this.length = lngth;
  }

}
