/*
 * Wraps one RollingLog and a ring of shade quads around it, and passes lifecycle and
 * motion-handler calls through to that log. Setup builds the log from a scaled copy of the source
 * point group and creates hidden shade sides spanning two point batches. launchLog or
 * skipLogToLazy then attaches the log to a container and the shades to the log. updateLengthAndRad
 * rebuilds the shade ring from the rescaled guide points, and updateRender draws the log before
 * transforming and drawing the shades. Queries tied to one motion handler check which handler is
 * active before casting.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.FlexibleForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;

public class SingleLogHandler extends LogHandler {
    private double _oRad;

    private PointGroup _scaledPointGroup;
    private RollingLog _log;
    private ThreeDeePointBatch _shadePointsNear;
    private ThreeDeePointBatch _shadePointsFar;
    CustomArray<ThreeDeeLooseShape> _shadeForms;
    private double _shadowThickness;

    public SingleLogHandler () {}
    public SingleLogHandler (ThreeDeePoint aPt, double rad, double length, double initY, Palette pal, DepthContainer contentShell, PointGroup sourcePtGroup, double shadowThickness) {
        // Only the exact class initializes here; a subclass must call initializeSingleLogHandler
        // itself.
        if (getClass() == SingleLogHandler.class) {
            initializeSingleLogHandler(aPt, rad, length, initY, pal, contentShell, sourcePtGroup, shadowThickness);
        }
    }
    protected void initializeSingleLogHandler(ThreeDeePoint aPt, double rad, double length, double initY, Palette pal, DepthContainer contentShell, PointGroup sourcePtGroup, double shadowThickness) {
        super.initializeLogHandler(aPt, rad, length, pal, contentShell, sourcePtGroup);

        _oRad = rad;
        // updateLengthAndRad re-matches this group to _sourcePointGroup before each scale, so
        // scaling never compounds across calls.
        _scaledPointGroup = _sourcePointGroup.copy();

        _log = makeLog(aPt, initY, _scaledPointGroup, true);
        _log.updateFormAfterBlend();
        int shadeColr = pal.getColor("shade");

        _shadowThickness = shadowThickness;
        _shadeForms = new CustomArray<ThreeDeeLooseShape>();
        int numSides = _log.numSides;
        // Both batches hang off the log's anchor with one point per log side: a near ring and a
        // far ring.
        _shadePointsNear = new ThreeDeePointBatch(_log.getAnchor(), numSides);
        _shadePointsFar = new ThreeDeePointBatch(_log.getAnchor(), numSides);
        for (int n = 0; n < numSides; ++n) {
            // Wraps the last side back to the first point; with 6 sides, n = 5 gives next = 0.
            int next = (n+1) % numSides;
            // Each quad joins two adjacent far points to the matching near points. The vertex
            // order fixes its winding, which matters because the side is one-sided.
            ThreeDeeLooseShape shadeSide = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[] {_shadePointsFar.getPoint(next), _shadePointsFar.getPoint(n), _shadePointsNear.getPoint(n), _shadePointsNear.getPoint(next)}));
            _shadeForms.push(shadeSide);
            shadeSide.oneSided = true;
            shadeSide.setColor(shadeColr);
            // Shades start invisible; setShadowFadeIn raises them, and skipLogToLazy sets them
            // straight to 1.
            shadeSide.alpha = 0;
        }
    }
    public RollingLog getLog() { return _log; }

    public void launchLog(DepthContainer contentShell, DepthContainer endContentShell, int delay) {
        _log.initLaunchHandler(contentShell, endContentShell, delay);
        contentShell.addFgClip(_log);

        int shadeCount = _shadeForms.getLength();
        for (int i = 0; i < shadeCount; ++i) {
            ThreeDeeLooseShape shadeSide = _shadeForms.get(i);
            // Shades become foreground clips of the log itself, not of contentShell.
            _log.addFgClip(shadeSide);
        }
    }
    public void cleanUp(DepthContainer contentShell) {
        contentShell.removePart(_log);
    }
    public void skipLogToLazy(DepthContainer contentShell, CGPoint lazyLockCoords) {
        contentShell.addBgClip(_log);

        int shadeCount = _shadeForms.getLength();
        for (int i = 0; i < shadeCount; ++i) {
            ThreeDeeLooseShape shadeSide = _shadeForms.get(i);
            _log.addBgClip(shadeSide);
        }
        // The log is parked under the null handler at the lock coordinates with zero roll.
        _log.setNullHandler(lazyLockCoords, 0);
        _log.getMotionHandler().setPos(lazyLockCoords);

        setShadowFadeIn(1);
    }

    public void step() {
        _log.stepHandler();
    }
    public void updateRender(ThreeDeeTransform contentTrans) {
        _log.customRender(contentTrans, contentTrans);

        // Shade points use the shared Globals.tempThreeDeeTransform rather than contentTrans, and
        // are transformed only after the log has rendered.
        _shadePointsNear.batchTransform(Globals.tempThreeDeeTransform);
        _shadePointsFar.batchTransform(Globals.tempThreeDeeTransform);

        int shadeCount = _shadeForms.getLength();
        for (int i = 0; i < shadeCount; ++i) {
            ThreeDeeLooseShape shadeSide = _shadeForms.get(i);
            shadeSide.render();
        }
    }

    /**
     * Short-circuit keeps both drag casts from running unless the drag handler is active. The
     * result is true only when the log has bumped the letter and is inside lazy range.
     */
    public boolean readyForLazy() { return (_log.hasHandler(RollingLog.DRAG_HANDLER) && ((LogMotionHandlerDrag)_log.getMotionHandler()).hasBumpedLetter && ((LogMotionHandlerDrag)_log.getMotionHandler()).inLazyRange); }
    public void switchToLazy() {
        _log.switchToLazyMode();
    }

    /**
     * The cast is reached only when the launch handler is active, thanks to the short-circuit.
     */
    public boolean readyForDrag() { return (_log.hasHandler(RollingLog.LAUNCH_HANDLER) && ((LogMotionHandlerLaunch)_log.getMotionHandler()).isSettled()); }
    public void switchToDrag(double guiderX, CoordTranslator mapStageToClip, FlexibleForm barrierForm, CGPoint lazyLockCoords) {
        // The guard keeps repeated calls from replacing a drag handler that is already running.
        if (!_log.hasHandler(RollingLog.DRAG_HANDLER)) {
            _log.switchToDragHandler(guiderX, mapStageToClip, barrierForm, lazyLockCoords);
        }
    }
    /**
     * Reports false whenever the launch handler is not the active one.
     */
    public boolean getEjectionComplete() { return _log.hasHandler(RollingLog.LAUNCH_HANDLER) ? ((LogMotionHandlerLaunch)_log.getMotionHandler()).isEjected() : false; }

    public boolean isBeingDragged() { return (_log.hasHandler(RollingLog.DRAG_HANDLER) && ((LogMotionHandlerDrag)_log.getMotionHandler()).isBeingDragged()); }
    public void updateLaunchPosAndAngle(PointAnglePair launchPosAng) {
        if (_log.hasHandler(RollingLog.LAUNCH_HANDLER)) {
            ((LogMotionHandlerLaunch)_log.getMotionHandler()).updateLaunchPosAndAngle(launchPosAng);
        }
    }
    public void updateLengthAndRad(double newHght, double newRad) {
        _scaledPointGroup.match(_sourcePointGroup);
        // Scales by the ratio to the original radius; for example, _oRad 10 and newRad 15 gives
        // 1.5.
        _scaledPointGroup.scale(newRad / _oRad);
        PointSet guidePointSet = _scaledPointGroup.getSet("formA");
        int numSides = _log.numSides;
        // Assumes set "formA" holds at least numSides points.
        for (int n = 0; n < numSides; ++n) {
            CGPoint baseCoord = guidePointSet.getPoint(n);
            // Each guide point's 2D x and y become 3D x and z. Far and near rings sit at
            // +thickness/2 and -thickness/2 in y, so a thickness of 4 places them at y = 2 and y =
            // -2.
            _shadePointsFar.setPoint(n, baseCoord.x, _shadowThickness/2, baseCoord.y);
            _shadePointsNear.setPoint(n, baseCoord.x, -_shadowThickness/2, baseCoord.y);
        }
        _log.updateLengthAndRad(newHght, newRad);
    }
    public void lockToCoords() {
        ((LogMotionHandlerDrag)_log.getMotionHandler()).isLocking = true;
    }
    public void switchToNullHandler() {
        // Carries over the current position and roll, so the log stops where it is.
        LogMotionHandler lastHandler = _log.getMotionHandler();
        _log.setNullHandler(lastHandler.getPos(), lastHandler.getRoll());
    }

    public void setShadowFadeIn(double fadeProg) {
        int shadeCount = _shadeForms.getLength();
        for (int i = 0; i < shadeCount; ++i) {
            ThreeDeeLooseShape form = _shadeForms.get(i);
            // fadeProg is used directly as each shade's alpha.
            form.alpha = fadeProg;
        }
    }
    public void setMarkingsFade(double val) {
        _log.setMarkingsAlpha(val);
    }
}
