/*
 * Builds and drives fuzz strands for one side, front or back, of the monster. The initializer
 * keeps only the paths in fuzzPositions whose base lies inside guideShape's outline. Each kept
 * path becomes a model with a slightly randomized angle, an attachment offset by part of the
 * thickness, and a renderer added to the fore or aft sprite. For each added strand, one entry is
 * pushed to the no-hide flags and one to the alphas; render reads both by the piece's index. Every
 * frame, step re-attaches the strands to the render point set and advances them, and render fades
 * or tints them by base rotation. Growth runs either through doAutoGrow followed by stepGrow, or
 * through setManualGrow.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.M.$_M;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzAttachmentPoint;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzEntry;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzGroup;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzModel;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRenderSimple;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class MonsterFuzzHandler {
	
	ThreeDeeTransform _trans;
	
	FuzzGroup _fuzzGroup;
	PointSet _renderPointSet;
	
	BoolArray _dontHideFlags;
	FloatArray _fuzzAlphas;
	boolean _isFront;
	int _bgColor;
	
	double _fuzzRetract;
	
	/**
	 * When true, a fuzz path whose first point lies outside the guide outline is skipped entirely.
	 */
	private static final boolean PRUNE_HIDDEN_FUZZ = true;

	public MonsterFuzzHandler () { }
	public MonsterFuzzHandler (ThreeDeePoint aPt, ThreeDeeTransform trans, BezierGroup fuzzPositions, BezierPath guideShape, PointDistroHandler pointDistro, PointSet renderPointSet, double thickness, int colrFront, int colrBack, int bgColor, double fuzzRad, Sprite fuzzShellFore, Sprite fuzzShellAft, boolean isFront) {
		if (getClass() == MonsterFuzzHandler.class) {
			initializeMonsterFuzzHandler(aPt, trans, fuzzPositions, guideShape, pointDistro, renderPointSet, thickness, colrFront, colrBack, bgColor, fuzzRad, fuzzShellFore, fuzzShellAft, isFront);
		}
	}
	protected void initializeMonsterFuzzHandler (ThreeDeePoint aPt, ThreeDeeTransform trans, BezierGroup fuzzPositions, BezierPath guideShape, PointDistroHandler pointDistro, PointSet renderPointSet, double thickness, int colrFront, int colrBack, int bgColor, double fuzzRad, Sprite fuzzShellFore, Sprite fuzzShellAft, boolean isFront) {
		_trans = trans;
				
		_fuzzGroup = new FuzzGroup();
		_isFront = isFront;
		_bgColor = bgColor;
		_dontHideFlags = new BoolArray();
		_fuzzAlphas = new FloatArray();
		// The guide shape is sampled as a 20-point outline for the point-in-polygon test below.
		PointArray guideShapePoints = guideShape.getOutlinePoints(20);
		CustomArray<BezierPath> paths = fuzzPositions.getPaths();
		int pathCount = paths.getLength();
		for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
			BezierPath path = paths.get(pathIndex);
			BezierPathPoint basePos = path.getPoint(0);
			if (!PRUNE_HIDDEN_FUZZ || Globals.pnpolyArray(guideShapePoints, basePos.x, basePos.y)) {
				// The label text before the first "_" classifies the strand: "i" is inner, "p" is
				// pegged, "ip" is both, "o" covers the antenna. For example, "ip_3" is inner and
				// pegged.
				String typeMarker = Globals.splitString(path.label, "_").get(0);
				boolean isInnerFuzz = Globals.stringsAreEqual(typeMarker, "i") || Globals.stringsAreEqual(typeMarker, "ip");
				boolean isPegged = Globals.stringsAreEqual(typeMarker, "p") || Globals.stringsAreEqual(typeMarker, "ip");
				boolean isCoveringAntenna = Globals.stringsAreEqual(typeMarker, "o");
				int colr;
				// Front strands always use the front color; on the back, only inner strands use
				// the back color.
				if (isFront) {
					colr = colrFront;
				} else {
					colr = isInnerFuzz ? colrBack : colrFront;
				}
				
				FuzzModel model = new FuzzModel(randomizePath(path));
				FuzzAttachmentPoint attachmentPoint = new FuzzAttachmentPoint();
				FuzzRenderSimple renderFuzz = new FuzzRenderSimple(fuzzRad, colr, isPegged);			
				// Inner or pegged strands sit at half the thickness. Others get a random offset
				// between a quarter and a half of it. The sign is negative on the front and
				// positive on the back.
				double yOffset = (isInnerFuzz || isPegged) ? thickness / 2 : thickness / 2 * (.5 + Math.random() * .5);
				attachmentPoint.init3dPerimeterAttach(basePos.toPoint(), aPt, guideShape, pointDistro, yOffset * (isFront ? -1 : 1));
				
				
				// Each strand gets random physics values: the first between 1/50 and 1/30, the
				// second between .93 and .97.
				model.setCustomPhysics(1 / (30 + Math.random() * 20), .93 + Math.random() * .04, false);
				model.initTrackMotion(.1);

				_fuzzGroup.addFuzz(model, renderFuzz, attachmentPoint);
				if (isFront) {
					fuzzShellFore.addChild(renderFuzz);
				} else {
					// Back strands are inserted at child index 0 instead of being appended.
					fuzzShellAft.addChildAt(renderFuzz, 0);
				}
				// A true flag makes render skip fading and tinting: always for inner strands, and
				// for antenna-covering strands only on the front.
				_dontHideFlags.push(isInnerFuzz || (isFront && isCoveringAntenna));

				_fuzzAlphas.push(1);
			}
		}
		_renderPointSet = renderPointSet;
	}

	public void doAutoGrow () {
		_fuzzGroup.configAutoGrow($_M.FUZZ_GROW_RANGE, $_M.FUZZ_GROW_RATE);
		_fuzzGroup.beginAutoGrow(Point2d.getTempPoint(0, -200));
	}
	
	public void setManualGrow (double val) {
		_fuzzGroup.cancelAutoGrow();
		_fuzzGroup.setGrowProg(val);
	}

	public void stepGrow () {
		_fuzzGroup.stepGrowAndShrink();
	}
	
	public void setViz (boolean boo) {
		CustomArray<FuzzEntry> pieces = _fuzzGroup.getFuzzPieces();
		int pieceCount = pieces.getLength();
		for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
			FuzzEntry entry = pieces.get(pieceIndex);
			entry.getRender().setVisible(boo);
		}
	}
	
	/**
	 * Moves each renderer back against its base rotation by val. For example, rotation 0 and val
	 * 10 give x -10, y 0.
	 */
	public void stepFuzzRetract (double val) {
		_fuzzRetract = val;
		CustomArray<FuzzEntry> allFuzz = _fuzzGroup.getFuzzPieces();
		int fuzzCount = allFuzz.getLength();
		for (int fuzzIndex = 0; fuzzIndex < fuzzCount; fuzzIndex++) {
			FuzzEntry fuzz = allFuzz.get(fuzzIndex);
			double fuzzRote = fuzz.getTotalBaseRotation();
			fuzz.getRender().setX(-Math.cos(fuzzRote) * val);
			fuzz.getRender().setY(-Math.sin(fuzzRote) * val);
		}
	}
	
	private BezierPath randomizePath (BezierPath path) {
		BezierPath pathCopy = path.cloneThis();
		// The angle offset is uniform in [-π/24, π/24], which is ±7.5°.
		double angleOffset = -Math.PI / 24 + Math.PI / 12 * Math.random();
		CGPoint pos = pathCopy.getPoint(0).toPoint();
		// The base position is saved first. After zeroPoints, the second point is rotated and
		// every point is shifted back by the saved base, with a single rebuild at the end.
		pathCopy.suspendRebuild();
		pathCopy.zeroPoints();
		pathCopy.getPoint(1).rotate(angleOffset);
		pathCopy.shiftPoints(pos.x, pos.y);
		pathCopy.rebuild();
		return pathCopy;
	}

	public void step (MonsterSkin monsterSkin) {
		// the render point set is flipped vertically only while the fuzz attachments are arranged
		_renderPointSet.scaleY(-1);
		_fuzzGroup.arrange3dPerimeterAttachFromPointSet(_renderPointSet, _trans);
		_renderPointSet.scaleY(-1);
		_fuzzGroup.step(null, monsterSkin);
	}
	public void render (boolean showAll) {
		if (!showAll) {
			CustomArray<FuzzEntry> allFuzz = _fuzzGroup.getFuzzPieces();
			// i counts in step with fuzzIndex and indexes the flag and alpha arrays.
			int i = 0;
			int fuzzCount = allFuzz.getLength();
			for (int fuzzIndex = 0; fuzzIndex < fuzzCount; fuzzIndex++) {
				FuzzEntry fuzz = allFuzz.get(fuzzIndex);
				double fuzzRote = fuzz.getTotalBaseRotation();
				double cosRote = Math.cos(fuzzRote);
				boolean isInnerFuzz = _dontHideFlags.get(i);
				if (isInnerFuzz) {
					fuzz.updateRender();
				} else {
					if (_isFront) {
						double alph = _fuzzAlphas.get(i);
						// Front fading is gradual: alpha rises .1 per call while cos < .9 and
						// falls .1 otherwise, clamped to [0, 1]. From 1 it takes ten calls to hide
						// a strand.
						if (cosRote < .9) {
							alph = Globals.min(1, .1 + alph);
						} else {
							alph = Globals.max(0, alph - .1);
						}
						if (alph > 0) {
							fuzz.makeVisible(true);
							fuzz.setAlpha(alph);
							fuzz.updateRender();
						} else {
							fuzz.makeVisible(false);
						}
						_fuzzAlphas.set(i, alph);
					} else {
						double tintVal;
						// Back tint: cos below -.8 means fully tinted and hidden. In between, the
						// tint is -(cos−.8)/1.7, so cos 0 gives ≈.47 and cos -.8 gives ≈.94. cos
						// .8 and above clears the tint.
						if (cosRote < -.8) {
							tintVal = 1;
						} else if (cosRote < .8) {
							tintVal = -(Math.cos(fuzzRote) - .8) / 1.7;
							fuzz.setTint(_bgColor, Curves.easeIn(tintVal));
						} else {
							tintVal = 0;
							fuzz.clearTint();
						}
						// The middle branch never reaches 1, so only the cos < -.8 case hides a
						// back strand.
						if (tintVal < 1) {
							fuzz.makeVisible(true);
							fuzz.updateRender();
						} else {
							fuzz.makeVisible(false);				
						}
					}
				}

				i++;
			}
		} else {
			// showAll renders the whole group without fades or tints, and leaves the stored alphas
			// unchanged.
			_fuzzGroup.render();
		}

	}
}
