/*
 * Draws a four-toed foot that grows in and then wiggles its toes when touched. setGrowth passes
 * progress through setEmerge to get an eased growth value. updateRender turns that value into a
 * blend between named states of the sequence group, copies the result into a working group, and
 * setBezierGroup redraws that group. Once the foot is fully grown, touching a toe starts a per-toe
 * counter; step advances and removes finished counters, and updateRender blends each wiggling toe
 * and nail path toward the wiggle group. step resets needsRender, so it should run before
 * updateRender each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.F.foot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class Foot extends ThreeDeePart {
	
	/**
	 * Eased growth from setEmerge, with 0 meaning nothing is drawn.
	 */
	private double _footGrowVal;
	/**
	 * Fraction between the default and jump states, also used as the wiggle group's progress; only
	 * setAngle changes it after construction.
	 */
	private double _footAng;
	
	private double testAngOffset = 0;
	/**
	 * Alpha for the nail pieces; during growth updateRender sets it to the growth value so nails
	 * fade in with the foot.
	 */
	private double nailAlpha = 0;

	private CGPoint _baseOffset;
	private Shape _drawLayer;
	
	private int faceColor;
	private int sideColor;
	private int toeColor;
	private int nailColor;
	
	/**
	 * Source of the named grow, default and jump states; the toe hit test reads its paths
	 * directly.
	 */
	private BezierGroupSequence _footGroup;
	/**
	 * Working copy that receives every blend and is the only group drawn or hit-tested for the
	 * body.
	 */
	private BezierGroup _finalGroup;
	private BezierGroupBlended _wiggleGroup;
	
	public boolean needsRender;
	/**
	 * Becomes true the first time setGrowth gets exactly 1, and nothing in this class sets it
	 * back.
	 */
	private boolean fullyEmerged;
	
	/**
	 * Maps a toe letter ("A" to "D") to the counter driving its wiggle; a toe that is not a key is
	 * at rest.
	 */
	private TypedHash<ProgCounter> toeWriggleNameCounterHash;
	

	public Foot() {
	}
	
	public Foot(ThreeDeePoint aPt, int letterFaceColr, int letterSideColr, int toetipColr, int toenailColr, BezierGroupBlended wiggleGroup, BezierGroupSequence grownGroup) {
		// Only an exact Foot initializes here, so a subclass must call initializeFoot itself or
		// every field stays unset.
		if (getClass() == Foot.class) {
			initializeFoot(aPt, letterFaceColr, letterSideColr, toetipColr, toenailColr, wiggleGroup, grownGroup);
		}
	}

	protected void initializeFoot(ThreeDeePoint aPt, int letterFaceColr, int letterSideColr, int toetipColr, int toenailColr, BezierGroupBlended wiggleGroup, BezierGroupSequence grownGroup) {
		super.initializeThreeDeePart(aPt);

		faceColor = letterFaceColr;
		sideColor = letterSideColr;
		toeColor = toetipColr;
		nailColor = toenailColr;
		
		_wiggleGroup = wiggleGroup;
		_wiggleGroup.setProg(0);
		
		_footGroup = grownGroup;
		_footGroup.setProg(0);
		
		// The working group is built empty from the first group's layout so it has the same named
		// paths, then takes the current state.
		_finalGroup = BezierGroup.getEmptyGroupBasedOn(_footGroup.getGroup(0));
		_finalGroup.matchState(_footGroup);

		_drawLayer = new Shape();
		addBgClip(_drawLayer);

		toeWriggleNameCounterHash = new TypedHash<ProgCounter>();
		
		this.setNailFadeVal(1.0);

		// Stores (32, 0) as the base offset, whose y becomes the anchor's z.
		this._baseOffset = Point2d.match(this._baseOffset, Point2d.getTempPoint(32, 0));
		anchorPoint.x = this._baseOffset.x;
		anchorPoint.z = this._baseOffset.y;

		this._footAng = 0;
	}



	private void setBezierGroup(BezierGroup bezGroup) {
		// Positions the layer at the anchor's view coordinates and scales it by the anchor's
		// depth, so the paths are drawn in local units.
		Graphics g = this._drawLayer.graphics;
		g.clear();
		
		_drawLayer.setX(anchorPoint.vx);
		_drawLayer.setY(anchorPoint.vy);
		double depthScale = anchorPoint.depth;
		_drawLayer.setScaleX(depthScale);
		_drawLayer.setScaleY(depthScale);

		// The body is drawn first, then each toe followed by its nail, so nails paint over toes
		// and toes over the body.
		drawPiece(g, "main", bezGroup, false, 1, faceColor);
		
		// Toe gradient runs from the face color at ratio 0 to the toe color at 0.2 × 255 = 51 of
		// 255, at angle 0.
		drawPiece(g, "toeA", bezGroup, true, 1, faceColor, toeColor, 0, 0.2, 1);
		drawPiece(g, "nailA", bezGroup, false, this.nailAlpha, this.nailColor);
		
		drawPiece(g, "toeB", bezGroup, true, 1, faceColor, toeColor, 0, 0.2, 1);
		drawPiece(g, "nailB", bezGroup, false, this.nailAlpha, this.nailColor);
		
		drawPiece(g, "toeC", bezGroup, true, 1, faceColor, toeColor, 0, 0.2, 1);
		drawPiece(g, "nailC", bezGroup, false, this.nailAlpha, this.nailColor);
		
		drawPiece(g, "toeD", bezGroup, true, 1, faceColor, toeColor, 0, 0.2, 1);
		drawPiece(g, "nailD", bezGroup, false, this.nailAlpha, this.nailColor);
	}
	
	/**
	 * These overloads fill in defaults: fade color -1, angle 0, ratios 0 and 1.
	 */
	private void drawPiece(Graphics g, String name, BezierGroup bezGroup, boolean isGradient, double alpha, int baseColor) {
		drawPiece(g, name, bezGroup, isGradient, alpha, baseColor, -1);
	}
	private void drawPiece(Graphics g, String name, BezierGroup bezGroup, boolean isGradient, double alpha, int baseColor, int fadeColor) {
		drawPiece(g, name, bezGroup, isGradient, alpha, baseColor, fadeColor, 0);
	}
	private void drawPiece(Graphics g, String name, BezierGroup bezGroup, boolean isGradient, double alpha, int baseColor, int fadeColor, double ang) {
		drawPiece(g, name, bezGroup, isGradient, alpha, baseColor, fadeColor, ang, 0);
	}
	private void drawPiece(Graphics g, String name, BezierGroup bezGroup, boolean isGradient, double alpha, int baseColor, int fadeColor, double ang, double ratioA) {
		drawPiece(g, name, bezGroup, isGradient, alpha, baseColor, fadeColor, ang, ratioA, 1);
	}
	private void drawPiece(Graphics g, String name, BezierGroup bezGroup, boolean isGradient, double alpha, int baseColor, int fadeColor, double ang, double ratioA, double ratioB) {
		// A name missing from the group draws nothing. For gradients the alpha argument is ignored
		// and both stops are opaque, spread over the path's bounds.
		BezierPath srcPath = bezGroup.getPath(name);
		if (srcPath != null) {
			if (isGradient) {
				Bounds bnds = srcPath.getBounds(5);
				IntArray colors = new IntArray(baseColor, fadeColor);
				FloatArray alphas = new FloatArray(1, 1);
				FloatArray ratios = new FloatArray(255*ratioA, 255*ratioB);
				GradientUtil.setLinearGradientFill(g, bnds.getWidth(), bnds.getHeight(), ang, bnds.xMin, bnds.yMin, colors, alphas, ratios);
			} else {
				g.beginFill(baseColor, alpha);
			}
			srcPath.simpleDraw(g);
		}
	}
	
	public void clear() {
		this._drawLayer.graphics.clear();
	}
	
	public void setNailFadeVal(double val) {
		this.nailAlpha = val;
	}



	/**
	 * Tests toes D, C, B, A in that order and stops at the first hit, so one touch wiggles at most
	 * one toe; nothing responds until the foot is fully grown.
	 */
	public boolean checkToesTouch(TouchVector touchVec) {
		boolean isTouching = false;
		if (this.fullyEmerged) {
			CGPoint localCoords = touchVec.getLocalCoords(this._drawLayer);
			
			if (this.checkToeTouch("D", localCoords)) {
				isTouching = true;
			} else if (this.checkToeTouch("C", localCoords)) {
				isTouching = true;
			} else if (this.checkToeTouch("B", localCoords)) {
				isTouching = true;
			} else if (this.checkToeTouch("A", localCoords)) {
				isTouching = true;
			}
		}
		return isTouching;
	}
	/**
	 * Hit-tests only the body path of the working group, so a touch on a toe alone does not count.
	 */
	public boolean onTouch(TouchVector touchVec) {
		boolean isOn;
		if (!this.fullyEmerged) {
			isOn = false;
		} else {
			CGPoint localCoords = touchVec.getLocalCoords(this._drawLayer);
			isOn = this._finalGroup.getPath("main").coordsAreWithin(localCoords.x, localCoords.y);
		}
		return isOn;
	}
	public void onRelease(TouchVector touchVec) {
	}


	private boolean checkToeTouch(String pathName, CGPoint localCoords) {
		BezierPath path = this._footGroup.getPath(Globals.joinStrings("toe", pathName));
		boolean isHit = path.coordsAreWithin(localCoords.x, localCoords.y);
		if (isHit) {
			this.wiggleToe(pathName, true);
		}
		return isHit;
	}

	/**
	 * A toe already past the midpoint of its wiggle has its counter mirrored (currVal 20 of 30
	 * becomes 10) instead of restarting. A toe below the midpoint keeps its count. Only a newly
	 * started wiggle can fire a sound.
	 */
	private void wiggleToe(String pathName, boolean makeSound) {
		if (this.toeWriggleNameCounterHash.containsKey(pathName)) {
			ProgCounter counter = this.toeWriggleNameCounterHash.getObject(pathName);
			if (counter.currVal > counter.maxVal/2) {
				counter.currVal = counter.maxVal - counter.currVal;
			}
		} else {
			ProgCounter counter = new ProgCounter(30);
			this.toeWriggleNameCounterHash.addObject(pathName, counter);
			if (makeSound) {
				Globals.fireSound(Globals.joinStrings("foot.wiggle.", pathName));
			}
		}
	}

	// all growth-related
	
	public void setGrowth(double growFrac) {
		// Growth is applied every call, but the emergence sequence runs once, on the first call
		// with exactly 1.
		this.setEmerge(growFrac);
		if (growFrac == 1 && !this.fullyEmerged) {
			this.fullyEmerged = growFrac == 1;
			int pause = 5;
			// Toe A wiggles at once and B, C, D follow after delays of 5, 10 and 15. The invoked
			// method is found by name, so renaming wiggleToe breaks these calls. A single combined
			// sound replaces the per-toe sounds.
			this.wiggleToe("A", false);
			new DelayedEvent(new Invoker(this, "wiggleToe", false, 2), pause, "B", false);
			new DelayedEvent(new Invoker(this, "wiggleToe", false, 2), pause*2, "C", false);
			new DelayedEvent(new Invoker(this, "wiggleToe", false, 2), pause*3, "D", false);
			Globals.fireSound("foot.wiggle.all");
		}
	}
	public void step() {
		// Keeps redrawing while the foot is still growing or any toe counter is active.
		needsRender = !this.fullyEmerged;
		int numToesWriggling = this.toeWriggleNameCounterHash.getLength();
		// reverse iteration because elements can be removed
		for (int n = numToesWriggling - 1; n >= 0; n--) {
			needsRender = true;
			ProgCounter counter = this.toeWriggleNameCounterHash.getAllObjects().get(n);
			counter.step();
			if (counter.getIsComplete()) {
				this.toeWriggleNameCounterHash.removeObject(counter);
			}
		}
	}
	
	/**
	 * Writes a blend of the current state's path and the wiggle path into the working group's path
	 * of the same name.
	 */
	private void blendToePath(String pathName, double progVal) {
		BezierPath basePath = this._footGroup.getPath(pathName);
		BezierPath wigglePath = this._wiggleGroup.getPath(pathName);
		BezierPath blendedPath = this._finalGroup.getPath(pathName);
		BezierPath.blendPaths(basePath, wigglePath, blendedPath, progVal);
	}

	
	public void updateRender() {
		if (needsRender) {
			if (!this.fullyEmerged) {
				this.setNailFadeVal(this._footGrowVal);
				double midFrac = 0.5;
				// Growth is split at 0.5: a value of 0.3 blends grow0 toward grow1 at 0.6, and
				// 0.75 blends grow1 toward default at 0.5.
				if (this._footGrowVal == 0) {
					this.clear();
					needsRender = false;
				} else if (this._footGrowVal < midFrac) {
					this.blendStates("F_foot_grow0", "F_foot_grow1", this._footGrowVal/midFrac);
				} else {
					this.blendStates("F_foot_grow1", "F_foot_default", (this._footGrowVal - midFrac)/(1 - midFrac)); 
				}
			} else {
				// blendStates overwrites every working path, so the wiggling toes and nails are
				// re-blended on top afterwards.
				this.blendStates("F_foot_default", "F_foot_jump", this._footAng);
				
				_wiggleGroup.setProg(this._footAng);

				int numToesWriggling = this.toeWriggleNameCounterHash.getLength();
				for (int n = numToesWriggling - 1; n >= 0; n--) {
					needsRender = true;
					String pathName = this.toeWriggleNameCounterHash.getAllKeys().get(n);
					String toePath = Globals.joinStrings("toe", pathName);
					String nailPath = Globals.joinStrings("nail", pathName);

					ProgCounter counter = this.toeWriggleNameCounterHash.getAllObjects().get(n);
					// The counter's progress is doubled before easing.
					double progVal = Curves.scurve(counter.getProg()*2);

					blendToePath(toePath, progVal);
					blendToePath(nailPath, progVal);
				}
			}
		}
		if (needsRender) {
			this.setBezierGroup(this._finalGroup);
		}
	}

	@Override
	public void customLocate(ThreeDeeTransform transformObj) {
		// A redraw is requested only when the anchor's view position moves; a depth change alone
		// does not trigger one.
		CGPoint lastVpoint = this.anchorPoint.vPoint();
		this.anchorPoint.customLocate(transformObj);
		if (lastVpoint.x != this.anchorPoint.vx || lastVpoint.y != this.anchorPoint.vy) {
			this.needsRender = true;
		}
	}
	
	public void setEmerge(double progVal) {
		double growThresh = 0.1;
		// The first 10% of progress yields 0. For example, 0.55 maps to 0.45 / 0.9 = 0.5 before
		// easing; values below the threshold clamp to 0.
		this._footGrowVal = Curves.scurve(Globals.max(0, (progVal - growThresh)/(1 - growThresh)));
	}
	public boolean footGrown() {
		return this.fullyEmerged;
	}
	
	public void setAngle(double ang) {
		// An angle of 0 is ignored, so the jump blend keeps its last non-zero value.
		if (ang != 0 && this.fullyEmerged) {
			this._footAng = ang;
			this.needsRender = true;
		}
	}
	
	// end growth-related

	private void blendStates(String stateNameA, String stateNameB, double frac) {
		// The named blend is computed on the sequence group and then copied into the working group
		// that gets drawn.
		this._footGroup.setProgBetweenStates(stateNameA, stateNameB, frac);
		this._finalGroup.matchState(this._footGroup);
	}


}
