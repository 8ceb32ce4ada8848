/*
 * Holds one circular orbit's radius, its period in the time units PlanetModel steps by, and its
 * starting angle in radians; PlanetModel reads all three and can overwrite initAngle.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.system;

public class OrbitDataSimple {
    public double orbitRad;
    public double orbitPeriod;
    public double initAngle;

    public OrbitDataSimple () {
    }

    public OrbitDataSimple(double orbitR, double period, double initAng) {
	if (getClass() == OrbitDataSimple.class) {
	    initializeOrbitDataSimple( orbitR, period, initAng);
	}
    }

    protected void initializeOrbitDataSimple(double orbitR, double period, double initAng) {
	orbitRad = orbitR;
	orbitPeriod = period;
	initAngle = initAng;
    }

}
