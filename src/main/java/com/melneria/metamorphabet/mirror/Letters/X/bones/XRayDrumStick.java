/*
 * Draws a stick from six circles laid along the local x axis, plus an inner cylinder that appears
 * once outro progress starts. updateFromModel copies radii and positions from the MalletModel, so
 * the model's fields must already be set. customRender places every circle under the model's z
 * rotation. It then fills two bridged outlines, baseA to tipA and baseB to tipB, both bent through
 * the shared guide circles.
 */
package com.melneria.metamorphabet.mirror.Letters.X.bones;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.MalletModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class XRayDrumStick extends XRayBone {
	
	ThreeDeeCircle baseA, baseB, baseGuide, tipGuide, tipA;
	private ThreeDeeCircle tipB;
    private ThreeDeeCylinder innerCylinder;
	
	private int _fillColor;

	private CustomArray<ThreeDeeCircle> _circles;
	
	public XRayDrumStick() {};

	public XRayDrumStick(ThreeDeePoint aPt, MalletModel model) {
		if (getClass() == XRayDrumStick.class) { initializeXRayDrumStick(aPt, model); };
	}

	protected void initializeXRayDrumStick(ThreeDeePoint aPt, MalletModel model) {
		super.initializeXRayBone(aPt, model);
		// Every circle starts at radius 1; updateFromModel, at the end of this initializer, sets
		// the real radii and offsets.
		baseA = new ThreeDeeCircle(anchorPoint, 1);
		baseB = new ThreeDeeCircle(anchorPoint, 1);
		baseGuide = new ThreeDeeCircle(anchorPoint, 1);
		tipGuide = new ThreeDeeCircle(anchorPoint, 1);
		tipA = new ThreeDeeCircle(anchorPoint, 1);
		tipB = new ThreeDeeCircle(anchorPoint, 1);
        innerCylinder = new ThreeDeeCylinder(anchorPoint, 1, 1, Globals.axisX(1));
		_fillColor = model.stemColor;
		baseA.setColor(model.stemColor);
		baseB.setColor(model.stemColor);
		tipA.setColor(model.tipColor);
		tipB.setColor(model.tipColor);
		innerCylinder.setColor(model.stemColor);
		// Only four circles become parts; the two guide circles serve only as bridge controls.
		addPart(baseA);
		addPart(baseB);
		addPart(tipA);
		addPart(tipB);
		// Holds the guide circles too, so customRender locates them before they shape the bridges.
		_circles = new CustomArray<ThreeDeeCircle>(new ThreeDeeCircle[]{baseA, baseB, baseGuide, tipGuide, tipA, tipB});
		updateFromModel();
	}

	public void updateFromModel() {
		MalletModel myModel = (MalletModel)_model;
		baseA.r = myModel.baseRadA;
		baseB.r = myModel.baseRadB;
		baseGuide.r = myModel.baseRadGuide;
		tipGuide.r = myModel.tipRadGuide;
		tipA.r = myModel.tipRadA;
		tipB.r = myModel.tipRadB;

        //  stem location
        double lngth = myModel.totalLength;
        double tipOffset = myModel.tipOffset;
        double baseOffset = myModel.baseOffset;
        double centerOffset = myModel.gripOffset;

        double tipR = myModel.tipRad;
        double stemR = myModel.stemRad;
        // depth at which the stem's edge meets the tip sphere
        double stemOffsetDist = tipR - Math.sqrt(tipR * tipR - stemR * stemR);
        innerCylinder.setRadius(myModel.stemRad);
        // With lngth 200 this gives 200 - 22 + 1.51 = 179.51. If the cylinder is centred on its x,
        // the next line puts its ends at -lngth/2 and lngth/2 - tipR + stemOffsetDist, both
        // shifted by gripOffset.
        innerCylinder.setLength(lngth - tipR + stemOffsetDist);
        innerCylinder.setAX(-tipR / 2 + stemOffsetDist / 2 + myModel.gripOffset);


		// Tip circles sit at +lngth/2 and base circles at -lngth/2, and gripOffset shifts the
		// whole stick along x.
		tipA.setAX(lngth / 2 + centerOffset);
		tipB.setAX(lngth / 2 + centerOffset);
		baseA.setAX(-lngth / 2 + centerOffset);
		baseB.setAX(-lngth / 2 + centerOffset);
		tipGuide.setAX(myModel.tipControlExt + centerOffset);
		baseGuide.setAX(myModel.baseControlExt + centerOffset);


		// Each A/B pair is split by ±offset in y. The model blends both offsets to 0 as boneProg
		// reaches 1, so each pair then coincides.
		tipA.setAY(tipOffset);
		tipB.setAY(-tipOffset);
		baseA.setAY(baseOffset);
		baseB.setAY(-baseOffset);
	}

    public void setOutroProg(double val) {
        // The getParent check keeps the cylinder from being added twice; nothing here removes it
        // again.
        if (val > 0 && innerCylinder.getParent() == null) addPart(innerCylinder);
    }

	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
        // The shared temp transform is overwritten on every call, so it must be rebuilt here
        // before any child is located.
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_model.getState().zRote));
		int l = _circles.getLength();
        ThreeDeeCircle circle;
		for (int n = 0; n < l; n ++ ) {
			circle = _circles.get(n);
			circle.customLocate(Globals.tempThreeDeeTransform);
			circle.customRender(Globals.tempThreeDeeTransform);
		}
        // The cylinder is drawn, and depths updated, only after setOutroProg has added it.
        if (innerCylinder.getParent() != null) {
            innerCylinder.customLocate(Globals.tempThreeDeeTransform);
            innerCylinder.customRender(Globals.tempThreeDeeTransform);
            updateDepths();
        }
		Graphics g = graphics;
		g.clear();
		g.beginFill(_fillColor);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, baseA, baseGuide, tipGuide, tipA);
		// The fill is started again so the second outline is filled on its own.
		g.beginFill(_fillColor);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, baseB, baseGuide, tipGuide, tipB);
	}
}
