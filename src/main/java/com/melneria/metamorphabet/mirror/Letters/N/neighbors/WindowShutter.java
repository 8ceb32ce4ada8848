/*
 * Draws one flat grey quad that opens in two stages. setOpenProg first pushes the quad back by the
 * frame thickness while its colour darkens from the light to the dark palette colour. It then
 * slides the quad a full panel height along the face. The quad is built once in
 * initializeWindowShutter around the anchor point, and customRender places it and then draws it
 * with the same transform. Both colours stay 0 until setPalette is called.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.Curves;

public class WindowShutter extends ThreeDeePart
{
	private int _colorLight;
	private int _colorDark;
	private double _w;
	private double _h;

	boolean _emergeIsVertical;


	ThreeDeeShape panel;

	double slideDist;
	double retractDist;

	public WindowShutter() {
	}
	public WindowShutter(ThreeDeePoint aPoint, double w, double h, double frameThickness, Vector3D orientAxis) {
		// Only the exact class initializes here, so a subclass must call initializeWindowShutter
		// itself or panel stays null.
		if (getClass() == WindowShutter.class) {
			initializeWindowShutter(aPoint, w, h, frameThickness, orientAxis);
		}
	}

	protected void initializeWindowShutter(ThreeDeePoint aPoint, double w, double h, double frameThickness, Vector3D orientAxis) {
		super.initializeThreeDeePart(aPoint);
		retractDist = frameThickness;
		slideDist = h;
		// Compared by reference, so only the Z_AXIS constant itself selects the vertical
		// retract-and-slide movement in setOpenProg.
		_emergeIsVertical = (orientAxis == Vector3D.Z_AXIS);


		CustomArray<ThreeDeePoint> panelPts = null;
		_w = w;
		_h = h;


		if (orientAxis == Vector3D.Y_AXIS) {
			// Corners run top-left, bottom-left, bottom-right, top-right, so indices 0 and 3 are
			// the +h/2 edge that setOpenProg pulls in while sliding.
			panelPts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(anchorPoint, -w / 2, 0, h / 2), new ThreeDeePoint(anchorPoint, -w / 2, 0, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, 0, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, 0, h / 2)});
		} else if (orientAxis == Vector3D.Z_AXIS) {
			panelPts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(anchorPoint, -w / 2, h / 2), new ThreeDeePoint(anchorPoint, -w / 2, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, h / 2)});
		}
		panel = new ThreeDeeShape(anchorPoint, panelPts);
		panel.setColor(0x666666);
		addFgClip(panel);

	}


	public boolean setOpenProg(double prog) {
		boolean complete = false;
		double thresh = 0.25;
		double subProg;
		if (prog < thresh) {
			// The first quarter of prog is rescaled to 0..1, so prog 0.125 gives scurve(0.5).
			subProg = Curves.scurve(prog / thresh);
			if (_emergeIsVertical)  panel.setAZ( -retractDist * subProg);
			else  panel.setAY(retractDist * subProg);
			panel.setColor(ColorTools.blend(_colorLight, _colorDark, subProg));
		} else {
			subProg = Curves.scurve((prog - thresh) / (1 - thresh));
			if (_emergeIsVertical) {
				panel.setAZ( -retractDist);
				panel.setAX(slideDist * subProg);
			} else {
				panel.setAY(retractDist);
				panel.setAZ(slideDist * subProg);
				// Lowering the local z of corners 0 and 3 by the same amount the panel is shifted
				// offsets that shift for the +h/2 edge while the opposite edge travels. Because
				// slideDist equals h, both edges meet at subProg 1.
				panel.points.get(0).z = panel.points.get(0).iz - slideDist * subProg;
				panel.points.get(3).z = panel.points.get(3).iz - slideDist * subProg;
			}
			panel.setColor(_colorDark);
			// Returns true for every prog from 0.25 up, that is, once the slide stage has begun.
			complete = true;
		}

		return complete;
	}

	public void customRender(ThreeDeeTransform trans) {
		panel.customLocate(trans);

		panel.customRender(trans);

	}


	public void setPalette(int faceColr, int edgeColr) {
		_colorLight = faceColr;
		_colorDark = edgeColr;

	}

}
