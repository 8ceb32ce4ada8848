/*
 * Builds a rectangular window frame in 3D from an outer and an inner ring of corner points. Four
 * dark edge quads join the rings, a fill is recessed by the frame thickness, and an extended outer
 * mask shape sits beyond the frame, with a shutter in front. Construction nests these in depth
 * containers and hands the inner clip and the two mask shapes to shells supplied by the caller.
 * Each render relocates every corner with the transform, redraws each shape, and shows the shutter
 * only while it is not fully open.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Window extends ThreeDeePart {
	
	CustomArray<ThreeDeePoint> windowPtsOuter;
	CustomArray<ThreeDeePoint> windowPtsInner;
	CustomArray<ThreeDeePoint> windowPtsOuterMask;
	ThreeDeeLooseShape windowFrameInnerMask;
	ThreeDeeLooseShape windowFrameInnerFill;
	CustomArray<ThreeDeeLooseShape> windowEdges;
	ThreeDeeLooseShape windowFrameOuterMask;
	
	DepthContainer windowContent;
	WindowShutter shutter;
	public DepthContainer innerClip;
	public DepthContainer outerClip;
	
	private double thickness;
	boolean _outerMaskingOn;
	boolean _shutterFullyOpen;
	
	public Window() {
	}
	public Window(ThreeDeePoint aPoint, Vector3D orientAxis, double w, double h, DepthContainer innerWindowContainer, Sprite innerWindowMaskShell, Sprite outerWindowMaskShell) {
		if (this.getClass() == Window.class) {
			initializeWindow(aPoint, orientAxis, w, h, innerWindowContainer, innerWindowMaskShell, outerWindowMaskShell);
		}
	}
	protected void initializeWindow(ThreeDeePoint aPoint, Vector3D orientAxis, double w, double h, DepthContainer innerWindowContainer, Sprite innerWindowMaskShell, Sprite outerWindowMaskShell) {
		super.initializeThreeDeePart(aPoint);
		// Z-axis windows are 6 deep; every other orientation is 12.
		thickness = (orientAxis == Vector3D.Z_AXIS) ? 6 : 12;
		windowPtsOuter = getWindowPts(w, h, orientAxis);
		windowPtsInner = getWindowPts(w, h, orientAxis);
		
		windowPtsOuterMask = getWindowPts(w, h, orientAxis);
		double maskExt;
		// The mask copy is pushed out from the frame: for Y_AXIS to y = −40 and widened 1.3 times;
		// for Z_AXIS to z = 90 and widened 1.1 times.
		if (orientAxis == Vector3D.Z_AXIS) {
			maskExt = 90;
		} else {
			maskExt = 40;
		}
		ThreeDeePoint pt;
		int maskCount = windowPtsOuterMask.getLength();
		for (int i = 0; i < maskCount; i++) {
			pt = windowPtsOuterMask.get(i);
			if (orientAxis == Vector3D.Y_AXIS) {
				pt.y = -maskExt;
				pt.x *= 1.3;
				pt.z *= 1.3;
			} else if (orientAxis == Vector3D.Z_AXIS) {
				pt.z = maskExt;
				pt.x *= 1.1;
				pt.y *= 1.1;
			}
		}
		
		windowFrameInnerMask = new ThreeDeeLooseShape(windowPtsOuter);
		
		windowEdges = new CustomArray<ThreeDeeLooseShape>();
		
		windowContent = new DepthContainer();
		innerClip = new DepthContainer();
		
		int next;
		for (int n = 0; n < 4; n++) {
			next = (n + 1) % 4;
			// Edge n joins outer corners n and n+1 to inner corners n+1 and n. The modulo makes
			// edge 3 close back onto corner 0.
			CustomArray<ThreeDeePoint> edgePts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{windowPtsOuter.get(n), windowPtsOuter.get(next), windowPtsInner.get(next), windowPtsInner.get(n)});
			ThreeDeeLooseShape windowEdge = new ThreeDeeLooseShape(edgePts);
			windowEdge.setColor(0x333333);
			windowEdges.push(windowEdge);
		}
		
		// The outer mask runs along outer corners 0 to 2, then back through mask corners 2, 3 and
		// 0, sweeping that side of the frame out to the extended mask.
		CustomArray<ThreeDeePoint> outerMaskPts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{windowPtsOuter.get(0), windowPtsOuter.get(1), windowPtsOuter.get(2), windowPtsOuterMask.get(2), windowPtsOuterMask.get(3), windowPtsOuterMask.get(0)});
		windowFrameOuterMask = new ThreeDeeLooseShape(outerMaskPts);
		VertexData.setDrawToCenter(windowFrameOuterMask.graphics);
		
		
		// Recessing works because getWindowPts builds fresh points per call, so moving the inner
		// ring leaves the outer ring and mask in place.
		int innerCount = windowPtsInner.getLength();
		for (int i = 0; i < innerCount; i++) {
			ThreeDeePoint pt2 = windowPtsInner.get(i);
			if (orientAxis == Vector3D.Z_AXIS) {
				pt2.z = -thickness;
			} else {
				pt2.y = thickness;
			}
		}
		windowFrameInnerFill = new ThreeDeeLooseShape(windowPtsInner);
		windowFrameInnerFill.setColor(0x000000);
		
		shutter = new WindowShutter(anchorPoint, w, h, thickness, orientAxis);
		outerClip = new DepthContainer();
		
		// Resulting nesting: windowContent holds the inner mask, innerClip (fill behind the edges)
		// and outerClip (the shutter). innerClip is also handed to the caller's container.
		addBgClip(windowContent);
		windowContent.addFgClip(windowFrameInnerMask);
		innerClip.addBgClip(windowFrameInnerFill);
		windowContent.addFgClip(innerClip);
		
		int edgeCount = windowEdges.getLength();
		ThreeDeeLooseShape edge;
		for (int i = 0; i < edgeCount; i++) {
			edge = windowEdges.get(i);
			innerClip.addFgClip(edge);
		}
		outerClip.addFgClip(shutter);
		windowContent.addFgClip(outerClip);
		
		
		innerWindowContainer.addBgClip(innerClip);
		innerWindowMaskShell.addChild(windowFrameInnerMask);
		outerWindowMaskShell.addChild(windowFrameOuterMask);
	}
	private CustomArray<ThreeDeePoint> getWindowPts(double w, double h, Vector3D orientAxis) {
		if (orientAxis == Vector3D.Y_AXIS) {
			return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{new ThreeDeePoint(anchorPoint, -w / 2, 0, h / 2), new ThreeDeePoint(anchorPoint, w / 2, 0, h / 2), new ThreeDeePoint(anchorPoint, w / 2, 0, -h / 2), new ThreeDeePoint(anchorPoint, -w / 2, 0, -h / 2)});
		} else if (orientAxis == Vector3D.Z_AXIS) {
			return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{new ThreeDeePoint(anchorPoint, -w / 2, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, -h / 2), new ThreeDeePoint(anchorPoint, w / 2, h / 2), new ThreeDeePoint(anchorPoint, -w / 2, h / 2)});
		}
		// Any axis other than Y_AXIS or Z_AXIS yields null, so only those two orientations can
		// build a Window.
		return null;
	}
	public void setOuterMaskEnabled(boolean boo) {_outerMaskingOn = boo;}
	public void setOpenProg(double frac) {
		// The shutter is hidden only when progress is exactly 1.
		_shutterFullyOpen = frac == 1;
		shutter.setOpenProg(frac);
	}
	public void customRender(ThreeDeeTransform trans) {
		int innerCount = windowPtsInner.getLength();
		ThreeDeePoint pt;
		// All three point rings are located before any shape is drawn, because each shape draws
		// from its points' located positions.
		for (int i = 0; i < innerCount; i++) {
			pt = windowPtsInner.get(i);
			pt.customLocate(trans);
		}
		int outerCount = windowPtsOuter.getLength();
		for (int i = 0; i < outerCount; i++) {
			pt = windowPtsOuter.get(i);
			pt.customLocate(trans);
		}
		
		int maskCount = windowPtsOuterMask.getLength();
		for (int i = 0; i < maskCount; i++) {
			pt = windowPtsOuterMask.get(i);
			pt.customLocate(trans);
		}
		
		windowFrameInnerMask.drawShape();
		windowFrameInnerFill.drawShape();
		
		int edgeCount = windowEdges.getLength();
		ThreeDeeLooseShape edge;
		for (int i = 0; i < edgeCount; i++) {
			edge = windowEdges.get(i);
			edge.drawShape();
		}
		
		windowFrameOuterMask.drawShape();
		if (_shutterFullyOpen){
			shutter.setVisible(false);
		} else  {
			shutter.setVisible(true);
			shutter.customLocate(trans);
			shutter.customRender(trans);
		}
	}
	public void clearDrawing() {
		windowFrameInnerFill.graphics.clear();
		windowFrameOuterMask.graphics.clear();
		windowFrameInnerMask.graphics.clear();
		int edgeCount = windowEdges.getLength();
		ThreeDeeLooseShape edge;
		for (int i = 0; i < edgeCount; i++) {
			edge =  windowEdges.get(i);
			edge.graphics.clear();
		}
	}
	
	public void setPalette(Palette pal) {
		// The palette must supply the "edge", "inner" and "face" colours; edge colour is shared by
		// the shutter and the four frame edges.
		int edgeColr = pal.getColor("edge");
		int innerColr = pal.getColor("inner");
		shutter.setPalette(pal.getColor("face"), edgeColr);
		
		int edgeCount = windowEdges.getLength();
		ThreeDeeLooseShape edge;
		for (int i = 0; i < edgeCount; i++) {
			edge =  windowEdges.get(i);
			edge.setColor(edgeColr);
		}
		windowFrameInnerFill.setColor(innerColr);
	}
}
