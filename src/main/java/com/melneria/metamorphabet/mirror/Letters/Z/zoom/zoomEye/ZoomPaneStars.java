/*
 * Renders a star-field pane on the inherited disc: ten star fields at staggered far distances
 * behind it, and an anchor point placed beyond the pane's far end. configDisc creates the fields
 * from the disc radius and the frame height, and updateRender depends on them; buildObjects
 * creates the anchor. Each updateRender draws the disc at 0.75 scale, then steps, locates and
 * renders every field against the disc's current screen radius, and relocates the anchor.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.stars.ZoomStarField;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZoomPaneStars extends ZoomPaneDisc {
	private final int NUM_STAR_FIELDS = 10;
	private CustomArray <ZoomStarField> _starFields;
	private int _starColor;
	private Palette _letterPalette;
	private double _maxFrameW;
	private double _maxFrameH;
	private ThreeDeePoint _starAnchor;
	public ZoomPaneStars () {}
	public ZoomPaneStars (int bgColr, int starColr, Palette letterPal, double frameW, double frameH) {
		if (getClass () == ZoomPaneStars.class) {
			initializeZoomPaneStars (bgColr, starColr, letterPal, frameW, frameH);
		}
	}
	protected void initializeZoomPaneStars (int bgColr, int starColr, Palette letterPal, double frameW, double frameH) {
		super.initializeZoomPaneDisc (bgColr);
		_starColor = starColr;
		_letterPalette = letterPal;
		_maxFrameW = frameW;
		_maxFrameH = frameH;
	}
	protected void buildObjects () {
		// Placed _paneLength + perspex ahead of the pane anchor; updateRender relocates it each
		// frame for callers of getStarAnchor.
		_starAnchor = new ThreeDeePoint (_anchorPoint, 0, _paneLength + _anchorPoint.perspex);
	}
	public void configDisc (double discR, double globeVizRad) {
		super.configDisc (discR, globeVizRad);
		_starFields = new CustomArray < ZoomStarField > ();
		double starDistA = 100000, starDistB = 150000;
		// Example: frame height 768 and disc radius 96 give fullDepth 4, and with perspex 1000
		// fullDist is 250, which is added to every field's distance.
		double fullDepth = _maxFrameH / 2 / _discRad, fullDist = _anchorPoint.perspex / fullDepth;
		for (int n = 0; n < NUM_STAR_FIELDS; n++) {
			// The blend fraction n / 9 spreads the fields evenly from 100000 (n = 0) to 150000 (n
			// = 9); n = 3 gives about 116667.
			double lokeDist = Globals.blendFloats (starDistA, starDistB, n / (NUM_STAR_FIELDS - 1.0));
			// The last argument runs from 0 to 0.9 in steps of 0.1.
			ZoomStarField starField = new ZoomStarField (_anchorPoint, fullDist + lokeDist, _maxFrameW, _maxFrameH, _starColor, _fillColor, n / 10.0);
			starField.setAY (lokeDist);
			_starFields.push (starField);
			addBgClip (starField);
		}
	}
	public ThreeDeePoint getStarAnchor () {
		return (_starAnchor);
	}
	public void updateRender (ThreeDeeTransform trans) {
		// Reuses the shared Globals scratch transform for the 0.75-scaled copy instead of keeping
		// a transform of its own.
		Globals.tempThreeDeeTransform.matchTransform (trans);Globals.tempThreeDeeTransform.scale (0.75);
		super.updateRender (Globals.tempThreeDeeTransform);
		stepAndRenderStars (true);
		_starAnchor.locate ();
	}
	public void stepAndRenderStars (boolean doPruning) {
		// This is the disc's projected radius; for example, radius 96 at depth 0.5 gives 48. When
		// it is zero or negative, infinity is passed instead.
		double vRad = _discRad * _discAnchor.depth;
		int fieldCount = _starFields.getLength ();
		for (int i = 0; i < fieldCount; i++) {ZoomStarField starField = _starFields.get (i);
		    starField.step ();
            starField.locate ();
            starField.updateRender (_discAnchor.vPoint (), (vRad > 0 ? vRad : Double.POSITIVE_INFINITY), bgDisc, doPruning);
            
		}
	}
	public void addForegroundObject (DisplayObject obj) {
		addFgClip (obj);
	}
	public void removeForgroundObject (DisplayObject obj) {
		removeChild (obj);
	}
	public void setSoloMode () {
		removeChild (bgDisc);
	}
}
