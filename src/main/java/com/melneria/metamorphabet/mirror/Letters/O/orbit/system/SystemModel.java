/*
 * Builds and drives a set of PlanetModels from layout data. makeModel derives each orbit from a
 * named object's position and width, and every model starts inactive. activateModel adds a model
 * to the colliding set and, optionally, to the planet set that the free-fall, averaging and
 * dragging queries use. Each step couples neighbouring models' time offsets, then steps all
 * models, with the sun and an active moon stepped after the rest. It then resolves collisions
 * among active models and feeds the moon's and sun's drift back into earth and into every orbit.
 * step requires "sun", "moon" and "earth" to have been added, and "earth" must be added before
 * "moon".
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.system;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class SystemModel {
    TypedHash<PlanetModel> _planetModelHash;
    TypedHash<PlanetModel> _activeModelHash;

    private TypedHash<PlanetModel> _allModels;
    private TypedHash<PlanetModel> _inactiveModels;
    private ObjPosSet _planetPosData;
    double systemTimeOffset;
    double systemTimeOffsetVel;

    CustomArray<String> names;
    FloatArray periods;
    FloatArray initAngs;
    FloatArray rotePeriods;

    private PlanetModel sun;
    PlanetModel moon;

    PlanetModel lastDragged;

    public SystemModel () {
    }

    public SystemModel(ObjPosSet planetPosData) {
	if (getClass() == SystemModel.class) {
	    initializeSystemModel( planetPosData);
	}
    }

    protected void initializeSystemModel(ObjPosSet planetPosData) {
	_planetPosData = planetPosData;
	_planetModelHash = new TypedHash<PlanetModel>();
	_activeModelHash = new TypedHash<PlanetModel>();
	_inactiveModels = new TypedHash<PlanetModel>();
	_allModels = new TypedHash<PlanetModel>();

	// Parallel arrays indexed by position in names; addPlanet finds that position with indexOf.
	names = new CustomArray<String>(new String[] {"mercury", "venus", "earth", "mars", "jupiter", "saturn", "uranus", "neptune", "pluto"});
	periods =     new FloatArray( .24, .47,  1  , 1.881, 11.86, 29.46, 84.32, 164.8, 248.1);
	rotePeriods = new FloatArray( 58.6462, -243.0187, 1, 1.02595675, .41007, .426, -.71833, .67125, -6.38718);
	double hiddenAng = .25;
	// Fractions of a turn; makeModel multiplies them by 2π, so .25 becomes π/2.
	initAngs =    new FloatArray(hiddenAng, hiddenAng +.3, hiddenAng +9, hiddenAng +.5, hiddenAng +.2, hiddenAng  , hiddenAng, hiddenAng, hiddenAng );
	systemTimeOffset = 0;
	systemTimeOffsetVel = 0;
    }


    public void addPlanet(String name) {
	PlanetModel model;
	if ( Globals.stringsAreEqual(name, "moon")) {
	    // The moon's center is earth's posAnchor, which earth rewrites in place. That is why the
	    // moon is stepped after earth.
	    model = makeModel("moon", getModel("earth").getPosVector(), .15, 0, 27.321661);
	    moon = model;
	    model.setOrbitTilt(-Math.PI / 8, -Math.PI / 8);
	} else if ( Globals.stringsAreEqual( name, "sun")) {
	    model = makeModel("sun", new Vector3D(), .20794520547945206, .25, 25.37);
	    sun = model;
	    model.overrideOrbitOffsetSpringVelDecay(.95);
	    model.overrideOrbitOffsetSpring( .05);
	} else {
	    int i = names.indexOf( name);
	    model = makeModel( name, new Vector3D(), periods.get(i), initAngs.get(i), rotePeriods.get(i));
	}
	model.doTrace = Globals.stringsAreEqual(name, "mars");
    }

    private PlanetModel makeModel(String name, Vector3D anchorVec, double period, double initAng, double rotePeriod) {
	ObjPosData dataObj = _planetPosData.getObject(name);

	double orbitR = Globals.pyt( dataObj.x , dataObj.y );
	if ( Globals.isClassicPhoneSize) {
	    // smaller orbits on classic phone screens
	    orbitR *= .8;
	}
	// Periods in years become sqrt(years) * 365 time units. Earth gets 365 and mars (1.881) about
	// 500.6, so the outer bodies are slower, but by much smaller ratios.
	double weightedPeriod = Math.sqrt(period) * 365;

	PlanetModel model = new PlanetModel(1, anchorVec, dataObj.getActualWidth() / 2.0, new OrbitDataSimple( orbitR, weightedPeriod, 2 * Math.PI * initAng), rotePeriod * 365);
	_allModels.addObject(name, model);
	_inactiveModels.addObject(name, model);
	return model;
    }

    public void activateModel(String name, boolean isPlanet) {
	PlanetModel model = _allModels.getObject(name);
	_inactiveModels.removeObject(model);
	_activeModelHash.addObject(name, model);
	if ( isPlanet) {
	    _planetModelHash.addObject(name, model);
	}
    }

    public void step(double systemStepSpeed) {
	CustomArray<PlanetModel> allPlanets = _allModels.getAllObjects();
	CustomArray<PlanetModel> allCollideablePlanets = _activeModelHash.getAllObjects();

	int ll = allPlanets.getLength();

		double weight;
		int ambientRange = 9;
	int cachedCount = allPlanets.getLength();
	for ( int i = 0; i < cachedCount; i++ ) {
	    PlanetModel planet = allPlanets.get(i);
	    // Holds the planet most recently found dragging; if several are dragging, the later one in
	    // the list wins. It is not cleared on release, so that planet keeps the slower 0.98 decay
	    // afterward.
	    if ( planet.isDragging()) {
		lastDragged = planet;
	    }
	}

	int n;
	for (n = 0; n < ll; n++) {
	    PlanetModel orbiter = allPlanets.get(n);

			// Each model pulls list neighbours within 9 places toward its own time offset,
			// weighted by 1 - distance/9, so a neighbour 3 away gets 2/3 of the pull. The dragged
			// or last-dragged model pulls ten times harder and is never pulled itself.
			int la = Globals.max( 0, n - ambientRange);
			int lb = Globals.min(ll - 1, n + ambientRange);
			for (int p = la; p <= lb; p++) {
			    PlanetModel otherOrbiter = allPlanets.get(p);
			    if ( n != p && !otherOrbiter.isDragging() && otherOrbiter != lastDragged) {
				double d = orbiter.isDragging() || orbiter == lastDragged ? .01 : .001;
				// pull weakens linearly with distance in the list
				otherOrbiter.addOffsetVel( (orbiter.getTimeOffset() - otherOrbiter.getTimeOffset()) * d * (1-(double) Math.abs(n-p) / ambientRange));
			    }
			}
	}

	int stepCount = allPlanets.getLength();
	for (int j = 0; j < stepCount; j++) {
	    PlanetModel planet = allPlanets.get(j);
	    // The sun, and the moon while active, are stepped once below.
	    if ( planet == sun || (planet == moon && _activeModelHash.containsObject(moon))) {
		continue;
	    }
	    planet.step(systemStepSpeed, planet == lastDragged);
	}
	sun.step(systemStepSpeed, false);
	if ( _activeModelHash.containsObject(moon)) {
	    moon.step(systemStepSpeed, moon == lastDragged);
	}

	int collideCount = allCollideablePlanets.getLength();
	// Each active model checks only the models after it, so each pair is resolved once per step.
	for (int k = 0; k < collideCount; k++) {
	    PlanetModel planet = allCollideablePlanets.get(k);
	    planet.stepCollisions(allCollideablePlanets);
	}

	PlanetModel moonModel = getModel("moon");
	Point3d moonOffset = moonModel.getPositionOffset();
	PlanetModel earthModel = getModel("earth");
	// Earth receives a tenth of the moon's drift from its guide as push velocity.
	earthModel.pushVel( Point3d.scale( moonOffset, .1));

	PlanetModel sunModel = getModel("sun");
	Point3d sunOffset = sunModel.getPositionOffset();
	// Every model, the sun included, has its orbit shifted by half the sun's drift from its guide;
	// getPosAtT uses this shift on the next step.
	for (n = 0; n < ll; n++) {
	    PlanetModel planet = allPlanets.get(n);
	    weight = .5;
	    Point3d orbitOffset = Point3d.scale( sunOffset, weight);
	    planet.setAxisOffset( orbitOffset);
	}
    }



    public PlanetModel getModel(String name) {
	return _allModels.getObject(name);
    }

    public void setIntro(double prog) {
	int modelCount = _allModels.getLength();
	for ( int i = 0; i < modelCount; i++ ) {
	    PlanetModel planet = _allModels.get(i);
	    planet.setIntroProg(prog);
	}
    }

    public double getAvgTimeOffsetVel() {
	double retVal = 0;
	int ll = _planetModelHash.getLength();
	int hashCount = _planetModelHash.getLength();
	for (int i = 0; i < hashCount; i ++) {
	    PlanetModel planet = _planetModelHash.get(i);
	    // Each term is divided by the count, which gives the mean; an empty planet set gives 0.
	    retVal += planet.getTimeOffsetVel() / ll;

	}
	return retVal;
    }

    /**
     * Starts free fall on the first planet that is neither falling nor dragged and returns false.
     * It returns true only when no such planet remains.
     */
    public boolean setNextFreeFall() {
	CustomArray<PlanetModel> planetObjs = _planetModelHash.getAllObjects();
	int planetCount = planetObjs.getLength();
	for (int i = 0; i < planetCount; i++) {
	    PlanetModel planet = planetObjs.get(i);
	    if ( ! planet.inFreeFall() && ! planet.isDragging() ) {
		planet.setFreeFall();
		return false;
	    }
	}
	return true;
    }

    public boolean anythingDragging() {
	int hashCount = _planetModelHash.getLength();
	for (int i = 0; i < hashCount; i ++) {
	    PlanetModel planet = _planetModelHash.get(i);
	    if ( planet.isDragging()) {
		return true;
	    }
	}
	return false;
    }

    public double getFreeFallProg() {
	double prog = 0;
	CustomArray<PlanetModel> planetObjs = _planetModelHash.getAllObjects();
	int ll = planetObjs.getLength();
	int planetCount = planetObjs.getLength();
	for (int i = 0; i < planetCount; i++) {
	    PlanetModel planet = planetObjs.get(i);
	    if ( planet.inFreeFall()) {
		// Fraction of the planet set in free fall: 3 of 9 gives about 0.33.
		prog += 1.0 / ll;
	    }
	}
	return prog;
    }


}
