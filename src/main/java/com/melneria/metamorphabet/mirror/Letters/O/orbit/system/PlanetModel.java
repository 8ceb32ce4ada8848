/*
 * Simulates one body that follows a moving guide point on a circular orbit around a center vector,
 * which may be tilted. Springs, drag input and collisions push the body off that path, and a
 * free-fall mode drops the orbit altogether. Each orbital step turns local time plus drag-driven
 * and ambient offsets into a time. It places the guide at that time's angle, then moves pos by its
 * orbit, push and drag velocities and springs it back toward the guide. posAnchor is rewritten
 * after every move, so any model centered on that same Vector3D, such as the moon on earth, sees
 * the current position. The first orbital step snaps pos onto the orbit.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.system;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class PlanetModel {
    OrbitDataSimple _orbitData;
    Vector3D _centerVector;
    protected double _unitScale;
    private boolean _isDragging;
    double _currOrbitAngle;
    public boolean doTrace;
    private double _rotePeriod;

    public double radius;

    public Point3d pos;
    //	to avoid creating a new instance every time, just use the x/y/z to store the position
    public Vector3D posAnchor;

    private Point3d _pushVel;
    private Point3d _orbitVel;
    private Point3d dragVel;
    private Point3d lastOrbitPos;

    private double timeOffset;
    private double orbitTiltX;
    private double orbitTiltZ;
    double _ambientOffset;
    private Point3d _axisOffset;
    /**
     * Sets how strongly the body follows its guide and springs back to it. At 0 there is no
     * orbital motion; setIntroProg sets it to the square of progress, so 0.5 gives 0.25.
     */
    private double orbitTighten;

    double currTime;
    private double localTime;

    private double spin;
    double _spinThrottle;

    private double timeOffsetVel;
    /**
     * Limit for timeOffsetVel, set to 4% of the orbit period: a period of 365 gives 14.6 time
     * units per step.
     */
    double maxOrbitVel;

    private Point3d _freeFallVel;
    private boolean _freeFall;

    private double _orbitOffsetSpring;
    private double _orbitOffsetSpringVelDecay;

    public PlanetModel () {
    }

    public PlanetModel(double unitScale, Vector3D centerVector, double rad, OrbitDataSimple orbitData, double rotePeriod) {
	if (getClass() == PlanetModel.class) {
	    initializePlanetModel( unitScale, centerVector, rad, orbitData, rotePeriod);
	}
    }

    protected void initializePlanetModel(double unitScale, Vector3D centerVector, double rad, OrbitDataSimple orbitData, double rotePeriod) {
	_unitScale = unitScale;
	radius = rad;
	_orbitData = orbitData;
	_centerVector = centerVector;
	_rotePeriod = rotePeriod;

	pos = Point3d.match(pos, Point3d.getTempPoint());
	posAnchor = new Vector3D();
	_pushVel = Point3d.match(_pushVel, Point3d.getTempPoint());
	_orbitVel = Point3d.match(_orbitVel, Point3d.getTempPoint());
	dragVel = Point3d.match(dragVel, Point3d.getTempPoint());
	lastOrbitPos = null;

	_currOrbitAngle = orbitData.initAngle;

	timeOffsetVel = 0;
	timeOffset = 0;
	_ambientOffset = 0;
	_axisOffset = Point3d.match(_axisOffset, Point3d.getTempPoint());

	orbitTiltX = 0;
	orbitTiltZ = 0;

	maxOrbitVel = .04 * _orbitData.orbitPeriod;
	orbitTighten = 0;
	localTime = 0;
	currTime = 0;
	spin = 0;
	_spinThrottle = 1;
	_freeFall = false;
	_freeFallVel = Point3d.match(_freeFallVel, Point3d.getTempPoint());

	// With spring .2 and decay .7 at full tightening, an offset of 10 from the guide adds -2 to
	// pushVel, and then the whole pushVel is cut to 70%.
	_orbitOffsetSpring = .2;
	_orbitOffsetSpringVelDecay = .7;

    }

    public Point3d getFreeFallVel() {
	return _freeFallVel;
    }

    public void setDrag(boolean boo) {
	_isDragging = boo;
    }

    public void dragToPoint(Point3d dragPt) {
	// The gap to the target is scaled by sqrt(2 / radius), so larger bodies follow more slowly;
	// radius 8 gives a factor of 0.5.
	dragVel = Point3d.match(dragVel, Point3d.scale(Point3d.subtract(dragPt,pos), Math.sqrt(1 / (radius / 2))));
    }

    public void addAmbientOffset(double val) {
	_ambientOffset += val;
    }

    public double getTimeOffset() {
	return timeOffset;
    }

    public double getTimeOffsetVel() {
	return timeOffsetVel;
    }

    public void addOffsetVel(double val) {
	timeOffsetVel += val;
    }

    public void setIntroProg(double prog) {
	orbitTighten = Math.pow(prog, 2);
    }

    public void step(double systemTimeStep, boolean maintainDragAccel) {
	// Free fall ignores the orbit. Each step the z velocity gains -0.5 and the whole velocity
	// keeps 98%. It starts from the last displacement recorded at the end of the orbital branch.
	if ( _freeFall) {
	    _freeFallVel.z -= .5;
	    _freeFallVel = Point3d.match(_freeFallVel, Point3d.scale(_freeFallVel, .98));
	    pos = Point3d.match(pos, Point3d.add(pos, _freeFallVel) );
	} else {
	    Point3d lastPos = Point3d.copy(pos);

	    if ( _isDragging) {
		// The gap between the body's actual angle and its guide angle becomes a time rate.
		// Dividing by 2π gives a fraction of a turn, multiplying by the period turns that into
		// time, and 0.9 softens it. With period 365 and a gap of π/2 the rate is 82.1, which is
		// then clamped to 14.6.
		timeOffsetVel = getDragAccel() / (2 * Math.PI) * _orbitData.orbitPeriod * .9;
	    } else {
		timeOffsetVel = (maintainDragAccel ? .98 : .85) * timeOffsetVel;
	    }
	    timeOffsetVel = Globals.max(-maxOrbitVel, Globals.min(maxOrbitVel, timeOffsetVel));
	    timeOffset += timeOffsetVel;

	    localTime += systemTimeStep;
	    currTime = timeOffset + _ambientOffset + localTime;
	    _ambientOffset = 0;

	    Point3d newOrbitPos = getPosAtT(currTime);
	    _currOrbitAngle = getOrbitAngleAtT(currTime);

	    // On the first orbital step there is no previous guide, so pos jumps onto the orbit and
	    // orbitVel stays as it was.
	    if (lastOrbitPos == null) {
		pos = Point3d.match(pos, newOrbitPos);
	    } else {
		// Orbit velocity is this step's guide movement times orbitTighten, so the body follows the
		// orbit only as far as the intro has progressed.
		_orbitVel = Point3d.match(_orbitVel, Point3d.scale( Point3d.subtract(newOrbitPos, lastOrbitPos), orbitTighten));
	    }

	    lastOrbitPos = Point3d.match(lastOrbitPos, newOrbitPos);

	    pos = Point3d.match(pos, Point3d.add(pos, Point3d.add(_orbitVel, _pushVel)));

	    if ( ! _isDragging) {
		dragVel = Point3d.match(dragVel, Point3d.scale(dragVel, .9));
	    }
	    // Blending halfway toward pos + dragVel moves the body by half the drag velocity. When not
	    // dragging, dragVel has already lost 10% this step.
	    pos = Point3d.match(pos, Point3d.blend(pos, Point3d.add(pos,dragVel), .5));

	    // The offset from the guide becomes an opposing velocity that is added to pushVel, so the
	    // body is sprung back onto its orbit.
	    Point3d pushOffset = Point3d.subtract(pos, newOrbitPos);
	    Point3d pushVelSpring = Point3d.scale(pushOffset, -_orbitOffsetSpring * orbitTighten);

	    _pushVel = Point3d.match(_pushVel, Point3d.scale( Point3d.add(_pushVel, pushVelSpring), _orbitOffsetSpringVelDecay));

	    spin += getSpinVel(systemTimeStep) * _spinThrottle;
	    // Records this step's displacement so that a later free fall starts with the body's
	    // current momentum.
	    _freeFallVel = Point3d.match( _freeFallVel, Point3d.subtract(pos, lastPos));
	}
	updatePosAnchor();
    }


    public Point3d getPositionOffset() {
//	the vector from the guide point
	return Point3d.subtract(pos, lastOrbitPos);
    }

    private double getDragAccel() {
	// Zero unless dragging. Otherwise it is Globals.getAngleDiff of the actual angle and the guide
	// angle, which step turns into a time rate.
	return ! _isDragging ? 0 : Globals.getAngleDiff( getActualAngle() , getOrbitAngle());
    }

    public Point3d getOrbitGuidePos() {
	return lastOrbitPos;
    }

    public Point3d getPos() {
	return pos;
    }

    public double getOrbitAngle() {
	return _currOrbitAngle;
    }
    public double getActualAngle() {
	return Math.atan2( pos.y - _centerVector.y , pos.x - _centerVector.x );
    }

    public double getSpin() {
	return spin;
    }

    public Vector3D getPosVector() {
	return posAnchor;
    }

    public double getOrbitRad() {
	return _orbitData.orbitRad;
    }

    public OrbitDataSimple getOrbitData() {
	return _orbitData;
    }

    public void setOrbitTilt(double xTilt, double zRote) {
	orbitTiltX = xTilt;
	orbitTiltZ = zRote;
    }




    /**
     * Converts time to an angle and takes the point on a circle of orbitRad in the x-y plane. Tilt
     * is applied only when orbitTiltX is nonzero, then the point is shifted by the center and by
     * axisOffset.
     */
    private Point3d getPosAtT(double t) {
	double ang = getOrbitAngleAtT(t);
	double r = _orbitData.orbitRad;
	Point3d basePos = Point3d.getTempPoint(Math.cos(ang) * r, Math.sin(ang) * r, 0);
	if ( orbitTiltX != 0) {
	    ThreeDeeTransform transform = Globals.tempThreeDeeTransform;
	    transform.reset();
	    configTiltTransform(transform);
	    Point3d returnVec = transform.getValuesFromPoint( basePos);
	    basePos.x = returnVec.x; basePos.y = returnVec.y; basePos.z = returnVec.z;
	}
	Point3d pt3d = Point3d.add( Point3d.add( basePos, getOrbitCenter()), _axisOffset);

	return pt3d;
    }

    public void configTiltTransform(ThreeDeeTransform trans) {
	// Placing the X tilt between opposite Z rotations tilts the orbit about an axis turned by
	// orbitTiltZ within the x-y plane.
	trans.insertRotation(Globals.roteZ( orbitTiltZ));
	trans.insertRotation(Globals.roteX( orbitTiltX));
	trans.insertRotation(Globals.roteZ(-orbitTiltZ));
    }

    private double getOrbitAngleAtT(double t) {
	double p = _orbitData.orbitPeriod;
	// Linear in time: a t of one full period adds one 2π turn.
	return _orbitData.initAngle + ( 2 * Math.PI) * t / p;
    }
    protected double getSpinAtT(double t) {
	double p = _orbitData.orbitPeriod;
	double ang = (2 * Math.PI) * ((t / p) + (t / _rotePeriod ));
	return ang;
    }

    private double getSpinVel(double stepSpeed) {
	double p = _orbitData.orbitPeriod;
	// Per-step form of getSpinAtT, adding orbit and rotation rates. step multiplies it by
	// _spinThrottle, and time offsets do not affect it.
	return (2 * Math.PI) * ((stepSpeed / p) + (stepSpeed / _rotePeriod ));
    }

    public void stepCollisions(CustomArray<PlanetModel> planetArr) {
	//CHECK ON USING A SPATIAL HASH TO KEEP THESE COLLISIONS LEAN
	int ll = planetArr.getLength();
	// Only models after this one in the list are checked, so when every model calls this in turn,
	// each pair is resolved once. If this model is not in the list, nothing moves.
	boolean pastMe = false;
	for (int n = 0; n < ll; n++) {
	    if ( pastMe) {
		PlanetModel otherPlanet = planetArr.get(n);
		Vector3D otherPos = otherPlanet.getPosVector();
		double otherRad = otherPlanet.radius;

		Point3d diff = Point3d.getTempPoint( otherPos.x - posAnchor.x, otherPos.y - posAnchor.y, otherPos.z - posAnchor.z);
		double dist = Point3d.getMag(diff);
		double threshDist = radius + otherRad;
		if (dist < threshDist) {
		    diff = Point3d.setMag(diff, threshDist - dist);
		    // The overlap is split by mass, which is radius squared. Radii 2 and 1 give massRatio
		    // 0.8, so this body moves back 20% of the overlap and the other moves 80%; the heavier
		    // body moves less.
		    double massRatio = getMass() / (getMass() + otherPlanet.getMass());
		    offsetPos( Point3d.scale(diff,-(1 - massRatio)));
		    otherPlanet.offsetPos( Point3d.scale(diff,  massRatio ));

		}
	    } else {
		if (planetArr.get(n) == this) {
		    pastMe = true;
		}
	    }
	}
    }

    private Point3d getTotalVel() {
	return Point3d.add(Point3d.add(_orbitVel, _pushVel), dragVel);
    }

    public void pushVel(Point3d pt3d) {
	_pushVel = Point3d.match(_pushVel, Point3d.add(_pushVel, pt3d) );
    }

    private void offsetPos(Point3d pt3d) {
	pos = Point3d.match(pos, Point3d.add(pos,pt3d));
	updatePosAnchor();
    }

    private void updatePosAnchor() {
	posAnchor.x = pos.x;
	posAnchor.y = pos.y;
	posAnchor.z = pos.z;
    }

    public double getMass() {
	return radius * radius;
    }

    public boolean isDragging() {
	return _isDragging;
    }

    public void setAxisOffset(Point3d offset) {
	_axisOffset = Point3d.match(_axisOffset, offset);
    }
    public Point3d getAxisOffset() {
	return _axisOffset;
    }
    public Point3d getOrbitCenter() {
	return Point3d.getTempPoint( _centerVector.x, _centerVector.y, _centerVector.z);
    }

    public double getTimeOffsetVelFrac() {
	return timeOffsetVel / maxOrbitVel;
    }

    public boolean hasTilt() {
	return orbitTiltX != 0;
    }

    public void overrideInitialPosition(Point3d newPos, CGPoint vel) {
	pos.x = newPos.x;
	pos.y = newPos.y;
	pos.z = newPos.z;
	// The guide is set to the same point, so the offset from the guide starts at zero.
	lastOrbitPos = Point3d.match( lastOrbitPos, Point3d.copy(pos));

	dragVel.x = vel.x;
	dragVel.z = vel.y;

	// Re-bases the orbit so it continues from the placed point's angle. This writes into the
	// OrbitDataSimple object itself.
	_orbitData.initAngle = getActualAngle();
	_currOrbitAngle = _orbitData.initAngle;
	updatePosAnchor();
    }

    public void setRadius(double r) {
	radius = r;
    }

    public void setSpinThrottle(double val) {
	_spinThrottle = val;
    }

    public void setFreeFall() {
	_freeFall = true;
    }

    public boolean inFreeFall() {
	return _freeFall;
    }

    public void overrideOrbitOffsetSpring(double val) {
	_orbitOffsetSpring = val;
    }

    public void overrideOrbitOffsetSpringVelDecay(double val) {
	_orbitOffsetSpringVelDecay = val;
    }


}
