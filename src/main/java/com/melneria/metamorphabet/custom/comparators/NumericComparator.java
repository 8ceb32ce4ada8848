/*
 * Specialises the reflective comparator for numbers: it reads each object's resolved field or
 * calls its getter, unboxes the value as a Double and orders ascending.
 */
package com.melneria.metamorphabet.custom.comparators;

import java.lang.reflect.InvocationTargetException;

public class NumericComparator extends ReusableComparator {
    public NumericComparator(String phraseVal) {
        super(phraseVal);
    }

    protected int runFieldComparison(Object objectA, Object objectB) {
        double valA = 0;
        try {
            // The field must hold a Double or the cast throws; if access is refused, the trace is
            // printed and the value stays 0.
            valA = (Double) f.get(objectA);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        double valB = 0;
        try {
            valB = (Double) f.get(objectB);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // For example, 2.5 against 1.0 gives 1, and 2.5 against 2.5 gives 0.
        return valA == valB ? 0 : (valA > valB ? 1 : -1);

    }


    protected int runMethodComparison(Object objectA, Object objectB) {

        double valA = 0;
        try {
            // A refused or throwing getter is logged and leaves the value at 0, so that object
            // sorts as if it returned zero.
            valA = (Double) m.invoke(objectA);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        }

        double valB = 0;
        try {
            valB = (Double) m.invoke(objectB);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        }

        return valA == valB ? 0 : (valA > valB ? 1 : -1);

    }
}
