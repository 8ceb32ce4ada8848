/*
 * A point that carries a second point, normalPoint, which is created from this point and moved by
 * the same transforms. Comparing the two points' distances from the origin gives a facing sign for
 * the surface at this spot. Each constructor with a point funnels into the four-argument
 * initializer, which runs only when the runtime class is exactly this one, so a subclass must call
 * initializeThreeDeeSurfaceNode itself.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSurfaceNode extends ThreeDeePoint{
 
   public ThreeDeePoint normalPoint;
   
   public ThreeDeeSurfaceNode(){
   }
   
   public ThreeDeeSurfaceNode(ThreeDeePoint p) {
      this(p,0);
   }
   protected void initializeThreeDeeSurfaceNode(ThreeDeePoint p) {
      initializeThreeDeeSurfaceNode(p,0,0,0);
   }
   
   public ThreeDeeSurfaceNode(ThreeDeePoint p, double ox) {
      this(p,ox,0);
   }
   protected void initializeThreeDeeSurfaceNode(ThreeDeePoint p, double ox) {
      initializeThreeDeeSurfaceNode(p,ox,0,0);
   }
   
   public ThreeDeeSurfaceNode(ThreeDeePoint p, double ox, double oy) {
      this(p,ox,oy,0);
   }
   protected void initializeThreeDeeSurfaceNode(ThreeDeePoint p, double ox, double oy) {
      initializeThreeDeeSurfaceNode(p,ox,oy,0);
   }
   
   public ThreeDeeSurfaceNode(ThreeDeePoint p, double ox, double oy, double oz) {
      if (getClass() == ThreeDeeSurfaceNode.class){
         initializeThreeDeeSurfaceNode(p,ox,oy,oz);
      }
   }
   protected void initializeThreeDeeSurfaceNode(ThreeDeePoint p, double ox, double oy, double oz){
      super.initializeThreeDeePoint(p,ox,oy,oz);
      // getFacing, updateFacing and customLocate all read normalPoint, so an initializer must have
      // run before any of them is called.
      normalPoint = new ThreeDeePoint(this,1);
   }
   
   public int getFacing(){
      double normalLen = Math.sqrt(normalPoint.px * normalPoint.px + normalPoint.py * normalPoint.py + normalPoint.pz * normalPoint.pz);
      double posLen = Math.sqrt(this.px * this.px + this.py * this.py + this.pz * this.pz);
      // Equal lengths count as facing and give 1. For example, a normal length of 4.9 against a
      // position length of 5 gives -1.
      return (normalLen - posLen < 0) ? -1 : 1;
   }
   
   public void updateFacing(double fx, double fy, double fz){
      normalPoint.setCoords(fx,fy,fz);
   }
   
   public void customLocate(ThreeDeeTransform trans){
      // normalPoint is located with the same transform right after this point, so getFacing
      // compares two points in the same space.
      super.customLocate(trans);
      normalPoint.customLocate(trans);
   }
   
}
