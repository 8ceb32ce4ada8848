/*
 * Runs a flock of birds over a pool of tree landing points, each of which is either open or taken.
 * Reserving moves a random open point to the taken list and releasing moves it back, so a reserved
 * point is not handed out again until it is released. Each step gives new targets to birds that
 * ask for one, advances released birds, and sets the flap sound level from the share of birds in
 * flight. getWeight turns landed birds on a range of points into a signed horizontal lean, and
 * forceFlight and forceScatter push birds off their perches.
 */
package com.melneria.metamorphabet.mirror.Letters.A.birds;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class BirdManager {
	public CustomArray<LandingPoint> _landingPoints;
	private CustomArray<LandingPoint> _openTreePoints;
	private CustomArray<LandingPoint> _takenTreePoints;
	private CustomArray<BirdModel> _birdModels;

	public int numBirds;

	public BirdManager() {}
	public BirdManager(int numBrds, double boundsX, CustomArray<LandingPoint> treeLandingPoints, int waitIncrement) {
		if (getClass() == BirdManager.class) {
			initializeBirdManager(numBrds, boundsX, treeLandingPoints, waitIncrement);
		}
	}
	protected void initializeBirdManager(int numBrds, double boundsX, CustomArray<LandingPoint> treeLandingPoints, int waitIncrement) {
		numBirds = numBrds;
		_landingPoints = treeLandingPoints;
		// _landingPoints keeps the full list in its given order for the index checks in getWeight,
		// while the open and taken lists are spliced as points change hands.
		_openTreePoints = treeLandingPoints.slice();
		_takenTreePoints = new CustomArray<LandingPoint>();
		_birdModels = new CustomArray<BirdModel>();

		// Sides alternate starting at -1, so bird 0 starts at -boundsX and bird 1 at +boundsX;
		// with 4 birds the start heights are 300, 225, 150 and 75, and release delays grow by
		// waitIncrement per bird.
		int side = 1;
		for(int n = 0; n < numBirds; n++) {
			side *= -1;
			double initX = side * boundsX;
			BirdModel newModel = new BirdModel(initX, 300 - (double)n/numBirds * 300, n*waitIncrement, n);
			_birdModels.push(newModel);
			newModel.setNewTarget(reserveOpenPoint((initX > 0 ? 0 : 1)));
		}
	
	}

	/**
	 * Each released bird within 1 unit of its path end whose target index lies in the inclusive
	 * range adds the cosine of the angle from baseCoords to its target, times flip: +1 for a bird
	 * straight to the right, -1 straight to the left, 0 directly above or below.
	 */
	public double getWeight(int indxA, int indxB, BezierPathPoint baseCoords, int flip) {
		double rtnVal = 0;
		int length = _birdModels.getLength();
		for(int i = 0; i < length; i++) {
			BirdModel model = _birdModels.get(i);
			if (model.isReleased() && model.isBasicallyLanded()) {
				LandingPoint targetPt = model.getTargetPoint();
				int landIndex = _landingPoints.indexOf(model.getTargetPoint());
				if (landIndex >= indxA && landIndex <= indxB) {
					rtnVal += Math.cos(Math.atan2(targetPt.y - baseCoords.y, targetPt.x - baseCoords.x)) * flip;
				}
			}

		}
		return rtnVal;
	}

	/**
	 * A positive indx picks birds at x ≤ 0 and a negative one birds at x ≥ 0;
	 * BirdModel.forceFlight ignores birds that are not landed.
	 */
	public void forceFlight(int indx) {

		int length = _birdModels.getLength();
		for(int i = 0; i < length; i++) {
			BirdModel model = _birdModels.get(i);
			double modelX = model.getPos().x;
			//an indx of zero sends every landed bird into flight
			if (indx * modelX <= 0) {
				model.forceFlight();
			}
		}
	}

	public void step(boolean doAutoTakeOff) {
		int numFlyingBirds = 0;

		int length = _birdModels.getLength();
		for(int i = 0; i < length; i++) {
			BirdModel model = _birdModels.get(i);
			if (model.needsNewTarget) {
				LandingPoint oldPt = model.getTargetPoint();
				// The new point is reserved before the old one is released, so a bird can never
				// draw its own previous point again.
				model.setNewTarget(reserveOpenPoint());
				releaseOpenPoint(oldPt);
			}
			// The release countdown ticks every frame; only released birds move or count as
			// flying.
			model.stepRelease();
			if (model.isReleased()) {
				model.step(doAutoTakeOff);
				if (!model.isLanded) { numFlyingBirds++; }
			}
		}

		// For example, 3 of 6 birds in the air give a level of 0.5.
		Globals.rollingSound("bird.flap.singleChannel", (double)numFlyingBirds/numBirds);
	}

	private LandingPoint reserveOpenPoint() { return reserveOpenPoint(-1); }
	private LandingPoint reserveOpenPoint(int sidePref) {
		int openCount = _openTreePoints.getLength();
		double randomVal = Math.random();
		//a side preference restricts the pick to one half of the open points
		if (sidePref != -1) {
			// A preference of 0 maps the random value into [0, 0.5) and 1 into [0.5, 1); with 10
			// open points, preference 1 and a draw of 0.4 the value becomes 0.7, giving index 7.
			// At least one point must be open.
			randomVal = randomVal / 2 + .5 * (double)(sidePref);
		}
		int indx = Globals.floor(openCount * randomVal);
		LandingPoint pt = _openTreePoints.get(indx);
		_takenTreePoints.push(pt);
		_openTreePoints.splice(indx, 1);
		return pt;
	}

	private void releaseOpenPoint(LandingPoint pt) {
		int indx = _takenTreePoints.indexOf(pt);
		// Points not in the taken list, such as scatter points, are ignored and never join the
		// open pool.
		if (indx < 0) { return; }
		_openTreePoints.push(pt);
		_takenTreePoints.splice(indx, 1);
	}

	public CustomArray<BirdModel> getBirdModels() { return _birdModels; }

	public void onBirdTouch(int indx) {
		BirdModel model = _birdModels.get(indx);
		model.onTouch();
	}

	public void initAllLanded() {
		int length = _birdModels.getLength();
		for(int i = 0; i < length; i++) {
			BirdModel birdModel = _birdModels.get(i);
			birdModel.initLanded();
		}
	}

	/**
	 * Only the first scatterIndx birds are affected; each landed one gets an off-tree target and
	 * gives its tree point back to the pool.
	 */
	public void forceScatter(int scatterIndx) {
		int maxIndx = Math.min(scatterIndx, _birdModels.getLength());
		for(int n = 0; n < maxIndx; n++) {
			BirdModel birdModel = _birdModels.get(n);
			if (birdModel.isLanded) {
				LandingPoint oldPt = birdModel.getTargetPoint();
				birdModel.setNewTarget(getScatterPointForBird(birdModel.getPos()));
				releaseOpenPoint(oldPt);
			}
		}
	}
	private LandingPoint getScatterPointForBird(CGPoint birdPos) {
		// A bird at (100, 200) gets (200, -350) with 0 as the last argument; a bird at x ≤ 0 gets
		// π instead.
		return new LandingPoint(birdPos.x * 2, birdPos.y - 550, !(birdPos.x > 0) ? Math.PI : 0);
	}

}
