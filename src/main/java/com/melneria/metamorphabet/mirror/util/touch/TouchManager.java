/*
 * Keeps static registries of touch responses and active touches, and routes each touch to the
 * responses it hits. init must run first, since every array is created there. Input is queued
 * through onPendingTouch and onPendingTouchEnd and applied by processPendingTouches, which ages
 * touches, starts new ones through onTouch and ends released ones through onTouchEnd. step then
 * drops touches that leave non-sticky responses and lets pickup responses claim touches that move
 * onto them. Each TouchVector's touchTargets and isReserved must stay in step with the touches
 * array and with the begin and end callbacks each TouchResponse fires.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;

public class TouchManager {

    /**
     * Re-sorted by touchDepth whenever onTouch or drawTouchTraces runs; hit tests walk it from the
     * end.
     */
    private static CustomArray<TouchResponse> touchResponses;
    private static CustomArray<TouchVector> touches;
    /**
     * Touches queued by onPendingTouch; emptied at the end of each processPendingTouches.
     */
    private static CustomArray<TouchVector> pendingTouches;
    /**
     * Releases queued by onPendingTouchEnd; an entry stays here until processPendingTouches lets
     * it go.
     */
    private static CustomArray<TouchVector> pendingToucheReleases;

    /**
     * Counter for default labels, restarted at 0 by init and reset.
     */
    private static int responseCount;
    private static String currResponseLabelPrefix;


    public static boolean requireResponseLabels;

    public static void init() {
        // construct the response and touch CustomArrays
        touches = new CustomArray<TouchVector>();
        touchResponses = new CustomArray<TouchResponse>();

        pendingTouches = new CustomArray<TouchVector>();
        pendingToucheReleases = new CustomArray<TouchVector>();

        responseCount = 0;
        currResponseLabelPrefix = "null";

    }

    public static String getDefaultLabelForResponse() {
        // Joins the prefix, an underscore and the counter, then advances the counter. After
        // reset("intro"), the default labels run intro_0, intro_1 and so on.
        String lbl = Globals.joinStrings(currResponseLabelPrefix, Globals.joinStrings("_", Globals.intToString(responseCount)));
        responseCount++;
        return lbl;
    }

    public static void addResponse(TouchResponse touchResponse) {
        // Registering the same response twice has no effect, so it is never hit-tested twice for
        // one touch.
        if (touchResponses.indexOf(touchResponse) == Globals.NOT_FOUND) {
            touchResponses.push(touchResponse);
        }
    }
    public static void removeResponse(TouchResponse touchResponse) {
        int indx = touchResponses.indexOf(touchResponse);
        if (indx != Globals.NOT_FOUND) {
            // Removing a response that is not registered does nothing.
            touchResponses.splice(indx, 1);
        }
    }

    public static void onTouch(TouchVector touchObj) {
        //  place the new touch in the touch CustomArray
        touchObj.age = 0;
        touches.push(touchObj);

        //  gather depth values for response objects to order them
        int numResponses = touchResponses.getLength();
        for (int i = 0; i < numResponses; i++) {
            TouchResponse touchResponse = touchResponses.get(i);
            // Depths are refreshed on every touch because display order may have changed since the
            // last sort.
            touchResponse.updateTouchDepth();
        }

        // order the responses to send the touch to them
        touchResponses.sortOn("touchDepth", "NUMERIC");

        //  do a circular hit test to pick up the touched item
        double itx = touchObj.x;
        double ity = touchObj.y;

        // These give rings at radii 0, 5, 10 and 15 with 1, 7, 9 and 11 sample points, so a touch
        // up to 15 units off a target can still hit it.
        int numTouchTiers = 4;
        int maxNumTouchAngles = 12;
        double maxTouchDist = 20;
        CustomArray<TouchResponse> touchedObjs = getAllTouchedObjects(itx, ity, numTouchTiers, maxNumTouchAngles, maxTouchDist);
        int numTouchedObjs = touchedObjs.getLength();
        for (int t = 0; t < numTouchedObjs; t++) {
            TouchResponse touchedObj = touchedObjs.get(t);
            // Every response that was hit gets the touch; if one reserved it, the list holds only
            // that response.
            setTouchToObj(touchObj, touchedObj);
        }

    }
    
    /**
     * Samples points on rings around (itx, ity) and collects every response whose hit test passes
     * at any of them. Candidates are tried from the end of touchResponses. A non-reserving hit is
     * removed from the candidates so it is added only once. A reserving hit ends all three loops
     * and is left as the only entry.
     */
    private static CustomArray<TouchResponse> getAllTouchedObjects(double itx, double ity, int numTouchTiers, int maxNumTouchAngles, double maxTouchDist) {
        CustomArray<TouchResponse> touchCandidates = touchResponses.slice();  // working copy; hit candidates are removed from it
        CustomArray<TouchResponse> touchedObjs = new CustomArray<TouchResponse>();

        for (int n = 0; n < numTouchTiers; n++) {//  rings of increasing radius around the touch point
            // With 4 tiers and 12 max angles: tier 0 gives ceil(0)+1 = 1 point, tier 1 gives
            // ceil(0.5*11)+1 = 7, tier 2 gives ceil(0.707*11)+1 = 9, and tier 3 gives
            // ceil(0.866*11)+1 = 11.
            int numTouchAngles = Globals.ceil(Math.sqrt((n / (double)numTouchTiers)) * (maxNumTouchAngles - 1)) + 1;  // increases like the perimeter of a circle
            // n stops at numTouchTiers - 1, so with maxTouchDist 20 the outermost ring is at 15,
            // and tier 0 is the touch point itself.
            double touchDist = (n * maxTouchDist / (double)numTouchTiers);

            for (int p = 0; p < numTouchAngles; p++) {
                double ang = (((double)p / numTouchAngles) * Math.PI * 2);
                
                double tx = itx + (Math.cos(ang) * touchDist);
                double ty = ity + (Math.sin(ang) * touchDist);
                
                int ll = touchCandidates.getLength();
                // Walks backwards so that splicing index i does not skip the next candidate.
                for (int i = ll - 1; i >= 0; i--) {
                    TouchResponse obj = touchCandidates.get(i);
                    if (!obj.ignore && obj.checkTargetTouch(tx, ty)) {
                        if (obj.reserve) {
                            // a reserving response takes the touch alone; end all loops
                            n = numTouchTiers;
                            p = numTouchAngles;
                            i = 0;
                            touchedObjs.set(0, obj);  // regardless of what's currently in it
                            touchedObjs.setLength(1);
                        } else {
                            touchedObjs.push(obj);  // yeah, there's no guarantee that these are in order ...
                            touchCandidates.splice(i, 1);
                        }
                    }
                }
            }
        }
        return touchedObjs;
    }

    public static void transferTouch(TouchVector touchObj, TouchResponse targetObj) {
        // Ends the touch on all its current targets first; onTouchEnd also drops it from touches,
        // and setTouchToObj puts it back with the new target. Touches no longer in touches are
        // left alone.
        if (touchIsValid(touchObj)) {
            onTouchEnd(touchObj);
            setTouchToObj(touchObj, targetObj);
        }
    }
    public static boolean touchIsValid(TouchVector touchObj) {
        return (touches.indexOf(touchObj)  != Globals.NOT_FOUND);
    }
    /**
     * The target's reserve flag overwrites the touch's isReserved, and the begin callback fires
     * only after the target is recorded in touchTargets.
     */
    public static void setTouchToObj(TouchVector touch, TouchResponse obj) {
        touch.isReserved = obj.reserve;
        touch.touchTargets.push(obj);
        obj.beginTargetTouch(touch);
        // Needed after transferTouch, which removed the touch from touches; onTouch has already
        // pushed it, so there it is skipped.
        if (touches.indexOf(touch) == Globals.NOT_FOUND) {
            touches.push(touch);
        }
    }
    
    /**
     * Ends the touch on each of its targets still registered in touchResponses, clears its targets
     * and removes it from touches. A target that is no longer registered gets no end callback.
     */
    public static void onTouchEnd(TouchVector touch) {
        touch.isReserved = false;
        
        int ll = touchResponses.getLength();
        for (int p = ll - 1; p >= 0; p--) {
            TouchResponse obj = touchResponses.get(p);
            
            //  this is the set of objects that are being touched by the touch
            CustomArray touchTargets = touch.touchTargets;
            
            int numTargets = touchTargets.getLength();
            for (int n = 0; n < numTargets; n++) {
                if (touchTargets.get(n) == obj) {//  you're the correct response object
                    obj.endTargetTouch(touch);
                    // An end callback may add or remove responses, so ll is refreshed and p is
                    // pulled back inside the shrunken array.
                    if (ll != touchResponses.getLength()) {//  re-assign ll should the number of responses have changed
                        ll = touchResponses.getLength();
                        if (p >= ll) {
                            p = ll - 1;
                        }
                    }
                }
            }
        }
        touch.touchTargets.setLength(0);
        
        //  delete from touch CustomArray
        int indx = touches.indexOf(touch);
        if (indx != Globals.NOT_FOUND) {
            touches.splice(indx, 1);
        }

    }

    public static CustomArray<TouchVector> getTouches() {
        return touches;
    }

    public static CustomArray<TouchVector> getFreeTouches() {
        // Builds a new array, so callers can change it without touching the active list.
        CustomArray<TouchVector> rtnArr = new CustomArray<TouchVector>();
        int numTouches = touches.getLength();
        for (int i = 0; i < numTouches; i++) {
            TouchVector touch = touches.get(i);
            if (!touch.isReserved) {
                rtnArr.push(touch);
            }
        }
        return rtnArr;
    }

    /**
     * Matches by reference in each touch's touchTargets and returns a new array.
     */
    public static CustomArray<TouchVector> getTouchesForTarget(Object target) {//  call this from the response object
        int ll = touches.getLength();
        CustomArray<TouchVector> rtnArr = new CustomArray<TouchVector>();

        for (int n = 0; n < ll; n++) {
            TouchVector touch = touches.get(n);
            if (touch.touchTargets.indexOf(target) != Globals.NOT_FOUND) {
                rtnArr.push(touch);
            }
        }
        return rtnArr;
    }
    
    public static void onPendingTouch(TouchVector touch) {
        pendingTouches.push(touch);
    }
    public static void onPendingTouchEnd(TouchVector touch) {
        pendingToucheReleases.push(touch);
    }
    
    /**
     * Order matters: existing touches age first, queued touches then begin, then releases are
     * handled, so a touch pressed and released in the same call begins before it can end.
     */
    public static void processPendingTouches() {
        //step through all the existing touches and add 1 to their age
        
        int numTouches = touches.getLength();
        for (int i = 0; i < numTouches; i++) {
            TouchVector touch = touches.get(i);
            touch.age++;
        }
        
        int numPendingTouches = pendingTouches.getLength();
        for (int i = 0; i < numPendingTouches; i++) {
            TouchVector touch = pendingTouches.get(i);
            onTouch(touch);
        }
        
        int ll = pendingToucheReleases.getLength();
        if (ll > 0) {
            // Walks backwards so splicing out released entries does not shift ones not yet
            // visited.
            for (int n = ll - 1; n >= 0; n--) {
                TouchVector touch;
                try {
                    touch = pendingToucheReleases.get(n);
                } catch(IndexOutOfBoundsException err) {
                    n--;
                    continue;
                }
                
                // young mouse touches are held back while they are the only touch
                boolean doRelease;
                // A mouse touch younger than age 10 stays queued while it is the only active
                // touch, counting itself in getTouches. A later call releases it once its age
                // reaches 10 or another touch is active.
                if (touch.isMouseTouch) {
                    if (touch.age < 10 && getTouches().getLength() <= 1) {
                        doRelease = false;
                    } else {
                        doRelease = true;
                    }
                } else {
                    doRelease = true;
                }
                if (doRelease) {
                    onTouchEnd(touch);
                    pendingToucheReleases.splice(n, 1);
                }
            }
        }
        
        // Only the begin queue is cleared; held releases remain for the next call.
        pendingTouches.setLength(0);
    }
    
    /**
     * Checks each registered response against the active touches. Pickup responses may claim
     * touches, and non-sticky ones lose touches whose point no longer hits them.
     */
    public static void step() {
        //go through the CustomArray of touches to see if they've moved outside of any of the targets' touchinterfaces
        int ll = touches.getLength();
        if (ll != 0) {
            // Iterates this array with a fixed count, so callbacks that add or remove responses do
            // not disturb the loop.
            CustomArray<TouchResponse> responsesCopy = Globals.copyArray(touchResponses);
            int numResponses = responsesCopy.getLength();

            for (int i = 0; i < numResponses; i++) {
                TouchResponse target = responsesCopy.get(i);

                if (target.pickup) {
                    checkForPickedUpTouches(target);
                }

                if (!target.sticky) {
                    CustomArray<TouchVector> currTouchesForResponse = getTouchesForTarget(target);
                    int numTargetTouches = currTouchesForResponse.getLength();
                    for (int t = 0; t < numTargetTouches; t++) {
                        TouchVector touch = currTouchesForResponse.get(t);
                        if (!target.checkTargetTouch(touch.x, touch.y)) {
                            target.endTargetTouch(touch);
                            // Removing the target undoes setTouchToObj, and clearing isReserved
                            // frees the touch for getFreeTouches and pickup responses.
                            touch.touchTargets.splice(touch.touchTargets.indexOf(target), 1); 
                            if (touch.isReserved) {
                                touch.isReserved = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives target the first active touch that is not already on it, is not reserved and hits it.
     * A reserving target takes the touch through transferTouch, which ends its other targets
     * first.
     */
    public static void checkForPickedUpTouches(TouchResponse target) {
        int ll = touches.getLength();
        for (int n = 0; n < ll; n++) {
            TouchVector touch = touches.get(n);
            if (touch.touchTargets.indexOf(target) == Globals.NOT_FOUND && !touch.isReserved) {
                if (target.checkTargetTouch(touch.x, touch.y)) {
                    if (target.reserve) {
                        transferTouch(touch, target);
                    } else {
                        setTouchToObj(touch, target);
                    }
                    // Also needed because transferTouch removes the touch from touches and appends
                    // it again, shifting the indices this loop walks.
                    n = ll;//  stop the iteration through the touches - just takes the first touch that hits a target
                }
            }
        }
    }

    public static void reset(String currLabelPrefix) {
        int ll = touchResponses.getLength();
        // Walks backwards so splicing does not skip entries; persistent responses stay registered.
        for (int n = ll - 1; n >= 0; n--) {
            TouchResponse touchResp = touchResponses.get(n);
            if (!touchResp.persistent) {
                touchResponses.splice(n, 1);
            }
        }
        
        int numTouches = touches.getLength();
        for (int i = 0; i < numTouches; i++) {
            TouchVector touch = touches.get(i);
            // Targets are dropped without any end callback being called.
            touch.clearTouchTargets();
        }
        
        responseCount = 0;
        // Later default labels restart at this prefix with 0, 1 and so on.
        currResponseLabelPrefix = currLabelPrefix;
    }
    
    /**
     * Debug drawing: samples a grid over the w by h rectangle at (ix, iy) and draws a coloured
     * circle for each response hit at each point, using the same single-point hit test a touch
     * gets at tier 0.
     */
    public static void drawTouchTraces(Graphics g, double ix, double iy, double w, double h, double spacing) {
        g.setCircleResolution(0.12);
        
        int numResponses = touchResponses.getLength();
        for (int i = 0; i < numResponses; i++) {
            TouchResponse touchResponse = touchResponses.get(i);
            touchResponse.updateTouchDepth();
        }
        touchResponses.sortOn("touchDepth", "NUMERIC");

        int numCols = Globals.ceil(w / spacing);
        int numRows = Globals.ceil(h / spacing);
        IntArray traceColors = new IntArray(0xFF8888, 0x88FF88, 0x8888FF, 0xFFFF00, 0xFF00FF, 0x00FFFF);
        for (int c = 0; c < numCols; c++) {
            for (int r = 0; r < numRows; r++) {
                // Grid points span both edges: w 100 with spacing 30 gives 4 columns at 0, 33.3,
                // 66.7 and 100 past ix. Math.max keeps a single column from dividing by zero.
                double xVal = ix + ((double)c / Math.max(numCols - 1, 1)) * w;
                double yVal = iy + ((double)r / Math.max(numRows - 1, 1)) * h;
                
                // One tier, one angle and distance 0 test only the exact grid point.
                CustomArray<TouchResponse> touchedObjs = getAllTouchedObjects(xVal, yVal, 1, 1, 0);  // getAllTouchedObjects(double itx, double ity, int numTouchTiers, int maxNumTouchAngles, double maxTouchDist)
                
                int ll = touchResponses.getLength();
                for (int n = ll - 1; n >= 0; n--) {//  the responses CustomArray is ordered by touch depth
                    TouchResponse obj = touchResponses.get(n);
                    if (touchedObjs.indexOf(obj) != Globals.NOT_FOUND && !obj.excludeTrace) {
                        int colrIndex = touchResponses.indexOf(obj);
                        g.beginFill(traceColors.get(colrIndex % traceColors.length), 1);
                        // Each response's circle is shifted by spacing / 4 in its own direction so
                        // several hits at one point stay visible. Colours cycle through six by
                        // list index, and reserving responses draw at twice the radius.
                        double ang = ((2.0 * Math.PI * n) / touchResponses.getLength());
                        double offX = spacing / 4.0 * Math.cos(ang);
                        double offY = spacing / 4.0 * Math.sin(ang);
                        g.drawCircle(xVal + offX, yVal + offY, spacing * (obj.reserve ? 0.66 : 0.33));
                    }
                }
                
            }
        }
        
    }
    
    /**
     * The signature matches the three values TouchInterface.hitTest adds, so makeGlobalYes can
     * invoke it as a hit test that always hits.
     */
    public static boolean alwaysTrue(double tx, double ty, boolean shapeFlag) {
        return true;
    }
    
    /**
     * The infinities bound every finite depth, including those from getDisplayObjectStackingDepth.
     */
    public static double lowestPossibleDepth() {
        return Double.NEGATIVE_INFINITY;
    }
    public static double highestPossibleDepth() {
        return Double.POSITIVE_INFINITY;
    }
    
    /**
     * Each ancestor level adds its child index at the next decimal place, and the sum is scaled so
     * the outermost level lands in the millions place. Index 3 inside a parent that is index 1
     * under the root gives 3 + 10 = 13, numPlaces 2, and 13 / 10^-5 = 1300000. Indices of 10 or
     * more spill into the next place, and an object with no parent gets 0.
     */
    public static double getDisplayObjectStackingDepth(DisplayObject screenTarget) {
        //  child indices up the display tree, packed as decimal places
        double dpth = 0;
        int numPlaces = 0;
        DisplayObject p = screenTarget;
        while (p.getParent() != null) {
            dpth += p.getParent().getChildIndex(p) * Math.pow(10, numPlaces);
            p = p.getParent();
            numPlaces++;
        }
        return (dpth / Math.pow(10, numPlaces - 7));
    }
    
}
