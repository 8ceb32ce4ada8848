/*
 * Builds an eyelid outline from a closed Bezier and fills it as a 2D shape with a separate pupil.
 * setOpenFrac samples the first half of the curve as the top strand and the second half as the
 * bottom strand. It then squeezes each top and bottom pair toward their midpoint by an eased open
 * fraction. render2d draws the stored strands, so it needs setOpenFrac to have run with a value
 * above 0. Both the form and the pupil start hidden, and each setOpenFrac call sets their
 * visibility.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class EyeForm {

	protected BezierPath shapeBezier;
	protected int numPts;
	protected Shape form;
	protected int whiteColor;
	protected PointArray topStrand;
	protected PointArray btmStrand;
	protected DisplayObject pupil;
	protected double _scl;

	/**
	 * Last open fraction whose strands were computed; 0 means closed.
	 */
	protected double openFrac;
	public boolean visible;

	public EyeForm() {
	}


	/**
	 * The init call runs only for this exact class, so subclasses must call an initializer
	 * themselves.
	 */
	public EyeForm(int numDrawPts, BezierPath shapeBez, double pupilR, double scl, int whiteColr, int pupilColr) {
		if (getClass() == EyeForm.class) {
			initializeEyeForm(numDrawPts, shapeBez, pupilR, scl, whiteColr, pupilColr);
		}
	}

	protected void initializeEyeForm(int numDrawPts, BezierPath shapeBez, double pupilR, double scl, int whiteColr, int pupilColr) {
		numPts = numDrawPts;
		shapeBezier = shapeBez;
		whiteColor = whiteColr;
		_scl = scl;
		topStrand = new PointArray();
		btmStrand = new PointArray();
		form = new Shape();
		// makePupil is an overridable hook, so it runs after the other fields are set. It is given
		// a radius already multiplied by scl.
		pupil = makePupil(pupilR * scl, pupilColr);
		openFrac = 0;
		visible = false;
		form.setVisible(false);
		pupil.setVisible(false);
	}

	public Shape getForm() {
		return form;
	}

	public DisplayObject getPupil() {
		return pupil;
	}

	protected Shape makePupil(double r, int pupilColr) {
		return Globals.makeCircle(r, pupilColr);
	}

	/**
	 * Strands are rebuilt only when the eye is open and the fraction has changed; a closed eye
	 * keeps its old strands but is hidden.
	 */
	public void setOpenFrac(double newOpenFrac) {
		visible = newOpenFrac > 0;
		if (visible && newOpenFrac != openFrac) {
			openFrac = newOpenFrac;
			double eyeFrac = Curves.easeOut(openFrac);
			topStrand.length = 0;
			btmStrand.length = 0;
			for (int p = 0; p < numPts; p++) {
				// Samples run from p/numPts up to but not including 1, so the top strand covers
				// curve fractions [0, .5) and the bottom strand covers [.5, 1).
				double frac = (double)p / (double)numPts;
				CGPoint topPt = shapeBezier.getPointAtFrac(frac * .5);
				CGPoint btmPt = shapeBezier.getPointAtFrac(.5 + frac * .5);
				topStrand.push(topPt);
				btmStrand.push(btmPt);
			}
			for (int p = 0; p < numPts; p++) {
				CGPoint topPt = topStrand.get(p);
				// The bottom strand runs back along the curve, so top point p pairs with bottom
				// point numPts-p-1. With eyeFrac .5, a top y of 10 and a paired bottom y of -10
				// share midpoint 0 and become 5 and -5. At eyeFrac 0 both collapse onto the
				// midline.
				CGPoint btmPt = btmStrand.get(numPts - p - 1);
				double midY = (topPt.y + btmPt.y) / 2;
				double midX = (topPt.x + btmPt.x) / 2;
				topPt.y = topPt.y * eyeFrac + (1 - eyeFrac) * midY;
				btmPt.y = btmPt.y * eyeFrac + (1 - eyeFrac) * midY;
				topPt.x = topPt.x * eyeFrac + (1 - eyeFrac) * midX;
				btmPt.x = btmPt.x * eyeFrac + (1 - eyeFrac) * midX;
			}
		}
		form.setVisible(visible);
		pupil.setVisible(visible);
	}

	public void render2d() {
		if (visible) {
			Graphics g = form.graphics;
			g.clear();
			g.beginFill(whiteColor);
			int p;
			// The outline starts at the last top point, runs through the bottom strand, then runs
			// through the top strand and back to that start, with every coordinate scaled by _scl.
			g.moveTo(topStrand.get(numPts - 1).x * _scl, topStrand.get(numPts - 1).y * _scl);
			for (p = 0; p < numPts; p++) {
				CGPoint btmPt = btmStrand.get(p);
				g.lineTo(btmPt.x * _scl, btmPt.y * _scl);
			}
			for (p = 0; p < numPts; p++) {
				CGPoint topPt = topStrand.get(p);
				g.lineTo(topPt.x * _scl, topPt.y * _scl);
			}
		}
	}


}
