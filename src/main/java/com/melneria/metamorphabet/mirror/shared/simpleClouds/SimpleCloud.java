/*
 * Builds one cloud as a ThreeDeePart made of ThreeDeeCircle discs, one per CloudNode, each offset
 * from the shared anchor point and tinted between two colors by its z. updateRender locates and
 * renders every disc for a transform, and on its first call also runs updateDepths once.
 * determineBounds caches a bounds rect that getVizBounds returns; until determineBounds runs,
 * getVizBounds gives null.
 */
package com.melneria.metamorphabet.mirror.shared.simpleClouds;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class SimpleCloud extends ThreeDeePart {
	//•••••••Vrbls•••••••
    private Bounds _vizBounds;
	/**
	 * Set by the first updateRender, so updateDepths runs only once; later renders keep the depth
	 * order from that call.
	 */
	private boolean depthSet;
	protected CustomArray<ThreeDeeCircle> nodes;
	//•••••••Constructors & Initializers•••••••
	public SimpleCloud() {
		}
	public SimpleCloud(ThreeDeePoint aPt, CustomArray<CloudNode> cloudPosArr, int cloudColr, int shadeColr) {
		super();
		// Skipped for subclasses, which must call initializeSimpleCloud themselves.
		if (getClass() == SimpleCloud.class) {
			initializeSimpleCloud(aPt, cloudPosArr, cloudColr, shadeColr);
			}
		}
	protected void initializeSimpleCloud(ThreeDeePoint aPt, CustomArray<CloudNode> cloudPosArr, int cloudColr, int shadeColr) {
		super.initializeThreeDeePart(aPt);
		nodes = new CustomArray<ThreeDeeCircle>();

		double tintRange = 30;
		// On devices with an iPadEquivalent of 3 or less, this cloud's discs use a lower default
		// circle resolution; the default is set back to 1 after the loop in every case.
		if (Globals.iPadEquivalent <= 3) {
			Graphics.setDefaultCircleResolution(0.25);
		}
		int count = cloudPosArr.getLength();
		for (int i = 0; i < count; i++) {
			CloudNode node = cloudPosArr.get(i);
			// Every disc shares this cloud's anchorPoint, so the node coordinates are offsets from
			// the cloud's position.
			ThreeDeeCircle disc = new ThreeDeeCircle(anchorPoint, node.r);
			disc.setAX(node.x);
			disc.setAY(node.y);
			disc.setAZ(node.z);
			//	need to be careful with this
			disc.anchorPoint.fuseInitCoords();
			nodes.push(disc);
			addPart(disc);

			// Nodes with z of 0 or more get tint 0 (plain cloudColr), and those at z of -30 or
			// less get full shadeColr; for example, z = -15 gives 0.5, an even blend.
			double tintVal = Globals.min(1, Globals.max(0, -node.z / tintRange));
			disc.setColor(ColorTools.blend(cloudColr, shadeColr, tintVal));
			}
		Graphics.setDefaultCircleResolution(1);
		}
	//•••••••Public & Overriden Methods•••••••

	public void updateRender(ThreeDeeTransform trans) {
		int count = nodes.getLength();
		ThreeDeeCircle displayNode;
		for (int i = 0; i < count; i++) {
			displayNode = nodes.get(i);
			displayNode.customLocate(trans);
			displayNode.customRender(trans);
			}
		if (!depthSet) {
			depthSet = true;
			updateDepths();
			}
		}

	public void determineBounds() {
		// Bounds are measured in the root part's coordinate space.
		_vizBounds = Bounds.fromRect(getBounds(getRoot()));
	}

	public Bounds getVizBounds() {
		return _vizBounds;
	}

}
