/*
 * Gives the Bezier chain a type in the 3D package without adding behaviour: the constructor
 * forwards the points and the loop flag to the BezierChain initializer.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierChain;

public class ThreeDeeBezierChain extends BezierChain {

  protected void initializeThreeDeeBezierChain(CustomArray bezPts, boolean isLoop) {

    super.initializeBezierChain(bezPts, isLoop);


  }
	/** Creates a new instance of ThreeDeeBezierChain */
	public ThreeDeeBezierChain(CustomArray bezPts, boolean isLoop) {
    // The class test keeps a subclass from initializing twice; a subclass calls
    // initializeThreeDeeBezierChain itself.
    if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBezierChain.class) {
        this.initializeThreeDeeBezierChain(bezPts, isLoop);
    }
	}

  public ThreeDeeBezierChain() {

  }

}
