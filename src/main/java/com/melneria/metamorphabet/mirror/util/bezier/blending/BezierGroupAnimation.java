/*
 * Blends a labelled set of Bezier groups over time and draws each resulting path as its own render
 * object inside this depth container. Initialization builds a BezierGroupSequence from the group
 * array, then wraps each of its labelled paths in a BezierPathRender that is both stored by label
 * in a hash and added as a part. setProg forwards progress to the sequence, which reshapes those
 * same path objects, and updateRender asks every render object to update. The colour, depth and
 * point-density setters find renders by the same path labels.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathRender;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BezierGroupAnimation extends DepthContainer {
	
	private BezierGroupSequence _groupSequence;
  private TypedHash<BezierPathRender> _shapeHash;
  
	public BezierGroupAnimation() {}
	public BezierGroupAnimation(CustomArray groupArr) {
		// The class check means only a direct instance initializes here; a subclass must call
		// initializeBezierGroupAnimation itself, after its own setup.
		if (getClass() == BezierGroupAnimation.class) {
			initializeBezierGroupAnimation(groupArr);
		}
	}
	/**
	 * Every other method dereferences the hash or sequence, so this must run before any of them is
	 * called.
	 */
	protected void initializeBezierGroupAnimation(CustomArray groupArr) {
		super.initializeDepthContainer();
    
    _shapeHash = new TypedHash <BezierPathRender>();
		_groupSequence = new BezierGroupSequence(groupArr);
    
    CustomArray <String>pathNames = _groupSequence.getPathLabels();
    int pathCount = pathNames.getLength();
    for (int i = 0; i < pathCount; i++) {
      String name = pathNames.get(i);
      BezierPath subPath = _groupSequence.getPath(name);
      BezierPathRender shape = new BezierPathRender(subPath);
      // Storing by label lets the setters below address a piece by its path label, and addPart
      // makes the same object a drawable part of this container.
      _shapeHash.addObject(name, shape);
      addPart(shape);
    }

    
	}

	public void scaleContents(double scl) {
    _groupSequence.scalePoints(scl);
  }
  public void setDefaultPointsPerSegment(int val) {
    int shapeCount = _shapeHash.getLength();
    for (int i = 0; i < shapeCount; i++) {
      BezierPathRender shape = _shapeHash.get(i);
      shape.pointsPerSegment = val;
    }
  }
  public void setPointsPerSegment(String pieceName, int val) {
    getShape(pieceName).pointsPerSegment = val;
  }
  public void setPieceColor(String pieceName, int colr) {
    getShape(pieceName).setColor(colr);
  }
	/**
	 * The new depth only takes effect in ordering after updateDepths runs, so that call follows
	 * every depth change.
	 */
	public void setPieceDepth(String pieceName, double dpth) {
    getShape(pieceName).depth = dpth;
    updateDepths();
  }
  /**
   * Depths follow array order starting at zero, e.g. ["body","eye"] gives body depth 0 and eye
   * depth 1, with one updateDepths call at the end rather than one per piece.
   */
  public void setPieceDepthSequence(CustomArray <String>arr) {
    int nameCount = arr.getLength();
    int i = 0;
    for (int j = 0; j < nameCount; j++) {
      String name = arr.get(j);
      getShape(name).depth = i;
      i++;
    }
    updateDepths();
  }
  /**
   * Each palette key is used as a piece label, so a palette must only name pieces that exist in
   * this animation.
   */
  public void setPalette(Palette pal) {
    CustomArray <String>keys = pal.getAllKeys();
    int keyCount = keys.getLength();
    for (int i = 0; i < keyCount; i++) {
      String name = keys.get(i);
      getShape(name).setColor(pal.getColor(name));
    }
    
  }
  private BezierPathRender getShape(String name) {
    return _shapeHash.getObject(name);
  }
	
	public void setProg(double val) {
		_groupSequence.setProg(val);
	}
	
	public void updateRender() {
    int shapeCount = _shapeHash.getLength();
    for (int i = 0; i < shapeCount; i++) {
      BezierPathRender path = _shapeHash.get(i);
			path.updateRender();
    }
	}
}
