/*
 * Assembles an umbrella from a canopy top, a cylindrical handle and a tip, all sharing this part's
 * anchor point, and drives them with two progress values. setExtendProg slides the pieces along z
 * and stores the stem length that setOpenProg then reads, so it should run before setOpenProg;
 * before any call that length is zero. customRender locates and renders each piece in turn. The
 * canopy's segments live in two depth containers added on either side of the handle, so each
 * segment can sit behind or in front of the stem.
 */
package com.melneria.metamorphabet.mirror.Letters.U.umbrella;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class UmbrellaForm extends ThreeDeePart {
	
	public DepthContainer foreLayer;
	public DepthContainer aftLayer;
	
	UmbrellaTop top;
	UmbrellaHandle handle;
	UmbrellaTip tip;
	
	private int tintColorVal;
	
	private double _currStemLength;
 
	private double _stemL;
	private double _scl;
	
	public UmbrellaForm () {
		}
	
	public UmbrellaForm(ThreeDeePoint aPt, Palette pal, double scl) {
		super();
		// Initialisation runs only for this exact class, so a subclass must call
		// initializeUmbrellaForm itself.
		if (this.getClass() == UmbrellaForm.class) {
			initializeUmbrellaForm(aPt, pal, scl);
			}
		}
	 
	protected void initializeUmbrellaForm(ThreeDeePoint aPt, Palette pal, double scl) {
		super.initializeThreeDeePart(aPt);
		
		tintColorVal = pal.getColor("stem.shade");
		
		_scl = scl;
		
		// All sizes scale linearly with scl; at scl 1 the stem is 900 units long, its radius 24
		// and the tip 45 long.
		_stemL = 900 * scl;
		
		double stemR = 24 * scl;
		double tipR = 12 * scl;
		double tipL = 45 * scl;
		
		
		double topScl = 3 * scl;
		
		BezierPath slopeBezClosed = DataManager.getWeightedBezierPath("U_umbrella", "slope_closed");
		slopeBezClosed.zeroPoints();
		// Each profile is shifted to start at zero and flipped vertically; only the two canopy
		// slopes get the extra topScl factor.
		slopeBezClosed.scalePointsY(-1);
		slopeBezClosed.scalePoints(topScl);
		
		BezierPath slopeBezOpen = DataManager.getWeightedBezierPath("U_umbrella", "slope_open");
		slopeBezOpen.zeroPoints();
		slopeBezOpen.scalePointsY(-1);		
		slopeBezOpen.scalePoints(topScl);
	
		BezierPath edgeCurveBez = DataManager.getBezierPath("U_umbrella", "edge");
		edgeCurveBez.zeroPoints();
		edgeCurveBez.scalePointsY(-1);
		BezierPath handleBez = DataManager.getWeightedBezierPath("U_umbrella", "handle");
		handleBez.zeroPoints();
		handleBez.scalePointsY(-1);
		 
		foreLayer = new DepthContainer();
		aftLayer = new DepthContainer();
		
		top = new UmbrellaTop(anchorPoint, foreLayer, aftLayer, slopeBezClosed, slopeBezOpen, edgeCurveBez, pal);
		handle = new UmbrellaHandle(anchorPoint, stemR, pal.getColor("stem.base"), pal.getColor("stem.shade"));
		tip = new UmbrellaTip(anchorPoint, tipR, tipL, pal.getColor("tip"));
		// Adding in this order puts the handle between the aft and fore layers, which is what lets
		// UmbrellaTop move canopy segments behind or in front of the stem.
		this.addChild(tip);
		this.addChild(aftLayer);
		this.addChild(handle);
		this.addChild(foreLayer);
		}
	
	public void customRender(ThreeDeeTransform trans) {
		top.customLocate(trans);
		top.customRender(trans);
		handle.customLocate(trans);
		handle.customRender(trans);
		tip.customLocate(trans);
		tip.customRender(trans);
		}
	
	public void setOpenProg(double val) {
		// Shortens the stem by up to a twentieth as the umbrella opens: with a 900 stem the blend
		// runs between 855 and 900.
		double lngth = Globals.blendFloats(_currStemLength - _currStemLength / 20, _currStemLength, Curves.easeOut(val));
		handle.setLengthAndShadowProg(lngth, val);
		top.setOpenProg(val);
		}
	
	public void setExtendProg(double prog) {
		// At scl 1 retractDist is 1000: prog 0 puts the handle at z -1000, the top at -100 and the
		// tip at -105; prog 1 puts them at 0, 900 and 895.
		double retractDist = _stemL + 100 * _scl;
		
		_currStemLength = _stemL * prog;
		
		handle.setAZ(-retractDist * (1 - prog));
	
		top.setAZ(_stemL - (1 - prog) * retractDist);
		tip.setAZ(_stemL - 5 * _scl - (1 - prog) * retractDist);
		
		// The stem-shade tint is full at prog 0 and gone at prog 1.
		Globals.setObjectTint(this, tintColorVal, 1 - prog);
		}
	
	public ThreeDeePoint getTopPoint() {
		return top.anchorPoint;
		}
	}
