/*
 * Builds a forest scene inside the disc pane: a gradient horizon band, a hill layer, trees placed
 * from the Z_zoomTreeMap position data, and a ring of round petals in the foreground. buildObjects
 * creates the band, hills and trees, configDisc creates the petals, and updateRender needs both
 * done first. Unlike the base class, configDisc builds no disc outline or disc anchor and
 * updateRender does not draw bgDisc. The spin still comes from the base class and is handed to the
 * petals each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class ZoomPaneForest extends ZoomPaneDisc
{

	private double _horizonH;

	private int _flapColor;
	
	private int _gradientBgColor;
	private Shape _gradientForm;
	private int _treeColorDark;
	private int _treeColorLight;
	private CustomArray<ZoomTree> _trees;
	private ZoomForestHills _hills;
	
	private ThreeDeePoint _hillPoint;

	private int _perspex;
	private ThreeDeeTransform _workTrans;

	ZoomPanePetalsRound _petals;
	
	private final double FLOOR_Z = -410;

	
	public ZoomPaneForest() {
	}

	public ZoomPaneForest(int bgColr,int bgColrLight,int hillColr,int treeLight,int treeColrDark,int flapColr) {
		if (getClass() == ZoomPaneForest.class) {
			initializeZoomPaneForest(bgColr,bgColrLight,hillColr,treeLight,treeColrDark,flapColr);
		}
	}

	protected void initializeZoomPaneForest(int bgColr,int bgColrLight,int hillColr,int treeLight,int treeColrDark,int flapColr) {
		super.initializeZoomPaneDisc(bgColr);
		_gradientBgColor = bgColrLight;
		_treeColorLight = treeLight;
		_treeColorDark = treeColrDark;
		// Hills are tinted with the midpoint between _fillColor and the light background color.
		_hills = new ZoomForestHills(hillColr,ColorTools.blend(_fillColor,_gradientBgColor,0.5));
		_flapColor = flapColr;
	}


	@Override
	protected void buildObjects() {
		FloatArray gradAlphas = new FloatArray(1, 1);
		FloatArray gradRatios = new FloatArray(0, 255);
		IntArray gradColors = new IntArray(_fillColor, _gradientBgColor);
		
		_horizonH = 250;
		//make gradient drop
		_gradientForm = new Shape();
		GradientUtil.setLinearGradientFill(_gradientForm.graphics,FrameBounds.width,_horizonH,0.5*Math.PI,0,0,gradColors,gradAlphas,gradRatios);
		_gradientForm.graphics.drawRect(0,0,FrameBounds.width,_horizonH);
		
		ObjPosSet treeMap = DataManager.getObjPosSet("Z_zoomTreeMap");
		treeMap.scaleY(6.0);
		// Set before the tree loop because makeTree uses it.
		_perspex = 1000;
		_hillPoint = new ThreeDeePoint(_anchorPoint,0,_paneLength*2,0);

		addBgClip(_gradientForm);
		addBgClip(_hills);

		_trees = new CustomArray<ZoomTree>();
		CustomArray<ObjPosData> objPosArray = treeMap.getObjects();
		int objCount = objPosArray.getLength();
		for (int objIndex = 0; objIndex < objCount; objIndex++) {
			ObjPosData objPos = objPosArray.get(objIndex);
			_trees.push(makeTree(objPos));
		}
		// Sorted by ascending aY and added from the end, so trees with larger aY enter the display
		// list first and are drawn behind those with smaller aY.
		_trees.sortOn("aY","NUMERIC");

		for (int n = _trees.getLength()-1; n >= 0; n--) {
			ZoomTree tree = _trees.get(n);
			addChild(tree);
		}

		//re-color
		_trees.sortOn("aX","NUMERIC");
		// After re-sorting by aX, neighbours alternate colors: even positions dark, odd positions
		// light.
		int i = 0;
		int treeCount = _trees.getLength();
		for (int treeIndex = 0; treeIndex < treeCount; treeIndex++) {
			ZoomTree tree = _trees.get(treeIndex);
			tree.setColor((i%2==0)?_treeColorDark:_treeColorLight);
			i++;
		}
		_workTrans = new ThreeDeeTransform();
	}

	
	@Override
	public void configDisc(double discRad,double globeVizRad) {
		_discRad = discRad;

		_petals = new ZoomPanePetalsRound(_anchorPoint, _discRad, _flapColor);
		addFgClip(_petals);
	}
	
	@Override
	public void updateRender(ThreeDeeTransform trans) {
		_petals.setSpin(_spin);
		
		_workTrans.matchTransform(trans);
		// Hills and trees use the transform shrunk by 0.02; the petals below get an unshrunk copy.
		_workTrans.scale(0.02);
		_hillPoint.customLocate(_workTrans);
		
		// r is the disc's screen radius; behind the viewer it is unbounded, so the clamps fall
		// back to the pane bounds. E.g. depth 2 and _discRad 150 give r 300, so with _xMin -512
		// the hills' left edge is -300.
		double r = (_anchorPoint.depth < 0) ? Double.POSITIVE_INFINITY : _anchorPoint.depth * _discRad;
		
		_hills.renderAtPos(_hillPoint.vx,_hillPoint.vy,Globals.max(-r, _xMin),Globals.min(r, _xMax),Globals.min(r, _yMax));
		
		int treeCount = _trees.getLength();
		for (int treeIndex = 0; treeIndex < treeCount; treeIndex++) {
			ZoomTree tree = _trees.get(treeIndex);
			tree.customLocate(_workTrans);
			// Trees with non-positive depth are hidden rather than rendered.
			if (tree.anchorPoint.depth > 0) {
				tree.render();
				tree.setVisible(true);
			} else {
				tree.setVisible(false);
			}
		}
		_petals.locate();

		// Refilling from trans drops the 0.02 scale before the petals are located.
		_workTrans.matchTransform(trans);
		_workTrans.scale(1.0);
		_petals.updateRender(_workTrans);

		// The band is as wide as the disc on screen, capped at the frame width; e.g. _discRad 150
		// at depth 2 gives 600, placed from x = -300 so it is centered.
		double min = (_anchorPoint.depth > 0) ? Globals.min(_discRad*_anchorPoint.depth*2.0,FrameBounds.width) : FrameBounds.width;
		//make gradient drop
		_gradientForm.setX(-min/2.0);
		_gradientForm.setWidth(min);
		// With _horizonH 250 this puts the band's top at -100.
		_gradientForm.setY(-_horizonH/2.0 + 25);
	}

	private ZoomTree makeTree(ObjPosData objPos) {
		double ix = objPos.x;
		double iy = -objPos.y;

		// Map y is negated and stretched tenfold into a distance beyond _paneLength.
		double initY = _paneLength + 10*iy;
		
		double vz = FLOOR_Z * _perspex/_initY;
		// vz is the floor height in screen terms at the pane's base distance, and dpthScl =
		// (_initY + initY) / _perspex rescales it for this tree's own distance.
		double dpthScl = 1.0/(_perspex / (_initY + initY));

		// Size grows with scaleX: scaleX 0.1 gives scl 1, so radius 90 and length 400.
		double scl = objPos.scaleX * 10.0;
		double baseRad = 90;
		double baseLength = 400;
		ZoomTree tree = new ZoomTree(_anchorPoint,baseRad*scl,baseLength*scl);
		double sprd = 9.0;
		tree.setCoords(ix*sprd,initY,vz*dpthScl);

		return tree;
	}



}
