/*
 * Chains several comparators into one ordering: each is tried in list order and the first nonzero
 * result decides, so earlier comparators take priority over later ones.
 */
package com.melneria.metamorphabet.custom.comparators;

import com.melneria.metamorphabet.custom.CustomArray;

import java.util.Comparator;

// Compares by each comparator in turn until one finds a difference
public class MultiComparator implements Comparator<Object> {

    protected CustomArray<Comparator<Object>> comparators;
    /**
     * The length is captured once in the constructor, so comparators added to the array afterwards
     * are never consulted.
     */
    private final int numComparators;
    public MultiComparator(CustomArray<Comparator<Object>> comparatorList) {
        comparators = comparatorList;
        numComparators = comparators.getLength();

    }

    public int compare(Object objectA, Object objectB) {
        for (int n = 0; n < numComparators; ++n) {
            Comparator<Object> comparator = comparators.get(n);

            int result = comparator.compare(objectA, objectB);
            if (result != 0)
                return result;
        }

        // Reached when every comparator tied or the list was empty.
        return 0;
    }

}
