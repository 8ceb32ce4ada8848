/*
 * Hands out reusable ThreeDeeTransform objects from a static list. Each checkout returns the entry
 * at an index and then advances the index, creating and appending a new transform only when the
 * index has reached the end. resetBorrowCount rewinds the index, so objects borrowed before a
 * reset are handed out again afterwards. initBorrowPool must run before any checkout, since the
 * list is created only there.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class ThreeDeeTransformPool {

   public ThreeDeeTransformPool() {
      if (getClass() == ThreeDeeTransformPool.class) {
         initializeThreeDeeTransformPool();
      }
   }

   protected void initializeThreeDeeTransformPool(){
   }
   
   private static CustomArray<ThreeDeeTransform> _borrowPool;
   private static int _borrowPoolIndex;
   
   public static void initBorrowPool() {
      initBorrowPool(0);
   }
   
   public static void initBorrowPool(int defaultNumber) {
      _borrowPoolIndex = 0;
      _borrowPool = new CustomArray<ThreeDeeTransform>();
      for (int n = 0; n < defaultNumber; n++) {
         // This fills indices 0 to defaultNumber-1 ahead of time. With 0, the pool starts empty
         // and grows on demand.
         _borrowPool.set(n, new ThreeDeeTransform());
      }
   }
   
   public static void resetBorrowCount(){
      _borrowPoolIndex = 0;
   }
   
   public static ThreeDeeTransform checkOutNextTransform() {
      ThreeDeeTransform newTrans;
      if (_borrowPoolIndex == _borrowPool.getLength()) {
         newTrans = new ThreeDeeTransform();
         _borrowPool.push(newTrans);
      } else {
         newTrans = _borrowPool.get(_borrowPoolIndex);
      }
      _borrowPoolIndex++;
      return newTrans;
   }
   
   public static ThreeDeeTransform borrow() {
      ThreeDeeTransform newTrans = checkOutNextTransform();
      // A reused transform keeps its old state, so borrow resets it, while borrowAndMatch
      // overwrites it with the values of trans.
      newTrans.reset();
      return newTrans;
   }
   
   public static ThreeDeeTransform borrowAndMatch(ThreeDeeTransform trans){
      ThreeDeeTransform newTrans = checkOutNextTransform();
      newTrans.matchTransform(trans);
      return newTrans;
   }

}
