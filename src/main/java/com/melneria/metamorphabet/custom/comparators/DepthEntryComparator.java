/*
 * Orders depth container entries ascending by sortDepth and breaks ties with depthOffset, so only
 * entries equal in both fields compare as 0.
 */
package com.melneria.metamorphabet.custom.comparators;

import com.melneria.metamorphabet.custom.DepthContainerEntry;

import java.util.Comparator;

public class DepthEntryComparator implements Comparator<DepthContainerEntry> {

    public int compare(DepthContainerEntry objectA, DepthContainerEntry objectB) {
        double rVal;
        if (objectA.sortDepth == objectB.sortDepth) {
            if (objectA.depthOffset == objectB.depthOffset) {
                rVal = 0;
            } else {
                rVal = (objectA.depthOffset > objectB.depthOffset ? 1 : -1);
            }
        } else {
            rVal = (objectA.sortDepth > objectB.sortDepth ? 1 : -1);
        }
        // rVal only ever holds -1, 0 or 1, so the int cast is exact; for example, sortDepth 2
        // against 2 with offsets 0.5 against 0.2 gives 1.
        return (int) rVal;
    }
}
