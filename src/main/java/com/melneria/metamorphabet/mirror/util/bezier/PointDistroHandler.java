/*
 * Keeps a per-segment point count and maps progress fractions between point space, where each
 * point is an equal step, and segment space, where each segment spans 1/numSegs. numPoints is the
 * sum of the counts. Every mutator recomputes it through resetTotalDistro, which also drops the
 * fraction cache. translateFrac converts point space to segment space, getInvertedFrac converts
 * back, and getFracAtIndex translates a point index, optionally caching the result.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;

public class PointDistroHandler {

	IntArray distroArr;
	public int defaultDistro;
	public int numSegs;
	public int numPoints;
	private boolean _doLoop;
	double _totalWeight;
	FloatArray fracIndexCache;
	boolean _isFlat;

	public PointDistroHandler() {
	}

	public PointDistroHandler(int numSgs, int defDistro, boolean doLoop) {
		// As in the other classes here, a subclass must call initializePointDistroHandler itself.
		if (this.getClass() == PointDistroHandler.class) {
			initializePointDistroHandler(numSgs,defDistro,doLoop);
		}
	}
	protected void initializePointDistroHandler(int numSgs, int defDistro, boolean doLoop) {
		defaultDistro = defDistro;
		numSegs = numSgs;
		distroArr = new IntArray();
		for (int n = 0; n < numSgs; n++) {
			distroArr.set(n, defaultDistro);
		}
		_isFlat = true;
		numPoints = defaultDistro * numSgs;
		_doLoop = doLoop;
		_totalWeight = numSgs;
	}

	public IntArray getDistroArray() {
		return distroArr;
	}

	//---------------------------- frac/indices
	public int getNearestIndexForFrac(double frac) {
		return Globals.round(numPoints * frac);
	}

	public int getNearestIndexForRawFrac(double frac) {
		return Globals.round(getInvertedFrac(frac) * numPoints);
	}
	//---------------------------- set
	public void resetFromArray(IntArray arr) {
		// Only the first numSegs slots count toward the totals, since resetTotalDistro loops over
		// numSegs and this method does not change it.
		int i = 0;
		int arrLength = arr.getLength();
		for (int k = 0; k < arrLength; k++) {
			int val = arr.get(k);
			distroArr.set(i, val);
			i++;
		}
		resetTotalDistro();
	}
	public void setDistro(int i, int num) {
		distroArr.set(i, num);
		resetTotalDistro();
	}
	public void addSegment(int ptDensity) {
		numSegs++;
		distroArr.push(ptDensity);
		resetTotalDistro();
	}

	public void insertSegment(int indx, int ptDensity) {
		numSegs++;
		distroArr.splice(indx, 0, ptDensity);
		resetTotalDistro();
	}

	public void removeSegment(int indx) {
		numSegs--;
		distroArr.splice(indx, 1);
		resetTotalDistro();
	}
	public void popSegment() {
		numSegs--;
		distroArr.pop();
		resetTotalDistro();
	}
	
	/**
	 * The cache is dropped because numPoints, and so every cached fraction, may have changed.
	 */
	private void resetTotalDistro() {
		numPoints = 0;
		_totalWeight = 0;
		_isFlat = true;
		fracIndexCache = null;
		for (int n = 0; n < numSegs; n++) {
			numPoints += distroArr.get(n);
			if (distroArr.get(n) != defaultDistro) {
				_isFlat = false;
			}
			_totalWeight += ((double) defaultDistro / distroArr.get(n));
		}
	}
	//---------------------------- translate to distribution
	public int getDistro(int i) {
		return distroArr.get(i);
	}
	public double getFracAtIndex(int i, boolean doCache, boolean isLoop) {
		double d = 1;
		if (doCache) {
			// Sized numPoints + 1 on first use and rebuilt after any change to the distribution;
			// NEGATIVE_INFINITY marks an unfilled slot.
			if (fracIndexCache == null) {
				fracIndexCache = new FloatArray();
				for (int n = 0; n <= numPoints; n++) {
					fracIndexCache.push(Double.NEGATIVE_INFINITY);
				}
			}
			if (fracIndexCache.get(i) == Double.NEGATIVE_INFINITY) {
				// In a loop, index numPoints is the same place as index 0's wrap-around, so it
				// keeps d = 1 instead of translating.
				if (!isLoop || i != numPoints) {
					d = translateFrac((double) i / numPoints);
				}
				fracIndexCache.set(i, d);
			} else {
				d = fracIndexCache.get(i);
			}
		} else {
			if (!isLoop || i != numPoints) {
				d = translateFrac((double) i / numPoints);
			}
		}
		return d;
	}

	/**otherwise known as "un-translate frac"...a.k.a. given a point value, where does it sit percentage-wise
	 * along all segments?
	 */
	public double getInvertedFrac(double frac) {
		// Example with counts [2, 6]: frac 0.6667 passes segment 0, adds 2 to stepWeight, then
		// gives ((0.6667-0.5)·2·6 + 2)/8 = 0.5. Any frac ≥ 1 returns 1.
		double stepWeight = 0;
		double w;
		for (int n = 0; n < numSegs; n++) {
			w = distroArr.get(n);
			if (frac < (double) (n + 1) / numSegs) {
				return ((frac - (double) n / numSegs) * numSegs * w + stepWeight) / numPoints;
			}
			stepWeight += w;
		}
		return 1;
	}
	public double translateFrac(double frac) {
		// Example with counts [2, 6] and frac 0.5: position 4 lies in segment 1 with r = (4-2)/6,
		// giving 0.5 + 0.5/3 ≈ 0.667. At frac 1 no segment matches, i stays -1, and the last r of
		// 1 gives 1 - 0.5 + 0.5 = 1.
		double fracAsDistro = frac * numPoints;
		int val = 0;
		int i = -1;
		double distroVal;
		double r = 0;
		for (int n = 0; n < numSegs; n++) {

			distroVal = distroArr.get(n);
			r = (fracAsDistro - val) / distroVal;
			if (val + distroVal > fracAsDistro) {
				i = n;
				break;
			}
			val += distroVal;
		}
		return (i == -1) ? 1 + (double) i / numSegs + 1.0 / numSegs * r : (double) i / numSegs + 1.0 / numSegs * r;
	}
	/** returns the point index at which segment floor(floatIndex) begins
	 */
	public int getIndexForSourceIndex(double floatIndex) {
		int rtnVal = 0;
		int maxIndx = Globals.floor(floatIndex);
		for (int n = 0; n < maxIndx; n++) {
			rtnVal += distroArr.get(n);
		}
		// Looping wraps the end of the last segment to 0. With counts [2, 6], floatIndex 1.7 gives
		// 2.
		return rtnVal % (_doLoop ? numPoints : (numPoints + 1));
	}

	public void roundToScale(double scl) {
		for (int n = 0; n < numSegs; n++) {
			// Each count has a floor of 1: count 3 at scale 0.4 rounds to 1, and count 1 at scale
			// 0.1 rounds to 0, then is raised to 1.
			distroArr.set(n, Globals.max(1, Globals.round(distroArr.get(n) * scl)));
		}
		resetTotalDistro();
	}

	public int getNumSegPoints(int n) {
		return distroArr.get(n);
	}

	public PointDistroHandler cloneThis() {
		// The clone copies the counts and the loop flag, but its defaultDistro is 0.
		PointDistroHandler newDistro = new PointDistroHandler(numSegs, 0, _doLoop);
		for (int n = 0; n < numSegs; n++) {
			newDistro.setDistro(n, distroArr.get(n));
		}
		return newDistro;
	}
}
