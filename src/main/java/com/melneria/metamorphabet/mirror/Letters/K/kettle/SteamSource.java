/*
 * Emits steam puffs from a disc-shaped source and keeps them in two sprites, one behind the source
 * and one in front of it. Each step adds the frequency to an accumulator and spawns one puff for
 * every whole unit. It then steps every live puff and removes finished ones from both their parent
 * and the list. Position, facing, width and frequency must be set before the first step, because
 * addPuff reads _facing, _pos and _width directly.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class SteamSource {
	
	ThreeDeePoint _aPt;
	Point3d _facing, _pos;
	ThreeDeeDisc _srcDisc;
	Sprite _aftClip, _foreClip;
	CustomArray<SteamPuff> puffs;
	double puffCount, puffScl, _emitVariance, _puffFreq, _width, roteStepVal, steamStepVal, _vel;
	int _fadeColor;
	FloatArray spreadRange;
	public SteamSource() {}
	public SteamSource(ThreeDeePoint aPt, ThreeDeeDisc srcDisc, Sprite aClip, Sprite fClip, int fadeColr) {
		if (getClass() == SteamSource.class) initializeSteamSource(aPt, srcDisc, aClip, fClip, fadeColr);
	}
	protected void initializeSteamSource(ThreeDeePoint aPt, ThreeDeeDisc srcDisc, Sprite aClip, Sprite fClip, int fadeColr) {
		_aPt = aPt;
		steamStepVal = 0;
		roteStepVal = 0;
		_srcDisc = srcDisc;
		puffCount = 0;
		puffs = new CustomArray<SteamPuff>();
		spreadRange = new FloatArray(0, 1);
		_aftClip = aClip;
		_foreClip = fClip;
		_vel = 1;
		_fadeColor = fadeColr;
	}
	public void setVel(double val) {
		_vel = val;
	}
	public void setPos(Point3d pos) {
		_pos = Point3d.match(_pos, pos);
	}
	public void setFacing(Point3d val) {
		_facing = Point3d.match(_facing, val);
	}
	public void setWidth(double val) {
		_width = val;
	}
	public void setScatter(double val) {
		_emitVariance = val;
	}
	public void setFrequency(double freq) {
		_puffFreq = freq;
	}
	public void setPuffScale(double scl) {
		puffScl = scl;
	}
	public void setSpreadRange(double minVal, double maxVal) {
		spreadRange.set(0, minVal);
		spreadRange.set(1, maxVal);
	}
	public void step(ThreeDeeTransform trans) {
		puffCount += _puffFreq;
		// A frequency of .4 gives a puff about every third step: the accumulator goes .4, .8, then
		// 1.2, which spawns a puff and leaves .2.
		while (puffCount >= 1) {
			addPuff(trans);
			puffCount --;
		}
		for (int n = 0, length = puffs.getLength (); n < length; n ++) {
			SteamPuff puff = puffs.get(n);
			puff.step();
		}
		// Walks backwards so that splice does not shift indices that are still to be checked.
		for (int n = puffs.getLength () - 1; n >= 0; n --) {
			if (puffs.get(n).isComplete) {
				puffs.get(n).getParent().removeChild(puffs.get(n));
				puffs.splice(n, 1);
			}
		}
	}
	public void customRender(ThreeDeeTransform trans) {
		for (int n = 0, length = puffs.getLength (); n < length; n ++) {
			SteamPuff puff = puffs.get(n);
			puff.customLocate(trans);
			puff.customRender(trans);
		}
	}
	private void addPuff(ThreeDeeTransform viewTrans) {
		double retractDist = 0;
		// Both step values drift by random amounts for each puff; their fractional parts pick the
		// radius and the angle, so successive puffs circle around the source.
		steamStepVal += .25 + Math.random() * .5;
		roteStepVal += .1 + Math.random() * .3;
		// The radius is width times the square root of a fraction mapped into the spread range;
		// with range 0 to 1 and fraction .25 it is half the width.
		double wanderDist = (_width - retractDist) * Math.pow((spreadRange.get(1) - spreadRange.get(0)) * (steamStepVal % 1) + spreadRange.get(0), .5);
		double ang = roteStepVal * Math.PI * 2;
		Point3d wanderPos = Point3d.getTempPoint(0, Math.cos(ang) * wanderDist, Math.sin(ang) * wanderDist);
		// yAng is the elevation of the facing and zAng its heading; the wander offset has x 0
		// before these rotations are applied.
		double yAng = Math.atan2(_facing.z, Globals.pyt(_facing.x, _facing.y));
		double zAng = Math.atan2(_facing.y, _facing.x);
		ThreeDeeTransform trans = new ThreeDeeTransform();
		trans.pushRotation(Globals.roteY(yAng));
		trans.pushRotation(Globals.roteZ(zAng));
		Point3d wanderPosTransformed = trans.getValuesFromPoint(wanderPos);
		Point3d wanderPosPoint = Point3d.getTempPoint(wanderPosTransformed.x, wanderPosTransformed.y, wanderPosTransformed.z);
		Point3d retractPoint = Point3d.setMag(_facing, 0 - retractDist);
		// Puff speed is a random value between half of _vel and all of it.
		double puffVel = _vel / 2 + Math.random() * _vel / 2;
		// The direction is facing plus the offset scaled by scatter, so outer puffs veer outward;
		// a puffScl of 1 gives rate 1, brake 1 and smoothing 0.
		SteamPuff newPuff = new SteamPuff(_aPt, 1, Point3d.add(Point3d.add(wanderPosPoint, _pos), retractPoint), 
																						Point3d.setMag(Point3d.add(_facing, Point3d.scale(wanderPosPoint, _emitVariance)), puffVel), 
																						puffScl * 1 / 3 + 2.0 / 3, puffScl, (1 - puffScl) * 2 / 3);
		// Locating the puff against the view transform now fills in the depth and screen y that
		// the sorting and tint below rely on.
		newPuff.customLocate(viewTrans);
		newPuff.setDepthVal(newPuff.anchorPoint.depth);
		double pyDist = newPuff.anchorPoint.py - _srcDisc.anchorPoint.py;
		// Maps a screen-y offset in the range -width to width onto 0 to 1, so the tint runs from 0
		// to .2.
		double tintFactor = (pyDist / _width + 1) / 2;
		Globals.setObjectTint(newPuff, _fadeColor, .2 * tintFactor);
		puffs.push(newPuff);
		Sprite addClip;
		// Puffs with a larger py than the disc go to the aft sprite; all others go to the fore
		// sprite.
		if (pyDist > 0) addClip = _aftClip;
		else addClip = _foreClip;
		// insert the new puff among the existing ones by depth
		for (int n = 0; n < addClip.getNumChildren(); n ++) {
			SteamPuff currPuff = (SteamPuff)addClip.getChildAt(n);
			if (newPuff.getDepth() < currPuff.getDepth()) {
				addClip.addChildAt(newPuff, n);
				return;
			}
		}
		addClip.addChild(newPuff);
	}
}
