/*
 * Extrudes a 2D outline into a slab. Each outline point gets a front and a back 3D point, set
 * along the X and Y axis vectors from the outline and offset along the Z axis by minus and plus
 * half the thickness. Each pair of neighbouring outline points forms a four-cornered side joining
 * the two faces. The side and face shapes share these point objects, so one batch transform of the
 * front and back lists moves everything. Rendering then draws the sides that are not knocked out,
 * followed by the faces.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeThickShape extends ThreeDeePart{

   public ThreeDeeThickShape(){
   }

   Vector3D _axisX;
   Vector3D _axisY;
   Vector3D _axisZ;
   protected double _thickness;
   ThreeDeeTransformBatch _batchTransformer;
   /**
    * This count is fixed at construction from the outline. Later outlines are read only up to this
    * count.
    */
   private int numPts;

   public CustomArray<ThreeDeeLooseShape> sides;
   public CustomArray<ThreeDeePoint> frontPoints;
   public CustomArray<ThreeDeePoint> backPoints;
   public ThreeDeeLooseShape front;
   public ThreeDeeLooseShape back;

   /**
    * Holds one flag per side index. A true flag keeps that side from being drawn by customRender
    * and drawSidesToTarget.
    */
   BoolArray _knockoutSides;
   boolean _permanentSidesVisible;

   public ThreeDeeThickShape(ThreeDeePoint aPt, PointSet pts2d, double thickness, Vector3D axisX, Vector3D axisY, Vector3D axisZ){
      this(aPt,pts2d,thickness,axisX,axisY,axisZ,0);
   }
   protected void initializeThreeDeeThickShape(ThreeDeePoint aPt, PointSet pts2d, double thickness, Vector3D axisX, Vector3D axisY, Vector3D axisZ){
      initializeThreeDeeThickShape(aPt,pts2d,thickness,axisX, axisY, axisZ, 0);
   }

   public ThreeDeeThickShape(ThreeDeePoint aPt, PointSet pts2d, double thickness, Vector3D axisX, Vector3D axisY, Vector3D axisZ, double initVertexFrac){
      if (getClass() == ThreeDeeThickShape.class){
         initializeThreeDeeThickShape(aPt,pts2d,thickness,axisX, axisY, axisZ, initVertexFrac);
      }
   }
   protected void initializeThreeDeeThickShape(ThreeDeePoint aPt, PointSet pts2d, double thickness, Vector3D axisX, Vector3D axisY, Vector3D axisZ, double initVertexFrac){
      super.initializeThreeDeePart(aPt);
      _axisX = axisX;
      _axisY = axisY;
      _axisZ = axisZ;

      _thickness = thickness;

      sides = new CustomArray<ThreeDeeLooseShape>();
      frontPoints = new CustomArray<ThreeDeePoint>();
      backPoints = new CustomArray<ThreeDeePoint>();
      _knockoutSides = new BoolArray();
      
      numPts = pts2d.numPoints();
      int n;
      int p;
      ThreeDeePoint frontPt3d;
      ThreeDeePoint backPt3d;
      for (n = 0; n < numPts; n++){
         frontPt3d = new ThreeDeePoint(anchorPoint);
         frontPoints.push(frontPt3d);
         backPt3d = new ThreeDeePoint(anchorPoint);
         backPoints.push(backPt3d);
         // Every side starts out drawn.
         _knockoutSides.set(n,false);
      }

      for (n = 0; n < numPts; n++){
         // The index wraps so the last side joins the final point back to the first. With 4
         // points, side 3 uses points 3 and 0.
         p = (n + 1) % numPts;
         // The corners go front n, front p, back p, back n, which walks once around the quad.
         CustomArray<ThreeDeePoint> points = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { frontPoints.get(n), frontPoints.get(p), backPoints.get(p), backPoints.get(n) } );
         ThreeDeeLooseShape side = new ThreeDeeLooseShape(points);
         sides.push(side);
         addFgClip(side);
         side.oneSided = true;
      }
      front = new ThreeDeeLooseShape(frontPoints);
      front.oneSided = true;
      // Both faces list their points in the same order. The front is given sideFlip -1, and
      // setFacesSideFlip and setSideFlip both keep the front's sign opposite the back's.
      front.sideFlip = -1;
      front.spaceOutSideCheckIndices();
      addFgClip(front);
      back = new ThreeDeeLooseShape(backPoints);
      back.oneSided = true;
      back.spaceOutSideCheckIndices();
      addFgClip(back);

      // This must come after front and back are built, because updatePoints sets the first vertex
      // on their graphics.
      updatePoints(pts2d,initVertexFrac);
      // The batch transformer is sized to numPts, which is the length of each point list it later
      // transforms.
      _batchTransformer = new ThreeDeeTransformBatch(numPts);
   }

   public void setThickness(double thickness){
      _thickness = thickness;
      ThreeDeePoint frontPt3d;
      ThreeDeePoint backPt3d;
      for (int n = 0; n < numPts; n++){
         frontPt3d = frontPoints.get(n);
         backPt3d = backPoints.get(n);
         // Only the Z coordinate changes, and X and Y from the last updatePoints stay. A thickness
         // of 2 puts the front at -1 and the back at +1 along _axisZ.
         frontPt3d.setCoord(_axisZ, -_thickness / 2);
         backPt3d.setCoord(_axisZ, _thickness / 2);
         frontPt3d.fuseInitCoords();
         backPt3d.fuseInitCoords();
      }
   }

   public void updatePoints(PointSet pointSet){
      updatePoints(pointSet,0);
   }
   public void updatePoints(PointSet pointSet, double initVertex){
      VertexData.setFirstVertex(front.graphics, initVertex);
      VertexData.setFirstVertex(back.graphics, initVertex);
      CGPoint pt;
      ThreeDeePoint frontPt3d;
      ThreeDeePoint backPt3d;
      for (int n = 0; n < numPts; n++){
         // n is already below numPts, so the modulo leaves it unchanged. The point set must
         // therefore hold at least numPts points.
         pt = pointSet.getPoint(n % numPts);
         frontPt3d = frontPoints.get(n);
         backPt3d = backPoints.get(n);
         frontPt3d.setCoord(_axisX, pt.x);
			frontPt3d.setCoord(_axisY, pt.y);
			frontPt3d.setCoord(_axisZ, -_thickness / 2);
			backPt3d.setCoord(_axisX, pt.x);
			backPt3d.setCoord(_axisY, pt.y);
			backPt3d.setCoord(_axisZ, _thickness / 2);
         frontPt3d.fuseInitCoords();
         backPt3d.fuseInitCoords();
      }
   }

   public void setColors(int faceColor, int sideColor){
      front.setColor(faceColor);
      back.setColor(faceColor);
      int sideCount = sides.getLength();
      ThreeDeeLooseShape side;
      for (int i = 0; i < sideCount; i++){
         side = sides.get(i);
         side.setColor(sideColor);
      }
   }

   public void customRender(ThreeDeeTransform trans){
      ThreeDeeLooseShape side;
      // Both lists are transformed before any shape is drawn, since every side reads two front
      // points and two back points.
      _batchTransformer.batchTransform(frontPoints, trans);
      _batchTransformer.batchTransform(backPoints, trans);
      int ll = numPts;
      for (int n = 0; n < ll; n++){
         side = sides.get(n);
         if (!_knockoutSides.get(n)){
            side.drawShape();
         }
      }
      // Until setPermanentFaceVisible is called, both faces draw every time. After it, only the
      // face marked visible draws.
      if (!_permanentSidesVisible || front.getVisible()){
         front.drawShape();
      }
      if (!_permanentSidesVisible || back.getVisible()){
         back.drawShape();
      }
   }

   public void setFacesSideFlip(int dir){
      front.sideFlip = -dir;
      back.sideFlip = dir;
   }

   /**
    * Unlike setFacesSideFlip, this also sets every side to dir.
    */
   public void setSideFlip(int dir) {
      int sideCount = sides.getLength();
      ThreeDeeLooseShape side;
      for (int i = 0; i < sideCount; i++){
         side = sides.get(i);
         side.sideFlip = dir;
      }
      front.sideFlip = -dir;
      back.sideFlip = dir;
   }

   public void setPermanentFaceVisible(int windingDir){
      _permanentSidesVisible = true;
      // windingDir 1 shows only the front and -1 only the back. Any other value leaves both faces
      // undrawn, because _permanentSidesVisible stays true.
      front.oneSided = false;
      back.oneSided = false;
      front.setVisible(windingDir == 1);
      back.setVisible(windingDir == -1);
   }

   public int numSides(){
      return numPts;
   }

   public ThreeDeeLooseShape getSide(int i){
      return sides.get(i);
   }

   public void knockoutSide(int n){
      // Nothing in this class clears the flag again.
      _knockoutSides.set(n, true);
   }

   public void drawSidesToTarget(ThreeDeeTransform trans, Graphics sideG, Graphics frontG, Graphics backG) {
      ThreeDeeLooseShape side;
      _batchTransformer.batchTransform(frontPoints, trans);
      _batchTransformer.batchTransform(backPoints, trans);
      // n advances alongside i and always equals it.
      int n = 0;
      int sideCount = sides.getLength();
      for (int i = 0; i < sideCount; i++){
         side = sides.get(i);
         if (!_knockoutSides.get(n)){
            // Each shape is pointed at its own Graphics before drawing, so sides, front and back
            // land on the three separate targets passed in.
            side.setDrawTarget(sideG);
            side.drawShape(false);
         }
         n++;
      }
      if (!_permanentSidesVisible || front.getVisible()){
         front.setDrawTarget(frontG);
         front.drawShape(false);
      }
      if (!_permanentSidesVisible || back.getVisible()){
         back.setDrawTarget(backG);
         back.drawShape(false);
      }
   }


}
