/*
 * Corner variant of the bezier paper tab, with a smaller shadow drift and a smaller reverse rate,
 * plus a default layout. arrangeDefault sets the tab path, halo path, alphas and timers from the
 * menu icon scale and frame size. It then renders the rest state once.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class NavTabPaperBezierCorner extends NavTabPaperBezier {

	protected FloatArray _baseAlphas;
	
	public NavTabPaperBezierCorner() {
		
	}
	public NavTabPaperBezierCorner(BezierGroup bezGroup, double iconScl, int haloColor, int innerColr) {
		if (getClass() == NavTabPaperBezierCorner.class) {
			initializeNavTabPaperBezierCorner(bezGroup, iconScl, haloColor, innerColr);
		}
	}
	
	protected void initializeNavTabPaperBezierCorner(BezierGroup bezGroup, double iconScl, int haloColor, int innerColr) {
		super.initializeNavTabPaperBezier(bezGroup, iconScl, haloColor, innerColr);
	}


	//smaller shadow offset than the base paper tab
	protected CGPoint getShadowFloatOffset(double floatProg) {
		// At floatProg 1 the shadow shifts (2, 4) instead of (5, 10).
		return Point2d.getTempPoint(2 * floatProg, 4 * floatProg);
	}
	
	
	protected double getExpandReverseRate() {
		// This is smaller in magnitude than the base -0.667, so collapsing rewinds more slowly.
		return -0.5;
	}

	
	
	public void arrangeDefault() {
		
		double scl = AlphabetSettings.MENU_ICON_SCALE;
				
		double offset = 206 * scl; 
		double offsetB = 312.5 * scl;
		double tabOffset = 156 * scl;

		// Alpha 0 at rest keeps the tab invisible until it becomes active; this array exists only
		// after arrangeDefault.
		_baseAlphas = new FloatArray(0.0, 1.0, 1.0, 1.0);
		
		// At rest and when active, the tab sits at (206, 206) times scale with z 0.9. Expanded, it
		// sits at (312.5, 312.5) times scale with z 1.5. On explode, z 0 hides any shape placed
		// there.
		setOrientation(Point3d.getTempPoint(offset, offset, 0.9),
					   Point3d.getTempPoint(offset, offset, 0.9),
					   Point3d.getTempPoint(offsetB, offsetB, 1.5),
					   Point3d.getTempPoint(offsetB, offsetB, 0)); 
		
		// Added to the tab offsets, these keep the halo center at (156, 156) times scale for the
		// first three states and move it to the frame center on explode. A z of 0 keeps the halo
		// hidden until expansion, where 12.25 times scale gives a radius of 612.5 times scale.
		setHaloOffsets(Point3d.getTempPoint(-offset+tabOffset, -offset+tabOffset, 0),
					Point3d.getTempPoint(-offset+tabOffset, -offset+tabOffset, 0),
					Point3d.getTempPoint(-offsetB+tabOffset, -offsetB+tabOffset, 12.25 * scl),
					Point3d.getTempPoint(FrameBounds.width/2.0 - offsetB, FrameBounds.height/2.0 - offsetB, AlphabetSettings.PAPER_TAB_MAX_EXPLODE));
		setAlphas(_baseAlphas.get(0), _baseAlphas.get(1), _baseAlphas.get(2), _baseAlphas.get(3));
		// Sets the lengths of the active, expand and explode counters; the give-up counter keeps
		// its length of 300.
		initTimers(30, 12, 40);
		// Draws the rest state at once without stepping; needsRedraw is not called here, so the
		// first stepAndRender still sees _state at -1.
		render(0.0, 0.0, 0.0);
		
	}
}
