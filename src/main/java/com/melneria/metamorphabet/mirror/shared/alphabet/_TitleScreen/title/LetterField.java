/*
 * Builds a title word from TitleLetter shapes and moves the letters between three layouts. The
 * same letter key indexes a loose set, a together set and a blowaway set, and all three sets are
 * normalized the same way before any letter is made. Every letter draws into three shared sprites
 * (shadow, letter and mask) held as background clips of one DepthContainer, with the mask sprite
 * bound to the letter sprite through MaskBridge. A subclass adds the letters and their timing, and
 * callers then pass progress values to stepIntro and stepBlowaway, which forward them to each
 * letter in hash order.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LetterField extends Sprite
{
    protected ObjPosSet _objPosLibInit;
    private ObjPosSet _objPosLibTogether;
    protected ObjPosSet _objPosLibBlowaway;
	private double _scl;
		
    protected Sprite _shadowLayer;
    private Sprite _letterLayer;
    private Sprite _maskLayer;
    protected Palette _pal;
	protected TypedHash<TitleLetter> _letterHash;	
	protected DepthContainer zoomField;
	
	public LetterField()
	{

	}
	public LetterField(Palette pal, String looseLayoutName, String togetherLayoutName, String blowawayLayoutName, double scl)
	{
        // Setup runs here only for an exact LetterField, because a subclass constructor calls its
        // own initializer, which calls initializeLetterField once.
        if (getClass() == LetterField.class)
        {
            initializeLetterField(pal, looseLayoutName, togetherLayoutName, blowawayLayoutName, scl);
        }
	}

    protected void initializeLetterField(Palette pal, String looseLayoutName, String togetherLayoutName, String blowawayLayoutName, double scl)
    {
        super.initializeSprite();
        this._scl = scl;

        _shadowLayer = new Sprite();
        _letterLayer = new Sprite();
        _maskLayer = new Sprite();

        _letterHash = new TypedHash<TitleLetter>();

        _objPosLibInit = DataManager.getObjPosSet(looseLayoutName);
        treatObjPosSet(_objPosLibInit);

        // Only the loose layout is widened for horizontal overflow, and the together and blowaway
        // layouts keep their treated size.
        if (FrameBounds.horizontalOverflowFactor > 1)
        {
            _objPosLibInit.scale(FrameBounds.horizontalOverflowFactor);
        }

        _objPosLibTogether = DataManager.getObjPosSet(togetherLayoutName);
        treatObjPosSet(_objPosLibTogether);

        _objPosLibBlowaway = DataManager.getObjPosSet(blowawayLayoutName);
        treatObjPosSet(_objPosLibBlowaway);

        zoomField = new DepthContainer();
        this.addChild(zoomField);
        zoomField.addBgClip(_shadowLayer);
        zoomField.addBgClip(_letterLayer);
        zoomField.addBgClip(_maskLayer);

        MaskBridge.setTextureMask(_letterLayer, _maskLayer);

	    _pal = pal;
    }

    public void setShadowColor(int colr)
    {
        Globals.setObjectColor(_shadowLayer, colr);
    }

    /**
     * Edits the layout in place: the set is shifted by 6 in x and scaled by 1.5 times the field
     * scale, and then each object's scaleX and scaleY are also multiplied by 0.59.
     */
    protected void treatObjPosSet(ObjPosSet objPosLib)
    {
        objPosLib.shiftPositions(6.0, 0.0);
        objPosLib.scale(1.5 * _scl);

        CustomArray<ObjPosData> objects = objPosLib.getObjects();

        int count = objects.getLength();
        for (int i = 0; i < count; i++)
        {
            ObjPosData obj = objects.get(i);
            obj.scaleX *= .59;
            obj.scaleY *= .59;
        }
    }

	protected void addLetter(String key) {
		addLetter(key, null, 1.0, 1.0);
	}
	protected void addLetter(String key, String altForm) {
		addLetter(key, altForm, 1.0, 1.0);
	}
	protected void addLetter(String key, String altForm, double sclX) {
		addLetter(key, altForm, sclX, 1.0);		
	}
	protected void addLetter(String key, String altForm, double sclX, double sclY) {
		// Only the part of the key before the first underscore picks the letter data, so "M_0" and
		// "M_1" share one shape while keeping separate positions and hash slots.
		LetterData letterData = DataManager.getMenuLetterDataForKey(Globals.splitString(key, "_").get(0));
		BezierGroup bez = letterData.getDisplayData(altForm == null ? "default" : altForm, "menu").bezierGroup;
		addLetterForm(key, bez, sclX, sclY);
	}
	protected void setLetterColor(String key, String colrName) {
		getLetter(key).setColor(_pal.getColor(colrName));
	}
	protected void addLetterForm(String key, BezierGroup bez) {
		addLetterForm(key, bez, 1.0, 1.0);	
	}
	protected void addLetterForm(String key, BezierGroup bez, double sclX) {
		addLetterForm(key, bez, sclX, 1.0);
	}
	protected void addLetterForm(String key, BezierGroup bez, double sclX, double sclY) {
		ObjPosData objPosInit = _objPosLibInit.getObject(key);
		ObjPosData objPosTogether = _objPosLibTogether.getObject(key);
		ObjPosData objPosBlowaway = _objPosLibBlowaway.getObject(key);
		
		// The stretch is written into the passed bezier group, so every shape the letter draws
		// includes it.
		bez.scalePointsX(sclX);
		bez.scalePointsY(sclY);
		// The letter's shadow, overlap shadow and mask are drawn at once, but its form stays empty
		// until setLetterColor runs.
		TitleLetter titleLetter = new TitleLetter(bez, _maskLayer, _letterLayer, _shadowLayer);
		titleLetter.setPosSequence(objPosInit, objPosTogether, objPosBlowaway);
		
		_letterHash.addObject(key, titleLetter);
	}

	public TitleLetter getLetter(String key){ return _letterHash.getObject(key); }
	
	public void stepIntro(double prog) {
		int count = _letterHash.getLength();
		for (int i = 0; i < count; i++)
		{
			_letterHash.get(i).stepIntro(prog);
		}
	}
	
	/**
	 * Each letter flies for 0.3 of the intro and starts at 0.7 times launchProg, so launchProg 1.0
	 * flies from 0.7 to 1.0.
	 */
	protected void initToss(String key, double launchProg) {
		double launchLength = 0.3;
		TitleLetter letter = _letterHash.getObject(key);
		letter.setLaunchProg((1.0 - launchLength) * launchProg, launchLength);
	}
	
	protected void initBlowaway(String key, double initProg) {
		double minBlowLength = 0.4;
		TitleLetter letter = _letterHash.getObject(key);
		// Start plus duration is always 1.0, so every blowaway ends at val 1.0. For example,
		// initProg 0.5 starts at 0.3 and lasts 0.7.
		letter.initBlowaway((1 - minBlowLength) * initProg, minBlowLength + (1 - initProg) * (1 - minBlowLength));
	}

	public void stepBlowaway(double val) {
		stepBlowaway(val, 1.0);
	}
	public void stepBlowaway(double val, double floatMod) {
		int count = _letterHash.getLength();
		for (int i = 0; i < count; i++) {
			_letterHash.get(i).setBlowaway(val, floatMod);
		}
	}
	
}
