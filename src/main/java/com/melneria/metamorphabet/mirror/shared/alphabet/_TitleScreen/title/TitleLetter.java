/*
 * Animates one title letter as four shapes drawn from one bezier outline: a colored form, a ground
 * shadow, a half-transparent overlap shadow and a mask copy. Each phase computes a pose and a
 * float amount and passes them to setPos, which raises the form and mask and places both shadows.
 * The intro writes _currTitlePos, the blowaway blends from that pose toward _scatterPos, and the
 * zoom blends from _scatterPos toward _zoomObjPos. setPosSequence, setLaunchProg, initBlowaway,
 * setZoomPos and initHop supply the values these phases read, so each must be called before its
 * phase.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class TitleLetter
{
	private CGPoint _spinCenter;
	private double _minX;
	private double _rote;
	
	Shape _form;
	Shape _shadow;
	private TitleLetter _shadowTarget;
	private Shape _overlapShadow;
	private Shape _overlapMask;

	private int _color;
	private int _zoomColor;
	
	private BezierGroup _sourceBez;

    private final double GROUND_SHADOW_SCL_X;
	private double _launchDur;
	private double _initLaunchProg;
    private final double OVERLAP_OFFSET_X;
    private final double MAX_LIFT_Y;
    private final double MAX_SHADOW_OFFSET_X;
	
	private double _bumpOffset;
	private double _bumpTilt;
	private double _bumpLength;

    
	private double _hopOffset;
    private double _initY;	
    private double _hopDist;
    private double _hopLength;

    private double _blowAwayInitProg;
    private double _blowAwayDur;
    
    private ObjPosData _endTitlePos;
    private ObjPosData _currTitlePos;
    private ObjPosData _scatterPos;
    private ObjPosData _zoomObjPos;

    private ObjPosData _bouncePos;
    private ObjPosData _hopPos;
    private ObjPosData _currPos;
    private ObjPosData _initPos;

	private double _currFloatProg;
	private double _currLiftProg;

	public TitleLetter()
	{
		GROUND_SHADOW_SCL_X = 1.05;


        OVERLAP_OFFSET_X = 4.5;
        MAX_LIFT_Y = 50.0;
        MAX_SHADOW_OFFSET_X = 25.0;
	}
	public TitleLetter(BezierGroup bez, Sprite maskLayer, Sprite letterLayer, Sprite shadowLayer)
	{
		GROUND_SHADOW_SCL_X = 1.05;
		
		OVERLAP_OFFSET_X = 4.5;
		MAX_LIFT_Y = 50.0;
		MAX_SHADOW_OFFSET_X = 25.0;
		
        if (getClass() == TitleLetter.class)
        {
            initializeTitleLetter(bez, maskLayer,  letterLayer,  shadowLayer);
        }

	}

    protected void initializeTitleLetter(BezierGroup bez, Sprite maskLayer, Sprite letterLayer, Sprite shadowLayer)
    {
        _sourceBez = bez;
        Bounds bnds = bez.getBounds();


        _minX = bez.getBounds().xMin;
        _spinCenter = Point2d.match(_spinCenter, bnds.getCenterPoint());
        // Moves the outline so the vertical center of its bounds sits at y 0. _minX is unaffected
        // because only y changes.
        bez.shiftPoints(0, -_spinCenter.y);




        _form = new Shape();

        _shadow = new Shape();
        bez.drawWithPointDistro(_shadow.graphics, 0xffffff);

        _overlapShadow = new Shape();
        bez.drawWithPointDistro(_overlapShadow.graphics, 0);
        _overlapShadow.alpha = 0.5;

        _overlapMask = new Shape();
        bez.drawWithPointDistro(_overlapMask.graphics, 0xffffff);


        _currPos = new ObjPosData();
        _bouncePos = new ObjPosData();

        shadowLayer.addChild(_shadow);
        letterLayer.addChildAt(_form, 0);
        // Both adds go to index 0, so the overlap shadow sits below the form, and shapes of later
        // letters sit below those of earlier ones.
        letterLayer.addChildAt(_overlapShadow, 0);

        maskLayer.addChild(_overlapMask);

        _currFloatProg = 0;
        _currLiftProg = 1;
    }

	public void setShadowTargetLetter(TitleLetter letter) { _shadowTarget = letter; }
	
	public void setColor(int colr)
	{
		_color = colr;
		// The form is drawn only here.
		_sourceBez.drawWithPointDistro(_form.graphics, colr);
	}
	
	public void setPos(ObjPosData pos, double floatProg, double liftProg)
	{
		_currFloatProg = floatProg;	
		_currLiftProg = liftProg;

        double ix = pos.x;
        double iy = pos.y;
        double sclX = pos.scaleX;
        double sclY = pos.scaleY;
		_rote = pos.rote;
		

		// Form and mask rise by up to 50 as floatProg nears 1, while the ground shadow stays at iy
		// and slides right by up to 25.
		setFormPos(_form, ix, iy - MAX_LIFT_Y * floatProg, sclX, sclY, _rote);
		setFormPos(_overlapMask, ix, iy - MAX_LIFT_Y * floatProg, sclX, sclY, _rote);
		setFormPos(_shadow, ix + MAX_SHADOW_OFFSET_X * floatProg, iy, sclX, sclY, _rote);

        double targetFloatProg;
        if (_shadowTarget == null)
        {
            targetFloatProg = 0;
        }
        else
        {
            targetFloatProg = _shadowTarget.getFloatProg();
        }
        // Float 0.6 against a target of 0.2 gives relProg 0.4, an x offset of 25 × 0.4 + 4.5 =
        // 14.5 and a lift of 50 × 0.2 = 10, the lower of the two heights. When letters are stepped
        // in index order, the target has not been updated yet, so its float comes from the
        // previous step.
        double relProg = Globals.zeroToOne(floatProg - targetFloatProg);
		setFormPos(_overlapShadow, ix + (MAX_SHADOW_OFFSET_X * relProg + OVERLAP_OFFSET_X), iy - MAX_LIFT_Y * Globals.min(targetFloatProg, floatProg), sclX, sclY, _rote);
		// This must follow setFormPos, because it reads the scale and x set there.
		scaleShadow(_shadow, sclX, GROUND_SHADOW_SCL_X, liftProg);

	}
	private void setFormPos(DisplayObject form, double ix, double iy, double sclX, double sclY, double rote)
	{
		form.setScaleX(sclX);
		form.setScaleY(sclY);
		form.setX(ix);
		form.setY(iy);
		form.setRotation(rote / Math.PI * 180);
	}
	/**
	 * Stretches x by a factor blended from 1.0 toward 1.05 by liftProg, then shifts x by _minX ×
	 * sclX × (1 − stretch) so the left edge stays put. With _minX −20, sclX 1 and a stretch of
	 * 1.05, x grows by 1.
	 */
	private void scaleShadow(Shape shadow, double sclX, double shadowScl, double liftProg) {
		double stretchSclX = Globals.blendFloats(1.0, shadowScl, liftProg);
		shadow.setScaleX(shadow.getScaleX() * stretchSclX);
		shadow.setX(shadow.getX() + (-_minX) * sclX * stretchSclX); 
		shadow.setX(shadow.getX() + _minX * sclX);
	}
	public void setPosSequence(ObjPosData initPos, ObjPosData titlePos, ObjPosData scatterPos)
	{
		// Clones so that later blends never change the shared layout objects, and the title pose
		// starts from the loose pose.
		_initPos = initPos.cloneThis();
		_currTitlePos = initPos.cloneThis();
		_endTitlePos = titlePos.cloneThis();
		_scatterPos = scatterPos.cloneThis();
	}
	public void setLaunchProg(double launchProg, double launchDur) {
		_initLaunchProg = launchProg;
		_launchDur = launchDur;
	}
	public void stepIntro(double prog) {
		double currProg = Globals.zeroToOne((prog - _initLaunchProg) / _launchDur);
		double launchEase = Globals.blendFloats(Curves.zenoEaseOut(0.999 * currProg) + 0.001, Curves.easeOut(currProg), 0.4);
		ObjPosData.blendObjects(_initPos, _endTitlePos, _currTitlePos, launchEase);
		_currTitlePos.rote = Globals.blendAngles(_initPos.rote, _endTitlePos.rote, Curves.easeOut(currProg));
		_currPos.match(_currTitlePos);
		
		// floatProg reaches 1 at two-thirds of the launch, so the letter lands before its slide
		// ends.
		double floatProg = Globals.zeroToOne(currProg * 1.5);
		double floatEase = Globals.blendFloats(Curves.easeIn(floatProg), Curves.zenoEaseIn(floatProg), 0.5);
		setPos(_currPos, 1.0 - floatEase, 1.0);
	}
	public double getDepth() { return -_endTitlePos.x; }

	public void initBlowaway(double initProg, double dur) {
		_blowAwayInitProg = initProg;
		_blowAwayDur = dur;
	}
	public void setBlowaway(double val) {
		setBlowaway(val, 1.0, 1.0);
	}
	public void setBlowaway(double val, double floatMod) {
		setBlowaway(val, floatMod, 1.0);
	}
	public void setBlowaway(double val, double floatMod, double liftMod) {
		// The blowaway starts from wherever the intro left _currTitlePos.
		double currProg = Globals.zeroToOne((val - _blowAwayInitProg) / _blowAwayDur);
		double posProg = Curves.easeIn(currProg);
		double spinProg = Curves.easeIn(currProg);
		double floatProg = Curves.easeIn(currProg) * floatMod;
		ObjPosData.blendObjects(_currTitlePos, _scatterPos, _currPos, posProg);
		_currPos.rote = Globals.blendAngles(_currTitlePos.rote, _scatterPos.rote, spinProg);
		setPos(_currPos, floatProg, liftMod);		
	}
	
	public void setZoom(double zoomProg) {
		ObjPosData.blendObjects(_scatterPos, _zoomObjPos, _currPos, zoomProg);
		// As zoomProg nears 1, the shadow stretch returns to 1.0 and the form is tinted toward
		// _zoomColor.
		setPos(_currPos, 0.0, 1.0 - zoomProg);
		Globals.setObjectTint(_form, _zoomColor, zoomProg);
	}
	public CGPoint getSpinCenter() { return _spinCenter; }
	public ObjPosData getCurrPos() { return _currPos; }
	public double getScale() { return _currPos.scaleX; }

	public void setZoomPos(ObjPosData zoomObjPos, int colr) {
		this._zoomObjPos = zoomObjPos;
		this._zoomColor = colr;
	}
	
	
	public DisplayObject getForm() { return _form; }
	

	public void initBump(double offset, double bumpLength, double maxTilt) {
		this._bumpOffset = offset;
		this._bumpLength = bumpLength;
		this._bumpTilt = maxTilt;
	}
	
	
	public void initHop(double hopOffset, double hopLength, double initY, double hopY) {
		this._hopOffset = hopOffset;
		this._initY = initY;
		this._hopDist = hopY;
		this._hopLength = hopLength;
		this._hopPos = new ObjPosData(); 
	}
	
	public void overlayHop(double rawProg) {
		double prog = Globals.sliceFloat(_hopOffset, _hopOffset + _hopLength, rawProg);
		// Works on a copy of _currPos, so the hop never changes the base pose, and it reuses the
		// lift amount from the last setPos.
		_hopPos.match(_currPos);
		_hopPos.y += Globals.blendFloats(_initY, _hopDist, Curves.scurve(prog));
		setPos(_hopPos, 0.5 * Curves.scurve(prog * 2), _currLiftProg);		
	}

	public double getFloatProg() { return _currFloatProg; }
	
}
