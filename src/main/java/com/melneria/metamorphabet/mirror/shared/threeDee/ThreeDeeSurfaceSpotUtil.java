/*
 * Builds small discs (specks) over a rounded form and places them. generateSpeckData spreads
 * unit-length directions by repeated mutual repulsion. makeSpecks turns each direction into a disc
 * pushed out from a shared point. arrangeSpecksOnOval later moves existing discs along those same
 * directions, scaled to an oval's blended radii. Discs and direction data are matched by index, so
 * the data must hold at least as many entries as there are discs.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSurfaceSpotUtil{
   
   public ThreeDeeSurfaceSpotUtil(){
      
      if (getClass() == ThreeDeeSurfaceSpotUtil.class){
         initializeThreeDeeSurfaceSpotUtil();
      }
   }
   protected void initializeThreeDeeSurfaceSpotUtil(){
      
   }
   
   //CLASS MEMBERS
   public static CustomArray<ThreeDeeDisc> makeSpecks(ThreeDeePoint aPt, double posR, double spotR, Point3dArray speckPosData){
      CustomArray<ThreeDeeDisc> specks = new CustomArray<ThreeDeeDisc>();
      int numSpecks = speckPosData.length;
      for (int n = 0; n < numSpecks; n++ ) {
			Point3d speckPos = speckPosData.get(n);
			ThreeDeeDisc speck = new ThreeDeeDisc(aPt, spotR, new Vector3D(speckPos.x, speckPos.y, speckPos.z));
			speck.setColor(0xE6E6E6);
			// This is the distance at which a disc of radius spotR, set square to its direction,
			// has its rim on a sphere of radius posR: posR 5 and spotR 3 give 4. If spotR is
			// larger than posR, the root is NaN.
			double speckR = Math.sqrt(posR * posR - spotR * spotR);
			speck.setAX(speckPos.x * speckR);
			speck.setAY(speckPos.y * speckR);
			speck.setAZ(speckPos.z * speckR);
			specks.push(speck);
		}
      return specks;
   }
   
   public static Point3dArray generateSpeckData(int numSpecks){
      Point3dArray posArr = new Point3dArray();
      Point3dArray velArr = new Point3dArray();
      int n;
      for (n = 0; n < numSpecks; n++) {
			// Every component starts in [0, 1). The repulsion and renormalising below then spread
			// the points over the whole unit sphere.
			Point3d speckPos = Point3d.getTempPoint(Math.random(), Math.random(), Math.random());
			posArr.push(speckPos);
         velArr.push(Point3d.getTempPoint(0));
		}
      // Each of the twenty rounds first adds up a push for every pair, then applies all the pushes
      // at once.
      int numSteps = 20;
      Point3d speckA;
      Point3d speckB;
      Point3d btw;
      int p;
      for (int i = 0; i < numSteps; i++){
         for (n = 0; n < numSpecks; n++){
            speckA = posArr.get(n);
            for (p = n + 1; p < numSpecks; p++){
               speckB = posArr.get(p);
               btw = Point3d.subtract(speckA, speckB);
               // The difference is scaled to length 1, so every pair pushes equally hard whatever
               // their distance. For example, (0.3, 0, 0.4) becomes (0.6, 0, 0.8).
               btw = Point3d.scale(btw, 1 / Point3d.getMag(btw));
               // Each pair gets equal and opposite nudges: n moves along the direction away from p,
               // and p along the reverse.
               velArr.set(n, Point3d.add(velArr.get(n), btw));
               velArr.set(p, Point3d.subtract(velArr.get(p), btw));
            }
         }
         for (n = 0; n < numSpecks; n++){
            // Halving the carried velocity each round damps the motion so it settles. Resetting
            // the length to 1 after the move keeps every speck on the unit sphere.
            velArr.set(n, Point3d.scale(velArr.get(n), 0.5));
            posArr.set(n, Point3d.add(posArr.get(n), velArr.get(n)));
            posArr.set(n, Point3d.setMag(posArr.get(n), 1));
         }
      }
      return posArr;
   }
   
   public static void arrangeSpecksOnOval(ThreeDeeOval form, CustomArray<ThreeDeeDisc> specks, Point3dArray speckData){
      double rA = form.r;
      double rB = form.radius2;
      // Each axis radius blends between form.r and form.radius2 by the oval's orient vector
      // component on that axis, with its sign dropped.
      double radX = Globals.blendFloats(rA, rB, Math.abs(form.orientVector.x));
      double radY = Globals.blendFloats(rA, rB, Math.abs(form.orientVector.y));
      double radZ = Globals.blendFloats(rA, rB, Math.abs(form.orientVector.z));
      int ll = specks.getLength();
      ThreeDeeDisc speck;
      // The loop runs over the disc count, so any extra data entries are ignored.
      for (int n = 0; n < ll; n++) {
			Point3d speckPt = speckData.get(n);
			speck = specks.get(n);
			// The disc's normal is set to its unit direction. Its position scales that direction
			// separately per axis, which stretches the sphere of directions onto the oval.
			speck.normal.x = speckPt.x;
			speck.normal.y = speckPt.y;
			speck.normal.z = speckPt.z;
			speck.setAX(speckPt.x * radX);
			speck.setAY(speckPt.y * radY);
			speck.setAZ(speckPt.z * radZ);
		}
   }
   
}
