/*
 * Draws one jellyfish from a JellyfishModel, using a head part plus one tail strand per model tail
 * chain. The tails draw into three shared shapes, layered behind the head, masked by the head's
 * tail mask, and in front. updatePos copies the model position onto the head. updateRender clears
 * the tail layers and renders the head with the view transform combined with the model's facing.
 * While the model is active, it also redraws the tails, sorted by depth and tinted by height and
 * emergence.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.jellyfish.head.JellyfishRenderHead;
import com.melneria.metamorphabet.mirror.Letters.J.jellyfish.head.JellyfishTailStrand;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.SimpleInkinChain3d;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JellyfishRender extends ThreeDeePart {

	public JellyfishRenderHead head;
	private CustomArray<JellyfishTailStrand> tails;
	private double waveFlow;

	private JellyfishModel _model;
	private int _tailColor;
	private int _bgColor;
	private Shape tailContainerAft;
	private Shape tailContainerFore;
	private Shape tailContainerMasked;

	public JellyfishRender() {
	}

	public JellyfishRender(ThreeDeePoint aPt, JellyfishModel model, Palette headPalette, int tailColor, int bgColor) {
		// Subclasses call the initializer themselves, so this guard keeps it from running twice.
		if (getClass() == JellyfishRender.class) {
			initializeJellyfishRender(aPt, model, headPalette, tailColor, bgColor);
		}
	}

	protected void initializeJellyfishRender(ThreeDeePoint aPt, JellyfishModel model, Palette headPalette, int tailColor, int bgColor) {
		waveFlow = 0.0;
		super.initializeThreeDeePart(aPt);
		_model = model;
		_tailColor = tailColor;
		_bgColor = bgColor;
		tails = new CustomArray<JellyfishTailStrand>();
		tailContainerFore = new Shape();
		tailContainerAft = new Shape();
		tailContainerMasked = new Shape();

		int innerColor = headPalette.getColor("inner");

		CustomArray<SimpleInkinChain3d> tailChains = _model.tailChains;
		int ll = tailChains.getLength();
		for (int n = 0; n < ll; n ++) {
			// Every strand draws into the same three containers, which is why updateRender clears
			// them once per frame before any tail draws.
			tails.push(new JellyfishTailStrand(anchorPoint, _model.tailChains.get(n), _tailColor, innerColor, _bgColor, tailContainerAft, tailContainerFore, tailContainerMasked));
		}
		head = new JellyfishRenderHead(anchorPoint);
		head.setPalette(headPalette);

		// Child order sets the layering: aft tails behind the head, then masked tails, then fore
		// tails on top.
		addChild(tailContainerAft);
		addChild(head);
		addChild(tailContainerMasked);
		addChild(tailContainerFore);
		MaskBridge.setTextureMask(tailContainerMasked, head.getTailMask());
		// The part's depth follows the head's anchor point.
		this.depthPoint = head.anchorPoint;
	}
	public void updatePos() {
		Point3d pos = _model.getPos();
		head.setAX(pos.x);
		head.setAY(pos.y);
		head.setAZ(pos.z);
	}
	public void updateRender(ThreeDeeTransform trans) {
		head.setGlowProg(_model.getDragProg());
		Graphics g = tailContainerAft.graphics;
		g.clear();
		Graphics maskGraph = tailContainerMasked.graphics;
		maskGraph.clear();
		Graphics foreGraph = tailContainerFore.graphics;
		foreGraph.clear();
		waveFlow = _model.getOscVal();
		ThreeDeeTransform localTrans = _model.getFacingTransform();
		// The copy receives the model's facing, leaving trans itself for locating the head and
		// measuring tail positions.
		ThreeDeeTransform totalTrans = trans.cloneThis();
		totalTrans.insertTransform(localTrans);

		head.customLocate(trans);
		head.customRender(totalTrans, _model.getHeadBezier());
		if (_model.isActive()) {
			int ll = tails.getLength();
			boolean bottomVisible = head.bottomVisible();

			// sort tails by depth for render order
			tails.sortOn("depth", "NUMERIC");

			boolean isEmerging = _model.isEmerging();
			head.getTailMask().setCompoundMode(isEmerging);

			Point3d cPt = _model.getTailCenterPoint();
			// Emergence tint falls from 1 to 0 as the emerge fraction rises from 0 to 1.
			double emergeTintVal = 1.0 - _model.getEmergeFrac();
			for (int n = 0; n < ll; n ++) {
				JellyfishTailStrand tail = tails.get(n);
				Point3d tailPos = tail.getBasePointPos();
				Point3d rtnPos = trans.getValuesFromPoint(Point3d.subtract(tailPos, cPt));
				// With controlPointRad as R, a tail at y = -R gives 0, at y = 0 gives 0.25, and at
				// y = R gives 0.5.
				double tintVal = Globals.zeroToOne((rtnPos.y + _model.controlPointRad) / (_model.controlPointRad * 2.0) / 2.0);
				tail.customRender(localTrans, trans, emergeTintVal, tintVal, head.getEndSegment(), bottomVisible, isEmerging, waveFlow);
			}
		}
	}
	public Point3d getTrackPos() {
		return head.anchorPoint.pPoint();
	}
	/**
	 * The same tint goes to all three tail layers and to the head, so the whole jellyfish fades
	 * together.
	 */
	@Override
	public void setTint(int bgColr, double val) {
		Globals.setObjectTint(tailContainerAft, bgColr, val);
		Globals.setObjectTint(tailContainerFore, bgColr, val);
		Globals.setObjectTint(tailContainerMasked, bgColr, val);
		head.setTint(bgColr, val);
	}
}
