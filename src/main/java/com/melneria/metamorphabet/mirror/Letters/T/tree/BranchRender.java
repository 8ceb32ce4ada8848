/*
 * Draws a BranchModel as a filled ribbon around its spine, with an optional colour gradient, an
 * override colour range, shaded sections and a round cap. Each render compares the model's growth
 * and spine with the last drawn state and redraws only on a change. Growth scales the sample
 * fractions, widths and colours. The spine is sampled at those fractions, and each sample is
 * pushed out by its width on both sides into left and right point lists. Colour setters recompute
 * per-point colours, which the next redraw uses.
 */
package com.melneria.metamorphabet.mirror.Letters.T.tree;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class BranchRender extends Shape	{

	double _overrideBlendProg;
	IntArray _overrideColorArr;

	FloatArray pointAngleFracs;
	private BezierPath lastRenderedPath;
	private PointArray leftPoints;
	private PointArray rightPoints;
	private BezierPointAngleBatch pointAngleBatch;
	
	private boolean isEndBranch;

	private boolean _hasSegColors;
	private int _color;
	IntArray _segColors;
	private IntArray _sourceColorArr;
	boolean _hasSegColorsOverride;
	private boolean _overrideColorsUpdated;
	private FloatArray widthArr;
	FloatPair _overrideRange;

	private double lastGrowth;
	private FloatArray scaledPointAngleFracs;
	private boolean isGrowing;
	private int numPts;

	private BranchModel _model;
	private CustomArray<BranchShadedSection> _shadedSections;
	
	public BranchRender	()	{
	
	}
	
	public BranchRender	(BranchModel model)	{
		if (getClass () == BranchRender	.class)	{
			initializeBranchRender		(model);
		}
	}
	protected void initializeBranchRender	(BranchModel model)	{
		super.initializeShape ();
		_model = model;
		// Copy of the spine as of the last redraw; render compares against it to detect movement.
		lastRenderedPath = _model.getSpinePath ()							.cloneThis ();
		numPts = _model.getSpinePath				().totalDistroPoints ();
		widthArr = new FloatArray ();
		// Set once here, so children added to the model later do not change the eased ending or
		// the always-drawn cap.
		isEndBranch = !_model.hasChildren ();
		updateWidths (0);
		_shadedSections = new CustomArray<BranchShadedSection> ();
		leftPoints = Globals.makePointArrayWithLength			(numPts);
		rightPoints = Globals.makePointArrayWithLength			(numPts);
		pointAngleBatch = 		new BezierPointAngleBatch	(numPts, true);
		pointAngleFracs = 		_model.getSpinePath			().getDistroProgArray (true);
		scaledPointAngleFracs = new FloatArray ();
		// Because lastGrowth starts at -1, the first render with a non-zero model growth counts as
		// growing.
		lastGrowth = -1;
	}
	
	public double getDepth	()			{		return 0;								}

	public void updateWidths (double maxProg)		{
		for (int j = 0; j < numPts; j++)	{
			// With 5 points and maxProg 0.5, widths come from progs 0, 0.125, 0.25, 0.375 and 0.5.
			double prog = j / (double)(numPts - 1);
			widthArr.set						(j, _model.getWidthAtProg (prog * maxProg));
		}
	}

	private void updateColors (double maxProg)	{
		if (_hasSegColors)	{
			for (int j = 0; j < numPts; j++)	{
				double prog = j / (double)(numPts - 1);
				int colr = 		ColorTools			.blendSpectrum (_sourceColorArr, Globals.max (0,prog * maxProg));
				_segColors .set						(j, colr);
			}
			if (_hasSegColorsOverride)	{
				updateOverrideColors			(maxProg);
			}
		}
	}
	private void updateOverrideColors			(double maxProg)			{
		_overrideColorsUpdated = 				true;
		for (int j = 0; j < numPts; j++)	{
			double prog = j / (double)(numPts - 1);
			double relProg = prog * maxProg;
			// Only points whose scaled prog falls inside the range change. Their colour is read
			// from the override spectrum at their position within the range and mixed with the
			// base colour by _overrideBlendProg. The flag set above forces the next render to
			// redraw.
			if (_overrideRange.isBetween (relProg))	{
				int colr = 						ColorTools		.blendSpectrum			(_overrideColorArr, _overrideRange.getProgBetween (relProg));
				colr = 							_overrideBlendProg == 1 ? colr : ColorTools			.blend (_segColors.get (j), colr, _overrideBlendProg);
				_segColors.set					(j, colr);
			}
		}
	}

	public void render (){		
		BezierPath path = 			_model.getSpinePath	();
		double growth = 				_model.growth;
		isGrowing = 					growth != lastGrowth;
		lastGrowth = 					growth;
		// Nothing is cleared at zero growth, so whatever was last drawn stays visible.
		if (growth == 0)	{
			//do noop
		}	else	{
			boolean hasChanged = 		isGrowing || !BezierUtil.pathsMatch (path, lastRenderedPath);
			if (_overrideColorsUpdated)	{						hasChanged = true;					}
			if (hasChanged)	{
				_overrideColorsUpdated = false;
				// The copy is refreshed as soon as a change is found, so the next frame compares
				// against this one.
				lastRenderedPath.matchState			(path);
				// End branches ease their growth. The eased value drives the fractions,
				// widths, colours, shaded sections and cap.
				if (isEndBranch)	{			growth = Curves.easeOut (growth);		}
				if (isGrowing)	{
					for (int j = 0; j < numPts; j++)	{
						scaledPointAngleFracs .set (j, pointAngleFracs .get (j) * growth);
					}
					updateWidths		(growth);
					updateColors		(growth);
				}
				// At full growth the unscaled fractions are used. scaledPointAngleFracs keeps the
				// values from the last growing frame, and the cap position below reads them.
				FloatArray calcPointFracs = growth == 1 ? pointAngleFracs : scaledPointAngleFracs;
				pointAngleBatch.processPointsAndAnglesWithAscendingProgs				(path, calcPointFracs);
				for (int j = 0; j < numPts; j++)	{		
					PointAnglePair spinePt = pointAngleBatch.getPointAngle		(j);
					double spineAng = 	spinePt.ang;		
					// Left points run from base to tip and right points are stored in reverse, so
					// sample j lands at left j and at right numPts-1-j. Together the two lists
					// form one closed outline.
					CGPoint edgeOffset = 	 Point2d	.makeWithLengthAndAng			(widthArr .get (j), spineAng + Math.PI / 2.0);
					leftPoints		.set						(j, 					Point2d	.add (spinePt.pt, edgeOffset));
					rightPoints		.set						(numPts - j - 1, 		Point2d	.subtract (spinePt.pt, edgeOffset));
				}
				CGPoint endPt = 			path				.getPointAtFrac					(scaledPointAngleFracs .get (scaledPointAngleFracs .length - 1));
				double endRad =				widthArr			.get (widthArr .length - 1);
				int endColr = 					_hasSegColors ? _segColors .get (_segColors .length - 1) : _color;
				
				//scan for with color...
				double shadeColorProg = 0;
				int shadeColor = 0;
				// Each section updates from the eased growth. Only the last section's progress and
				// fill colour survive the loop, and they are used to tint the cap.
				int sectionCount = _shadedSections.getLength ();
				for (int j = 0; j < sectionCount; j++)	{
					BranchShadedSection section = _shadedSections.get				(j);
					shadeColorProg = 			section.setProgs					(growth);
					shadeColor = 				section.fillColor;
				}
				Graphics g = graphics;
				g				.clear	();
				if (isEndBranch || isGrowing)	{				//repeated conditional
					if (shadeColorProg != 0)	{
						endColr = ColorTools		.blend		(endColr, shadeColor, shadeColorProg);
					}
					g			.beginFill		(endColr);
					g			.drawCircle		(endPt.x, endPt.y, endRad);
					g			.endFill		();
				}
				if (_hasSegColors)	{
					// Vertices 0 and 3 lie at sample j, and vertices 1 and 2 at sample j+1, so the
					// per-vertex colours blend along the branch rather than across it.
					for (int j = 0; j < numPts - 1; j++)	{
						g				.beginFill		(_segColors .get (j));
						g				.moveTo			(leftPoints		.get (j).x, leftPoints		.get (j).y);
						g				.lineTo			(leftPoints		.get (j + 1).x, leftPoints	.get (j + 1).y);
						g				.lineTo			(rightPoints	.get (numPts - j - 2).x, rightPoints	.get (numPts - j - 2).y);
						g				.lineTo			(rightPoints	.get (numPts - j - 1).x, rightPoints	.get (numPts - j - 1).y);

						g				.overrideVertexColor		(0, _segColors .get (j));	
						g				.overrideVertexColor		(1, _segColors .get (j + 1));	
						g				.overrideVertexColor		(2, _segColors .get (j + 1));	
						g				.overrideVertexColor		(3, _segColors .get (j));	
						
						g				.endFill	();
					}
				}	else	{
					g			.beginFill				(_color);
					DrawUtil	.drawPointChain			(g, leftPoints, true);
					DrawUtil	.drawPointChain			(g, rightPoints, false);
					g			.endFill				();
				}
				
				//render section...
				int renderCount = _shadedSections.getLength ();
				// Sections are drawn after the body so they lie on top of it.
				for (int j = 0; j < renderCount; j++)	{
					BranchShadedSection section = _shadedSections.get				(j);
					section.render			(g);
				}
			}
		}
	}

	//SEGS COLOR SECTIONS...
	public void setColor		(int colr)				{		_color = colr;							_hasSegColors = false;														}
	public void setColors		(IntArray colrArr)		{
		_hasSegColors = 					true;
		_segColors = 						new IntArray			();
		_sourceColorArr =					colrArr;
		// With maxProg 0, every point takes the spectrum's starting colour until a growing render
		// rescales them.
		updateColors						(0);		
	}
	public void overrideColorsInRange	(FloatPair fracRange, IntArray colrArr)	{	
		// Nothing is recomputed here; the range applies the next time colours update, either on a
		// growing render or when setSegOverrideProg changes the prog.
		_hasSegColorsOverride = 			true;	_overrideRange = fracRange;		_overrideColorArr = colrArr;	_overrideBlendProg = 1;		
	}
	public void setSegOverrideProg		(double prog)			{
		// Colours are recomputed only on a real change, using the growth from the last render,
		// eased for end branches.
		boolean changed = prog != _overrideBlendProg;
		_overrideBlendProg = prog;	
		if (changed)	{
			updateColors (isEndBranch ? Curves.easeOut (lastGrowth) : lastGrowth);
		}
	}
	
	public String getLabel	()											{		return _model.getLabel				();																}
	public BranchShadedSection addShadedSection	(FloatPair progRange, double sq, int colr, FloatPair fadeRange, boolean snapToPoints)	{
		// The section is handed the same point list objects that render refills, so it works from
		// the current outline.
		BranchShadedSection shader = new BranchShadedSection (leftPoints, rightPoints, progRange, sq, colr, fadeRange, snapToPoints);
		_shadedSections.push										(shader);
		return shader;
	}
	public int getTipColor																		()												{			return _hasSegColors ? _segColors .get (_segColors .length - 1) : _color;			}
	public BranchModel getModel																	()												{			return _model;		}

}
