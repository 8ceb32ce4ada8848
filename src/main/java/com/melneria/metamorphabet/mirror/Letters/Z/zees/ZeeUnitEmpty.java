/*
 * A ZeeUnit with no behaviour of its own; every hook keeps ZeeUnit's empty version.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

public class ZeeUnitEmpty extends ZeeUnit {






	public ZeeUnitEmpty() {
        if (getClass() == ZeeUnitEmpty.class) {
            initializeZeeUnitEmpty();
        }
    }

    protected void initializeZeeUnitEmpty() {
        super.initializeZeeUnit();
    }

}
