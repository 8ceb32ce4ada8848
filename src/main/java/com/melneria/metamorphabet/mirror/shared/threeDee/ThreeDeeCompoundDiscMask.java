/*
 * Builds a white mask sprite that follows a ThreeDeeDisc's on-screen position, scale and rotation.
 * It holds a circle and an optional rectangle that extends from the disc centre. updateRender
 * shows the sprite only when the disc's side check is 1, detaches the circle while the sprite is
 * hidden, and copies the disc's transform only while it is visible. setCompoundMode attaches or
 * detaches the rectangle on its own.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;

public class ThreeDeeCompoundDiscMask extends Sprite {
	private ThreeDeeDisc srcDisc;
	private Shape rect;
	private Shape drawDisc;

	public ThreeDeeCompoundDiscMask () {
	}


	public ThreeDeeCompoundDiscMask (ThreeDeeDisc srcDiscObj, double extDist) {
		super();
		if (getClass() == ThreeDeeCompoundDiscMask.class) {
			initializeThreeDeeCompoundDiscMask(srcDiscObj, extDist);
			}
		}

	protected void initializeThreeDeeCompoundDiscMask(ThreeDeeDisc srcDiscObj, double extDist) {
		super.initializeSprite();
		rect = new Shape();
		rect.graphics.beginFill(0xFFFFFF);
		// The rectangle spans x 0 to extDist and y -100 to 100, so its left edge sits on the disc
		// centre and its 200 height matches the diameter of the 50-radius circle.
		rect.graphics.drawRect(0, -100, extDist, 200);
		addChild(rect);
		srcDisc = srcDiscObj;
		drawDisc = Globals.makeCircle(50, 0xffffff);
		addChild(drawDisc);
	}

	public void updateRender() {
		setVisible(srcDisc.getSideCheck() == 1);
		if (getVisible() && drawDisc.getParent() == null) {
			addChild(drawDisc);
			} else if (!getVisible() && drawDisc.getParent() == this) {
			removeChild(drawDisc);
			}
		if (getVisible()) {
			drawDisc.setX(srcDisc.getX());
			drawDisc.setY(srcDisc.getY());
			rect.setX(srcDisc.getX());
			rect.setY(srcDisc.getY());
			drawDisc.setScaleX(srcDisc.getScaleX());
			drawDisc.setScaleY(srcDisc.getScaleY());
			drawDisc.setRotation(srcDisc.getRotation());
			// The rectangle's height follows twice the disc's absolute y scale, ignoring the sign.
			// The extra 180 degrees turns the rectangle so it extends away from the centre on the
			// side opposite the disc's rotated x axis.
			rect.setScaleY(Math.abs(srcDisc.getScaleY()) * 2);
			rect.setRotation(srcDisc.getRotation() + 180);
			}
	}

	public void setCompoundMode(boolean boo) {
		if (boo && rect.getParent() == null) {
			addChild(rect);
			} else if (!boo && rect.getParent() == this) {
			removeChild(rect);
			}
	}

	}
