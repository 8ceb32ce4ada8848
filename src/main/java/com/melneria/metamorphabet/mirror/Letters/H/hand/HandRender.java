/*
 * Draws a HandModel as a filled palm outline, an optional wrist shape bridging palm and arm, one
 * FingerRender per finger model and six sets of stitch dots. Construction sizes the wrist from the
 * model's scale and adds children in the order palm, wrist, fingers, stitches. update() redraws
 * palm and wrist from the model's current state, renders each finger and moves the stitches by
 * palm position and rotation. It therefore reflects whatever the model's last step produced.
 * Stitch paths come from the model in the palm's local frame and are fetched again on
 * onBezierGroupUpdate.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class HandRender extends Sprite {
	
	private HandModel _handModel;
	private Shape _palm;
	private Shape _wrist;
	private CustomArray<FingerRender> _fingerRenders;
	private int _numFingers;
	private double wristDist;
	private double wristR;
	private double wristCurveDist;
	private int _color;
	private boolean _drawWrist;
	
	private TypedHash<HandStitchSet> stitchSets;
	
  public HandRender() {}
  public HandRender(HandModel handModel, Palette pal) {
    // Runs initialization only for an exact HandRender; a subclass instance must call
    // initializeHandRender itself.
    if (getClass() == HandRender.class) {
      HandRender.this.initializeHandRender(handModel, pal);
    }
  }
  protected void initializeHandRender(HandModel handModel, Palette pal) {
    super.initializeSprite();
    _color = pal.getColor("base");
    
    double scl = handModel.getScale();
    // Wrist sizes follow the model scale: at scl 0.5 the connect distance is -50, the half width
    // 42.5 and the curve handle 25.
    wristDist = -100.0 * scl;
    wristR = 85.0 * scl;;
    wristCurveDist = 50 * scl;
  
    // Palm and wrist are added before the fingers and stitches, so they come first in the child
    // list.
    _palm = new Shape();
    addChild(_palm);
    _wrist = new Shape();
    addChild(_wrist);
    
    _handModel = handModel;
    
    _fingerRenders = new CustomArray<FingerRender>();
    CustomArray<FingerModel> fingerModels = handModel.getFingerModels();
    _numFingers = fingerModels.getLength();
    for (int n = 0; n < _numFingers; n ++) {
      FingerModel fm = fingerModels.get(n);
      // One render per finger model, in model order, so index n matches the model's finger index.
      FingerRender render = new FingerRender(fm, _color);
      addChild(render);
      _fingerRenders.push(render);
    }
    
    //stitches
    int stitchColr = pal.getColor("stitch");
    stitchSets = new TypedHash<HandStitchSet>();
    // Each name must be a path in the model's bezier group; the keys are reused by
    // onBezierGroupUpdate and drawWrist.
    addStitch("stitchA", stitchColr, 10);
    addStitch("stitchB", stitchColr, 10);
    addStitch("stitchC", stitchColr, 10);
    addStitch("stitchD", stitchColr, 10);
    addStitch("stitchE", stitchColr, 10);
    addStitch("stitchF", stitchColr, 10);

		
  }
  
  private void addStitch (String stitchName, int colr, double ptFreq) {
  	BezierPath stitchPath = _handModel.getStitchPath(stitchName);
  	HandStitchSet stitches = new HandStitchSet(stitchPath, colr, ptFreq);
  	// Every set starts active and visible.
  	stitches.setActive(true);
  	addChild(stitches);
  	stitchSets.addObject(stitchName, stitches);
  }

	public void onBezierGroupUpdate () {
		int stitchCount = stitchSets.getLength();
		for (int i = 0; i < stitchCount; i ++) {
    	HandStitchSet stitchSet = stitchSets.get(i);
    	// Each set's key is looked up to fetch its path again, then the set resamples its dot
    	// positions from it.
    	stitchSet.onBezierUpdate(_handModel.getStitchPath(stitchSets.getKeyForObject(stitchSet)));
		}
  }


  public void update () {
    BezierPath palmPath = _handModel.getPalmPath();
    Graphics g = _palm.graphics;
    int numPalmPts = 100;
    // The palm's first vertex is its initial vertex fraction of the 100 samples, e.g. 0.25 gives
    // vertex 25, set before drawing.
    VertexData.setFirstVertex(_palm.graphics, Globals.round(palmPath.initialVertexFrac * numPalmPts));
    g.clear();
    g.beginFill(_color);
    palmPath.simpleDraw(g, numPalmPts);
    g.endFill();
    // The wrist is only redrawn while drawWrist(true) is in effect.
    if (_drawWrist) {
      renderWrist(palmPath);
    }
    
    for (int n = 0; n < _numFingers; n ++) {
      FingerRender render = _fingerRenders.get(n);
      render.render();
    }
    
    CGPoint palmPos = _handModel.getPalmPosition();
    double palmRote = _handModel.getPalmRote();
    
    int stitchCount = stitchSets.getLength();
		for (int i = 0; i < stitchCount; i ++) {
    	HandStitchSet stitchSet = stitchSets.get(i);
    	// Stitch dots get the same rotate-then-shift transform the model applies to the palm
    	// outline.
    	stitchSet.updatePos(palmPos, palmRote);
		}
  }

  private void renderWrist (BezierPath palmPath) {
    InKinChain wristSpine = _handModel.getWristSpine();

    CustomArray<Vector2d> wristNodes = wristSpine.updatePositionNodes();
    Vector2d wristPt = wristNodes.get(0);
    Vector2d basePt = wristSpine.baseCoords;
    // The arm direction runs from the chain's base to its first node. The connect point lies
    // wristDist along it, so behind the wrist, and the two arm corners are offset by wristR
    // perpendicular to it. With the wrist at (0, 0), angle 0 and scl 1, the corners are (-100,
    // -85) and (-100, 85).
    double armAngle = Math.atan2(wristPt.y - basePt.y, wristPt.x - basePt.x);
    CGPoint connectPt = Point2d.getTempPoint(wristPt.x + Math.cos(armAngle) * wristDist, wristPt.y + Math.sin(armAngle) * wristDist);
    CGPoint connectOffset = Point2d.getTempPoint(Math.cos(Math.PI/2.0 + armAngle) * wristR, Math.sin(Math.PI/2.0 + armAngle) * wristR);
    
    BezierPathPoint wristPtA = palmPath.getPointByLabel("wristConnectLeft");
    BezierPathPoint wristPtB = palmPath.getPointByLabel("wristConnectRight");
    CGPoint connectPtA = Point2d.subtract(connectPt, connectOffset);
    CGPoint connectPtB = Point2d.add(connectPt, connectOffset);
    
    // The palm's connect points are cloned, so setting handle lengths below leaves the palm path
    // unchanged; the order runs right palm point, right arm corner, left arm corner, left palm
    // point.
    CustomArray<BezierPathPoint> wristBezierPoints = new CustomArray<BezierPathPoint>(new BezierPathPoint[]{wristPtB.cloneThis(), new BezierPathPoint(connectPtB.x, connectPtB.y), new BezierPathPoint(connectPtA.x, connectPtA.y), wristPtA.cloneThis()});
    // The arm corners get handles twice as long as the palm ends, angled back along and forward
    // along the arm.
    wristBezierPoints.get(1).setBezierLength(wristCurveDist * 2);
    wristBezierPoints.get(2).setBezierLength(wristCurveDist * 2);
    wristBezierPoints.get(0).setBezierLength(wristCurveDist);
    wristBezierPoints.get(3).setBezierLength(wristCurveDist);
    wristBezierPoints.get(1).setBezierAngle(Math.PI + armAngle);
    wristBezierPoints.get(2).setBezierAngle(armAngle);
    

    BezierPath wristBezier = new BezierPath(wristBezierPoints);
    
    Graphics g = _wrist.graphics;
    g.clear();
    g.beginFill(_color);
    BezierUtil.drawPathFromBezierChain(g, wristBezier, 50, false);
  }
  
  public void setStitchesFade (double frac) {
  	
    int stitchCount = stitchSets.getLength();
		for (int i = 0; i < stitchCount; i ++) {
    	HandStitchSet stitchSet = stitchSets.get(i);
    	// The fade fraction becomes each set's alpha directly.
    	stitchSet.alpha = frac;
		}
  } 
  public void drawWrist (boolean boo) {
    _drawWrist = boo;
    // The stitchF set is shown only along with the wrist, and the wrist graphics are cleared when
    // hidden because update() stops redrawing them.
    stitchSets.getObject("stitchF").setActive(boo);
    if (!boo) { _wrist.graphics.clear(); }
  }
  public void onHoleGrow (double scl) {
    // The bezier data has no stitchG path, so no set may be registered under that key.
    if (stitchSets.containsKey("stitchG")) {
      // Alpha falls twice as fast as the growth: scl 0.25 gives 0.5, and 0.5 or more gives 0.
      stitchSets.getObject("stitchG").alpha = 1.0 - Globals.min(1.0, 2.0 * scl);
    }
  }
  public Shape getWristForm () {
    return _wrist;
  }

}
