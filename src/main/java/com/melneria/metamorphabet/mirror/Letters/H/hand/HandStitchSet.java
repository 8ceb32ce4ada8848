/*
 * Places small dots evenly along a stitch path and moves them with the palm. The dot count is
 * fixed at construction from the path length and spacing. onBezierUpdate resamples the local dot
 * positions from a new path. updatePos, only while active, rotates each stored point by the palm
 * rotation and adds the palm position.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class HandStitchSet extends Sprite {

  private int _numDots;

  private CustomArray<DisplayObject> _dots;
  private PointArray _stitchPosArr;

  private boolean _isActive;

  public HandStitchSet() {}
  public HandStitchSet(BezierPath stitchPath, int colr, double ptFrequency) {
    // Initializes only for an exact HandStitchSet; a subclass instance must call
    // initializeHandStitchSet itself.
    if (getClass() == HandStitchSet.class) {
      HandStitchSet.this.initializeHandStitchSet(stitchPath, colr, ptFrequency);
    }
  }
  protected void initializeHandStitchSet(BezierPath stitchPath, int colr, double ptFrequency) {
    super.initializeSprite();
    stitchPath.initNormalize();

    // For a path length of 95 and spacing 10 this gives ceil(9.5) = 10 dots; later path updates
    // keep this count whatever their length.
    _numDots = Globals.ceil(stitchPath.totalDist / ptFrequency);

    _stitchPosArr = new PointArray();


    _dots = new CustomArray<DisplayObject>();
    double dotR = 2.0;
    for (int n = 0; n < _numDots; n ++) {
      Shape dot = Globals.makeCircle(dotR, colr);
      addChild(dot);
      _dots.push(dot);
    }

    onBezierUpdate(stitchPath);
  }

  public void setActive (boolean boo) {
    _isActive = boo;
    // Inactive sets are hidden and also skip updatePos.
    setVisible(boo);
  }

  public void updatePos (CGPoint palmPos, double palmRote) {
    if (_isActive) {
      for (int n = 0; n < _numDots; n ++) {
        DisplayObject dot = _dots.get(n);
        CGPoint pos = _stitchPosArr.get(n);
        pos = Point2d.add(Point2d.rotate(pos, palmRote), palmPos);
        dot.setX(pos.x);
        dot.setY(pos.y);
      }
    }
  }

  public void onBezierUpdate (BezierPath bez) {
    bez.initNormalize();
    for (int n = 0; n < _numDots; n ++) {
      // Samples the centre of each equal share, e.g. 0.05, 0.15 up to 0.95 for 10 dots, so no dot
      // sits on either end.
      double frac = (n + 0.5) / _numDots;
      _stitchPosArr.set(n, bez.getNormalizedPointAtFrac(frac));
    }
  }


}
