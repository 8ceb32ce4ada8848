/*
 * Renders a sky disc pane: petals behind the inherited disc, and a layer of clouds in front that
 * is clipped to the disc's own outline. initializeZoomPaneSky creates the cloud shell, mask and
 * transforms. configDisc builds the petals from the disc anchor and radius, and buildObjects
 * places the clouds from the "Z_zoomCloudMap" position data. Each updateRender scales the incoming
 * transform twice, by half for the disc and petals and by 0.3 for the clouds, then rebuilds the
 * mask and the disc bounds that the clouds render against.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.clouds.ZoomCloud;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class ZoomPaneSky extends ZoomPaneDisc {
	private ThreeDeeTransform _baseTrans;
	private ThreeDeeTransform _cloudTrans;
	private double _perspex;
	private CustomArray<ZoomCloud> _clouds;
	private ZoomPanePetalsFlap _petals;
	private Shape _maskDisc;
	private Sprite _cloudShell;
	private int _cloudColorLight;
	private int _cloudColorDark;
	private int _petalColor;
	Bounds _discBounds;
	public ZoomPaneSky ()	{	}
	public ZoomPaneSky (int bgColr, int bgColrLight, int cloudColrLight, int cloudColrDark, int petalColr)	{
		// Setup runs here only when the object is exactly a ZoomPaneSky; a subclass must call
		// initializeZoomPaneSky from its own constructor.
		if (getClass () == ZoomPaneSky.class) {
			initializeZoomPaneSky (bgColr, bgColrLight, cloudColrLight, cloudColrDark, petalColr);
		}
	}
	protected void initializeZoomPaneSky (int bgColr, int bgColrLight, int cloudColrLight, int cloudColrDark, int petalColr) {
		super.initializeZoomPaneDisc (bgColr);
		setBgGradient (bgColrLight);
		_petalColor = petalColr;
		_cloudColorLight = cloudColrLight;
		_cloudColorDark = cloudColrDark;
		_cloudShell = new Sprite ();
		_maskDisc = new Shape ();
		// The cloud shell and the mask disc both go in as foreground clips; the mask shape stays
		// empty until updateRender fills it.
		addFgClip (_cloudShell);
		addFgClip (_maskDisc);
		_baseTrans = new ThreeDeeTransform ();
		_cloudTrans = new ThreeDeeTransform ();
		_discBounds = new Bounds ();
	}
	public void configDisc (double discRad, double globeVizRad)	{
		super.configDisc (discRad, globeVizRad);
		// Built after super.configDisc because it reads _discAnchor and _discRad set there; it is
		// inserted at index 0 of the background clips.
		_petals = new ZoomPanePetalsFlap (_discAnchor, _discRad, _petalColor);
		addBgClip (_petals, 0);
	}
	protected void buildObjects ()	{
		ObjPosSet cloudMap = DataManager.getObjPosSet ("Z_zoomCloudMap");
		_perspex = 1000;
		_clouds = new CustomArray <ZoomCloud> ();
		CustomArray < ObjPosData > c_arr = cloudMap.getObjects ();
		int objCount = c_arr.getLength ();
		for (int i = 0; i < objCount; i++) {ObjPosData objPos = c_arr.get (i);
            _clouds.push (makeCloud (objPos));
        }
		// Sorting by aY before adding means the shell's child order follows ascending aY.
		_clouds.sortOn ("aY", "NUMERIC");
		int cloudCount = _clouds.getLength ();
		for (int i = 0; i < cloudCount; i++) {ZoomCloud cloud = _clouds.get (i);
		    _cloudShell.addChild (cloud);
        }
	}
	public void updateRender (ThreeDeeTransform trans)	{
		_petals.setSpin (_spin);
		_baseTrans.matchTransform (trans);
		_baseTrans.scale (0.5);
		super.updateRender (_baseTrans);
		_cloudTrans.matchTransform (trans);
		_cloudTrans.scale (0.3);
		// While the anchor is in front (depth above zero), the background disc outline is redrawn
		// into _maskDisc and used as a texture mask on the cloud shell; otherwise the mask is
		// cleared and the shape hidden.
		if (_anchorPoint.depth > 0) {
			Graphics g = _maskDisc.graphics;
			g.clear ();g.beginFill (_fillColor);
			renderBgDiscToGraphics (g);
			MaskBridge.setTextureMask (_cloudShell, _maskDisc);
			_maskDisc.setVisible (true);
		} else {
			MaskBridge.clearMask (_cloudShell);
			_maskDisc.setVisible (false);
		}
		// Rebuilt every frame, either from the two rectangle corners or from every disc outline
		// point, then handed to each visible cloud's render.
		_discBounds.clear ();
        if (_drawRect)  {
            _discBounds.integrateCoords (_xMin, _yMin);
            _discBounds.integrateCoords (_xMax, _yMax);
        }   else  {
            PointArray discPts = discRenderPts;
            int discPtCount = discPts.getLength ();
        for (int i = 0; i < discPtCount; i++) {CGPoint discPt = discPts.get (i);
                _discBounds.integratePoint (discPt);
            }
        }
		int cloudCount = _clouds.getLength ();
		for (int i = 0; i < cloudCount; i++) {ZoomCloud cloud = _clouds.get (i);
		    cloud.customLocate (_cloudTrans);
			// Clouds at zero or negative depth are hidden and skip rendering.
			if (cloud.anchorPoint.depth > 0) {
                cloud.customRender (_cloudTrans, _discBounds);
                cloud.setVisible (true);
            }   else  {
                cloud.setVisible (false);
            }
        }
		_petals.locate ();
		_petals.customRender (_baseTrans);
	}
	private ZoomCloud makeCloud (ObjPosData objPos)	{
		Point3d coords = get3dCoordsFromObjPos (objPos);
		ZoomCloud cloud = new ZoomCloud (_anchorPoint, 7, 3, 3, _cloudColorLight, _cloudColorDark);
		double spreadXZ = 8;
		double spreadY = 2;
		// Example: map coords (1, 3, -2) give a cloud at (8, _paneLength / 2 + 6, -16), so the
		// clouds spread wide in x and z but little in height.
		cloud.setCoords (coords.x * spreadXZ, _paneLength / 2.0 + coords.y * spreadY, coords.z * spreadXZ);
		return (cloud);
	}

	public DisplayObject getPetals () {
		return (_petals);
	}
}
