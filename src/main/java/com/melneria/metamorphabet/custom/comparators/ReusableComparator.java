/*
 * On the first compare it resolves a public field named by the phrase, or else a no-argument
 * getter built from it. The result is cached in the fields below, and each comparison then goes to
 * a field or method hook that subclasses override.
 */
package com.melneria.metamorphabet.custom.comparators;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;

// Compares objects by a public field or, failing that, by its getter, found by reflection on first use
public class ReusableComparator implements Comparator<Object> {
    protected Method m = null;
    protected Field f = null;
    protected boolean comparisonSet;
    protected boolean isField;
    protected final String phrase;

    public ReusableComparator(String phraseVal) {
        phrase = phraseVal;
    }

    public int compare(Object objectA, Object objectB) {
        if (!comparisonSet) {
            try {
                // Only the first objectA's class is inspected, and later objects are assumed to
                // expose the same member.
                Class c = objectA.getClass();
                try {
                    f = c.getField(phrase);
                    isField = true;
                } catch (NoSuchFieldException e) {
                    // For example, the phrase "depth" becomes "getDepth".
                    String methodName = "get" + Character.toUpperCase(phrase.charAt(0)) + phrase.substring(1);

                    m = c.getMethod(methodName);
                    isField = false;

                }

            } catch (NoSuchMethodException e) {
                Log.i("NO", "NO");
                e.printStackTrace();

            }

            // This is set even when both lookups failed, so the lookup is never retried.
            comparisonSet = true;
        }

        return (isField ? runFieldComparison(objectA, objectB) : runMethodComparison(objectA, objectB));

    }

    /**
     * The base hooks return 0, which makes every pair compare equal unless a subclass overrides
     * them.
     */
    protected int runFieldComparison(Object objectA, Object objectB) {
       // override
        return 0;
    }

    protected int runMethodComparison(Object objectA, Object objectB) {
        // override
        return 0;
    }
}
