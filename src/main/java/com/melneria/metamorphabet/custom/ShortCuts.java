/*
 * Static helpers for device-tilt gravity, progress-to-segment lookup, angle wrapping,
 * display-object placement, array sums and fractions, random picks and rounding. The helpers do
 * not depend on each other beyond getArrayTotal feeding convertArrayValuesToFractions and LOOP_MAX
 * bounding the angle-difference loops before forceCrash stops the program.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.IntFloatPair;

public class ShortCuts {
	
	public ShortCuts() {
		if (getClass() == ShortCuts.class) { 
			initializeShortCuts();
		}//if
	}//constructor
	
	protected void initializeShortCuts() {
	}//fu
	
	
	public static CGPoint getReasonableDeviceGravity(double grav, double cutoff) {//cutoff (in radians)
		Point3d orientVec = DeviceMotion.getGravityToScreenOrientation();
		//flip y...
		double gravAng = Math.atan2(-orientVec.y, Globals.pyt(orientVec.x, orientVec.z));
		// Cutoff makes a dead zone: with cutoff 0.1, an angle of 0.3 becomes 0.2 and one of -0.05
		// becomes 0, keeping its sign.
		if (cutoff > 0) {
			gravAng = Math.max(0, Math.abs(gravAng) - cutoff) * (gravAng > 0 ? 1 : -1);
		}
		// PI/2 plus the tilt offset gives a vector of length grav.
		return Point2d.makeWithLengthAndAng(grav, Math.PI*.5 + gravAng);
	}//fu
	
	public static double getReasonableDeviceGravityOffsetAngle() {
		Point3d orientVec = DeviceMotion.getGravityToScreenOrientation();
		//flip y...
		return Math.atan2(-orientVec.y, Globals.pyt(orientVec.x, orientVec.z));
	}//fu

	
	static final int LOOP_MAX = 999999;
	
	public static IntFloatPair getIndexAndRemainderForProgAndCountBetweenPoints(double prog, int count, boolean limitEndIndex) {
			// Maps prog in 0..1 to a segment among count points and the fraction along it: count
			// 5, prog 0.6 gives 2.4, so i 2 and rem 0.4. At prog 1 i would be 4, the last point,
			// so both branches step back to segment 3 with rem 1; unlimited, prog 1.5 ends at i 3,
			// rem 3.
			int i = Globals.floor((count - 1) * prog);
			double rem = (prog - (double)i / (double)(count - 1)) * (count - 1);
			if (limitEndIndex) {
				if (i >= count - 1) { i = count - 2; rem = 1; }
				if (i < 0) { i = 0; rem = 0; }
			} else {
				while (i >= count - 1) { i--; rem++; }
				while (i < 0) { i++; rem--; }
			}//if
			return new IntFloatPair(i, rem);
		}//fu
	
	public static void forceCrash() {
		//deliberately throws an ArrayIndexOutOfBoundsException
		int[] test = new int[0];
		test[-1] = 42;
	}//fu
	
	public static double getAngleDiff(double ang1, double ang2) {
		double diff = ang1 - ang2;
		// One counter spans both loops; an infinite input never leaves them, so past LOOP_MAX
		// passes the inputs are traced and forceCrash throws.
		int ctr = 0;
		while (diff > Math.PI) {
			if (ctr > LOOP_MAX) { Globals.trace("FORCING CRASH: %f %f:", ang1, ang2); forceCrash(); } ctr++;
			diff -= (Math.PI * 2);
		}//while
		while (diff < -Math.PI) {
			if (ctr > LOOP_MAX) { Globals.trace("FORCING CRASH: %f %f:", ang1, ang2); forceCrash(); } ctr++;
			diff += (Math.PI * 2);
		}//while
		return diff;
	}//fu
	
	public static double constrainAngle(double ang) {//-pi to pi
		// Result lies in [-PI, PI), so PI itself maps to -PI.
		while (ang >= Math.PI) { ang -= (Math.PI * 2);	}
		while (ang < -Math.PI) { ang += (Math.PI * 2);	}
		return ang;
	}//fu
	
	public static double wrapAngle(double ang) {//0 to 2pi
		while (ang >= Math.PI * 2) { ang -= (Math.PI * 2);	}
		while (ang < 0) { ang += (Math.PI * 2);	}
		return ang;
	}//fu
	
	public static double absLimit(double val, double lim) {
		// Each loop runs at most once; together they clamp val into [-lim, lim].
		while (val < -lim) { val = -lim; }
		while (val > lim) { val = lim; }
		return val;
	}//fu
	
	static public void matchClips(DisplayObject targObj, DisplayObject srcObj) {
		targObj.setX(srcObj.getX());
		targObj.setY(srcObj.getY());
		
		targObj.setScaleX(srcObj.getScaleX());
		targObj.setScaleY(srcObj.getScaleY());
		
		targObj.setRotation(srcObj.getRotation());
	}//fu
	
	static public void scaleDisplayObjectFromPoint(DisplayObject targObj, CGPoint scalePt, double scl) {
		//DOES NOT CHECK FOR TRANSFORM...
		targObj.setScaleX(scl);
		targObj.setScaleY(scl);
		// Offsetting by (1 - scl) times the point keeps that point fixed: scl 2 about x 10 puts x
		// at -10, and 10 scaled by 2 lands back on 10.
		targObj.setX((1 - scl) * scalePt.x);
		targObj.setY((1 - scl) * scalePt.y);
	}//fu
	
	static public void scaleDisplayObjectXYFromPoint(DisplayObject targObj, CGPoint scalePt, double sclX, double sclY) {
		//DOES NOT CHECK FOR TRANSFORM...
		targObj.setScaleX(sclX);
		targObj.setScaleY(sclY);
		targObj.setX((1 - sclX) * scalePt.x);
		targObj.setY((1 - sclY) * scalePt.y);
	}//fu
	
	static public double getArrayTotal(CustomArray<Double> arr) {
		double val = 0;
		int ll = arr.getLength();
		for (int n = 0; n < ll; n++) {
			val += arr.get(n);
		}//for n
		return val;
	}//fu
	
	static public CustomArray<Double> convertArrayValuesToFractions(CustomArray<Double> arr) {
		double tot = getArrayTotal(arr);
		CustomArray<Double> rtnArr = new CustomArray<Double>();
		int ll = arr.getLength();
		for (int n = 0; n < ll; n++) {
			// A zero total makes every entry a division by zero.
			rtnArr.set(n, arr.get(n) / tot);
		}//for n
		return rtnArr;
	}//fu
	
	static public CustomArray<Double> normalizeArray(CustomArray<Double> srcArr) {
		CustomArray<Double> rtnArr = new CustomArray<Double>();
		int ll = srcArr.getLength();
		double totVal = 0;
		for (int n = 0; n < ll; n++) {
			totVal += srcArr.get(n);
		}//for n
		for (int n = 0; n < ll; n++) {
			rtnArr.set(n,  srcArr.get(n) / totVal);
		}//for n

		return rtnArr;
	}//fu
	
	static public void addItemsToArray(CustomArray arr, CustomArray addArr) {
		int addLength = addArr.getLength();
		for (int n = 0; n < addLength; n++) {
			Object value = addArr.get(n);
			arr.push(value);
		}//for n
	}//fu
	
	static public SymbolSprite getCircleSprite(double x, double y, double r, int colr) {
		SymbolSprite shape = Globals.makeSymbolSprite("circleShape");
		shape.setX(x);
		shape.setY(y);
		shape.setWidth(r * 2);
		shape.setHeight(r*2);
		Globals.setObjectColor(shape, colr);
		return shape;
	}//fu
	
	static public int getRandom(int i) {
		return Globals.floor(Math.random() * i);
	}//fu
	
	static public String getRandomFromArray(CustomArray<String> arr) {
		return arr.get(Globals.floor(Math.random() * arr.getLength()));
	}//fu
	
	static public CustomArray getScrambledArray(CustomArray srcArr) {
		CustomArray rtnArr = new CustomArray();
		int ll = srcArr.getLength();
		for (int n = 0; n < ll; n++) {
			// Each source item is spliced in at a random index from 0 to n, the number already
			// placed, giving a random ordering.
			rtnArr.splice(Globals.floor(Math.random() * (n + 1)), 0, srcArr.get(n));
		}//for n
		return rtnArr;
	}//fu
	
	public static double round(double val) {
		return round(val, 6);
	}//fu
	public static double round(double val, int numPlaces) {
		double scale = Math.pow(10, numPlaces);
		// round(3.14159, 2) scales to 314.159, rounds to 314 and divides back to 3.14.
		return Globals.round(val * scale) / scale;
	}//fu
	
	public static int incrementStateIndexRandomly(int currIndex, int ll, boolean avoidRepeat) {
		//add random number to index, then mod by ll..
		int addIndx;
		// With a current index and avoidRepeat, the step is drawn from 1 to ll - 1 so the index
		// moves; adding ll keeps a start of -1 non-negative, e.g. -1 with step 0 and ll 4 gives 3.
		if (avoidRepeat && currIndex > -1) {
			addIndx = Globals.ceil(Math.random() * (ll - 1));
		} else {
			addIndx = Globals.floor(Math.random() * ll);
		}
		return (currIndex + addIndx + ll) % ll;
	}//fu
	
}//c
