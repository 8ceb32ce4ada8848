/*
 * One fluff blob: a Shape placed by its ObjPosData that fills, in its own colour, a point set
 * shared with its siblings. Each step sets its rotation to the stored base angle plus the parent
 * tip plus pi/16 times the drag factor, so a drag of ±1 tilts it by ±11.25 degrees, then it
 * redraws.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class FluffCapFluff
  extends Shape
{
  PointSet _pointsRef;
  ObjPosData _localPos;
  private int _color;
  double _scl;
  double _baseRote;

  public FluffCapFluff() {}

  public FluffCapFluff(ObjPosData fluffPos, PointSet fluffPoints, int colr)
  {
    if (getClass() == FluffCapFluff.class)
    {
      initializeFluffCapFluff(fluffPos, fluffPoints, colr);
    }
  }

  protected void initializeFluffCapFluff(ObjPosData fluffPos, PointSet fluffPoints, int colr)
  {
    super.initializeShape();
    _localPos = fluffPos;
    _pointsRef = fluffPoints;
    _color = colr;
    fluffPos.orientClip(this);
    _scl = fluffPos.scaleY;
    _baseRote = fluffPos.rote;
  }

  public void step(double parentTip, double dragFactor)
  {
    double baseAng = _baseRote + parentTip;
    setRotation(Globals.radToDegree(baseAng + 3.141592653589793D * dragFactor / 16.0D));
    graphics.clear();
    graphics.beginFill(_color);
    _pointsRef.drawToGraphics(graphics, true, true);
  }
}
