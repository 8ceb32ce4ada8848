/*
 * Manages a set of SimpleCloud objects that share one anchor point and one pair of cloud and shade
 * colors. addCloud builds a fresh random node layout with getCloudNodePosArr, wraps it in a
 * SimpleCloud moved to the given position, and adds it as a foreground clip. getCloudNodePosArr
 * scatters nodes on a jittered grid and keeps only those inside an ellipsoid, making outer nodes
 * smaller and pulling them inward. initialDraw locates and renders each cloud once for a
 * transform.
 */
package com.melneria.metamorphabet.mirror.shared.simpleClouds;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class SimpleClouds extends ThreeDeePart {
	//•••••••Vrbls•••••••
	//=== private =============
	private int _cloudColor, _shadeColor;
	private CustomArray<SimpleCloud> clouds;
	//•••••••Constructors & Initializers•••••••
	public SimpleClouds() {
		}
	public SimpleClouds(ThreeDeePoint aPt, int cloudColr, int shadeColr) {
		super();
		if (getClass() == SimpleClouds.class) {
			initializeSimpleClouds(aPt, cloudColr, shadeColr);
			}
		}
	protected void initializeSimpleClouds(ThreeDeePoint aPt, int cloudColr, int shadeColr) {
		super.initializeThreeDeePart(aPt);
		_cloudColor = cloudColr;
		_shadeColor = shadeColr;
		clouds = new CustomArray<SimpleCloud>();
		}
	//•••••••Public & Overriden Methods•••••••
	public void addCloud(double posX, double posY, double posZ) {
		// Each cloud uses a 5 x 5 x 3 grid at scale 1, so it has at most 75 nodes, with the actual
		// count varying randomly.
		SimpleCloud newCloud = new SimpleCloud(anchorPoint, SimpleClouds.getCloudNodePosArr(5.0, 5.0, 3.0), _cloudColor, _shadeColor);
		newCloud.setAX(posX);
		newCloud.setAY(posY);
		newCloud.setAZ(posZ);
		clouds.push(newCloud);
		addFgClip(newCloud);
		}
	public static CustomArray<CloudNode> getCloudNodePosArr(double numX, double numY, double numZ) {
        return getCloudNodePosArr(numX, numY, numZ, 1.0);
    }
	public static CustomArray<CloudNode> getCloudNodePosArr(double numX, double numY, double numZ, double scl) {
        double uberScl = 0.9 * scl;
        double posScl = 35 * uberScl;
		double radScl = 3 * uberScl;
		double zCompress = 0.7;

		CustomArray<CloudNode> rtnArr = new CustomArray<CloudNode>();
		for (int x = 0; x < numX; x++) {
			for (int y = 0; y < numY; y++) {
				for (int z = 0; z < numZ; z++) {
					// Centers the grid on 0 and jitters each cell by up to 0.25 either way; for
					// numX = 5, x = 0 gives about -2.
					double xFrac = x + 0.5 - numX / 2 + (Math.random() - 0.5) / 2;
					double yFrac = y + 0.5 - numY / 2 + (Math.random() - 0.5) / 2;
					double zFrac = z + 0.5 - numZ / 2 + (Math.random() - 0.5) / 2;
					// Keeps only cells whose distance from the center, measured per axis as a
					// fraction of the grid size, is under 0.5; on a 5 x 5 x 3 grid, (-2, 0, 0)
					// gives 0.4 and is kept.
					if (Globals.pyt(Globals.pyt(xFrac / numX, yFrac / numY), zFrac / numZ) < 0.5) {
						Point3d coords = Point3d.getTempPoint(xFrac, yFrac, zFrac);
						// distVal runs from 1 at the center to 0 at the ellipsoid's edge; for 0.4
						// it is 0.2, so rad is about 4.79 plus up to 1 of random, and totalPosScl
						// is 31.5 times 0.2 to the power 0.25, about 21.
						double distVal = 1 - Globals.pyt(Globals.pyt(xFrac / numX, yFrac / numY), zFrac / numZ) / 0.5;
						double rad = 3 + Math.sqrt(distVal) * 4 + 1 * Math.random();
						double totalPosScl = posScl * Math.pow(distVal, 0.25);
						// Radius is scaled by radScl (2.7 at scale 1), and z is also scaled by
						// 0.7, which flattens the cloud in depth.
						rtnArr.push(new CloudNode(rad * radScl, coords.x * totalPosScl, coords.y * totalPosScl, coords.z * totalPosScl * zCompress));
						}
					}
				}
			}
		return rtnArr;
		}
	public void initialDraw(ThreeDeeTransform trans) {
		int count = clouds.getLength();
		SimpleCloud cloudObj;
		for (int i = 0; i < count; i++) {
			cloudObj = clouds.get(i);
			// Locating first sets each cloud's position for this transform before its discs are
			// placed and drawn.
			cloudObj.customLocate(trans);
			cloudObj.updateRender(trans);
			}
		}

}
