/*
 * Compares two objects by a String read reflectively from each one, either through the inherited
 * field f in runFieldComparison or by invoking the inherited no-argument method m in
 * runMethodComparison.
 */
package com.melneria.metamorphabet.custom.comparators;

import java.lang.reflect.InvocationTargetException;

/**
 * Orders ascending by the String field or getter named by the phrase, case-sensitively. The result
 * is always -1, 0 or 1.
 */
public class StringComparator extends ReusableComparator {
    public StringComparator(String phraseVal) {
        super(phraseVal);
    }

    protected int runFieldComparison(Object objectA, Object objectB) {
        // If the read throws IllegalAccessException, this empty default stays, so that object
        // sorts as an empty string.
        String valA = "";
        try {
            valA = (String) f.get(objectA);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        String valB = "";
        try {
            valB = (String) f.get(objectB);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // signum reduces compareTo's distance to a single step: "c" against "a" gives 2, returned
        // as 1.
        return Integer.signum(valA.compareTo(valB));

    }


    protected int runMethodComparison(Object objectA, Object objectB) {

        // A failed invoke, including an exception thrown inside m itself, also leaves the empty
        // default.
        String valA = "";
        try {
            valA = (String) m.invoke(objectA);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        }

        String valB = "";
        try {
            valB = (String) m.invoke(objectB);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        }

        return Integer.signum(valA.compareTo(valB));

    }
}
