/*
 * Eases an offset from its current value to a new target over a counter's run, so a view can glide
 * to follow a tracked point. setNewTrackCoords fixes the start and end, step advances the counter
 * and recomputes the offset, and getScrollOffset returns the result. step does nothing until
 * coordinates have been set once, and nothing after the counter completes.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class ThreeDeeViewScroller {
   
   public ThreeDeeViewScroller(){
   
   }
   
   public ThreeDeeViewScroller(ThreeDeePoint refPt){
      if (getClass() == ThreeDeeViewScroller.class){
         initializeThreeDeeViewScroller(refPt);
      }
   }
   
   protected void initializeThreeDeeViewScroller(ThreeDeePoint refPt){
      referencePoint = refPt;
      // The counter starts with a maximum of 90, and setNewTrackCoords later replaces it.
      scrollCounter = new ProgCounter(90);
      currOffset = Point3d.match(currOffset, Point3d.getTempPoint());
      sourceOffset = Point3d.match(sourceOffset, Point3d.getTempPoint());
      targetOffset = Point3d.match(targetOffset, Point3d.getTempPoint());
   }
   
   private ProgCounter scrollCounter;
   private ThreeDeePoint referencePoint;
   private Point3d currOffset;
   private Point3d sourceOffset;
   private Point3d targetOffset;
   private boolean _coordsSet;
   
   public boolean isCentered(){
      return scrollCounter.getIsComplete();
   }
   
   public void setNewTrackCoords(Point3d trackCoords, double maxCounterVal){
      _coordsSet = true;
      scrollCounter.resetWithMaxVal(maxCounterVal);
      // The target adds the gap between the tracked coordinates and referencePoint.pPoint() to the
      // current offset. Tracking x 10 with the reference at 4 and a current offset of 2 gives a
      // target of 8.
      targetOffset = Point3d.match(targetOffset, Point3d.add(Point3d.subtract(trackCoords, referencePoint.pPoint()), currOffset));
      // The start is taken from a copy of currOffset, so it stays fixed while step rewrites
      // currOffset.
      sourceOffset = Point3d.match(sourceOffset, Point3d.copy(currOffset));
   }
   
   public double getScrollProg(){
      return scrollCounter.getProg();
   }
   
   public void step(){
      if (_coordsSet && !scrollCounter.getIsComplete()){
         scrollCounter.step();
         // The counter's progress, passed through Curves.scurve, sets the blend from source to
         // target. Once the counter completes, the offset keeps its last value.
         currOffset = Point3d.match(currOffset, Point3d.blend(sourceOffset, targetOffset, Curves.scurve(scrollCounter.getProg())));
      }
   }
   
   public Point3d getScrollOffset(){
      return currOffset;
   }
   
}
