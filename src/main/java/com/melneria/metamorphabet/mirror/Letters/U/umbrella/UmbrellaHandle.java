/*
 * Draws the umbrella stem as two coaxial cylinders along z, a plain one and an overlaid one shaded
 * at its far end, and keeps an invisible quad over the stem for hit testing.
 * setLengthAndShadowProg sizes both cylinders; customRender locates and renders them, then redraws
 * the quad from the stem's projected end discs.
 */
package com.melneria.metamorphabet.mirror.Letters.U.umbrella;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class UmbrellaHandle extends ThreeDeePart {

	private ThreeDeeCylinder stem;
	private ThreeDeeCylinder stemShaded;
	
	public UmbrellaHandle () { }
	
	public UmbrellaHandle(ThreeDeePoint aPt, double stemR, int colr, int shadeColr) {
		super();
		if (this.getClass() == UmbrellaHandle.class) {
			initializeUmbrellaHandle(aPt, stemR, colr, shadeColr);
			}
		}
	
	protected void initializeUmbrellaHandle(ThreeDeePoint aPt, double stemR, int colr, int shadeColr) {
		super.initializeThreeDeePart(aPt);
		
		// The starting length of 100 is replaced on each setLengthAndShadowProg call.
		stem = new ThreeDeeCylinder(anchorPoint, stemR, 100, Globals.axisZ(1));
		addChild(stem);
		stem.setColors(colr, colr, colr);
		
		stemShaded = new ThreeDeeCylinder(anchorPoint, stemR, 100, Globals.axisZ(1));
		addChild(stemShaded);
		stemShaded.setColors(colr, colr, shadeColr);
		}
		
	public void customRender(ThreeDeeTransform trans) {
		stem.customLocate(trans);
		stem.customRender(trans);
		
		stemShaded.customLocate(trans);
		stemShaded.customRender(trans);
	
		// The end discs give the projected screen positions of the stem's two ends; the quad
		// reaches 50 units either side of them horizontally.
		CGPoint ptA = stem.disc1.anchorPoint.vPoint();
		CGPoint ptB = stem.disc2.anchorPoint.vPoint();
		
		// invisible fill along the stem, widening its hit area
		graphics.clear();
		graphics.beginFill(0xffffff, 0);
		graphics.moveTo(ptA.x - 50, ptA.y);
		graphics.lineTo(ptA.x + 50, ptA.y);
		graphics.lineTo(ptB.x + 50, ptB.y);
		graphics.lineTo(ptB.x - 50, ptB.y);
		
		}
	
	public void setShadowVisible(boolean boo) {
		stemShaded.setVisible(boo);
		}
	
	public void setLengthAndShadowProg(double lngthVal, double shadowProg) {
		stem.setLength(lngthVal);
		// Both cylinders are offset by half their length so, with a cylinder centred on its z
		// position, the stem spans 0 to lngthVal and the shaded one ends flush with it.
		stem.setAZ(lngthVal / 2);
		
		// The shaded part covers 85% of the stem at shadowProg 0 and 75% at 1; for a 900 stem that
		// is 765, then 675.
		double shadeLength = lngthVal * Globals.blendFloats(0.85, 0.75, shadowProg);
	
		stemShaded.setLength(shadeLength);
		stemShaded.setAZ(lngthVal - shadeLength / 2);
		}
	
	}
