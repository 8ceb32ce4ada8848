/*
 * Builds and runs an interactive quilt: letter pieces become draggable patches that scatter, can
 * be picked up, and snap into a 4 by 4 grid of slots that ripples with a travelling wave. The
 * constructor turns each labelled Bezier piece into a RenderPatch and a QuiltPatch, builds the
 * empty slot outlines and the shadow mask, and stacks the layers. Each frame the caller runs step,
 * which moves the framework and patches and records which slots hold a settled patch, then render,
 * which draws empty slots, patches, shadows and the mask from that record. Patch callbacks move
 * render patches between the front and back layers as they are lifted, bounced or settled.
 */
package com.melneria.metamorphabet.mirror.Letters.Q;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Q.quilt.QuiltFrameworkSimple;
import com.melneria.metamorphabet.mirror.Letters.Q.quilt.QuiltPatch;
import com.melneria.metamorphabet.mirror.Letters.Q.quilt.QuiltPoint;
import com.melneria.metamorphabet.mirror.Letters.Q.quilt.RenderPatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

/**
 * Slots are 135 units wide in the quilt, while the source pieces are laid out on a 100-unit grid.
 */
public class QuiltHandler extends DepthContainer {
    public static final double QUILT_UNIT_SIZE = 135;
    public static final double PIECE_UNIT_SIZE = 100;
    
    /**
     * Grid of corner nodes for the 4 by 4 quilt; snapping asks it for the corners of a column and
     * row.
     */
    private QuiltFrameworkSimple framework;
    /**
     * Every patch made from the letter pieces, in path order; lookups by slot take the first patch
     * whose col and row match.
     */
    private CustomArray<QuiltPatch> _patches;
    /**
     * Loose or moving patches are drawn here, while patches that finished snapping are moved into
     * quiltAftLayer.
     */
    private DepthContainer quiltForeLayer;
    DepthContainer quiltAftLayer;
    Shape traceLayer;
    
    /**
     * Rebuilt in every step: the entry at col * 4 + row is true only when a patch has completed
     * its snap there, and render and slot hit tests read it.
     */
    private BoolArray snappedSpots; // this is the 16 spots from the quilt
    
    /**
     * Shared parent point for the patches and the mask and slot outline points.
     */
    private ThreeDeePoint _aPt;
    /**
     * Last value from setFadeIn; released patches only snap into a slot once it is above 0.5.
     */
    private double _fadeProg;
    private boolean _anythingHasBeenTouched;
    
    private CustomArray<ThreeDeePoint> maskPoints;
    private Shape maskShape, shadowShape;
    
    private ThreeDeeTransform defaultTransform, quiltTransform, quiltTransformReverse;
    
    /**
     * Static, so every instance shares one wave phase and direction, and constructing any instance
     * resets the phase to 0.
     */
    private static double _flowOsc;
    private static double _flowAngle, _cosFlowAngle, _sinFlowAngle;
    
    private int _shadowColor;
    
    public QuiltHandler() {
    }
    public QuiltHandler(BezierGroup letterPieces, ObjPosSet scatterPositions, int initBgColr, int initFgColr, Palette pal, int fadeColr, int shadowColr) {
        // Only runs for this exact class, so a subclass must call initializeQuiltHandler itself
        // once its own fields are ready.
        if (getClass() == QuiltHandler.class) initializeQuiltHandler(letterPieces, scatterPositions, initBgColr, initFgColr, pal, fadeColr, shadowColr);
    }
    protected void initializeQuiltHandler(BezierGroup letterPieces, ObjPosSet scatterPositions, int initBgColr, int initFgColr, Palette pal, int fadeColr, int shadowColr) {
        super.initializeDepthContainer();
        
        _shadowColor = shadowColr;
        
        _patches = new CustomArray<QuiltPatch>();
        // Each piece label selects its back and front colours from the "bg" and "fg" sub-palettes.
        Palette bgPal = pal.getPalette("bg"), fgPal = pal.getPalette("fg");
        quiltAftLayer = new DepthContainer();
        quiltForeLayer = new DepthContainer();
        traceLayer = new Shape();
        
        framework = new QuiltFrameworkSimple(4, 4, QUILT_UNIT_SIZE);
        // Its perspex is set to its own y of 2000 before locate, and the whole container is
        // shifted by the same -215 used for the depth of the points built below.
        _aPt = new ThreeDeePoint(null, 0, 2000, -215.0);
        _aPt.perspex = _aPt.y;
        _aPt.locate();
        setY(getY() + -215.0);
        
        snappedSpots = new BoolArray();
        CustomArray<BezierPath> paths = letterPieces.getPaths();
        int pathCount = paths.getLength();
        for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
            BezierPath piece = paths.get(pathIndex);
            String lbl = piece.label;
            // The first character of a label is the column and the second the row, so label "31"
            // gives col 3 and row 1.
            int col = Globals.stringToInt(Globals.getSubstr(lbl, 0, 1)), row = Globals.stringToInt(Globals.getSubstr(lbl, 1, 1));
            int bgColr = bgPal.getColor(lbl), fgColr = fgPal.getColor(lbl);
            // Recentres the piece on its own cell: for col 3, row 1 the shift is -(1 * 100 + 50) =
            // -150 in x and -(-3 * 100 + 50) = 250 in y.
            piece.shiftPoints(-((col - 2) * PIECE_UNIT_SIZE + PIECE_UNIT_SIZE * 0.5), -((row - 4) * PIECE_UNIT_SIZE + PIECE_UNIT_SIZE * 0.5));
            RenderPatch renderPatch = new RenderPatch(_aPt, piece, false, PIECE_UNIT_SIZE, -215.0, initBgColr, initFgColr, bgColr, fgColr, fadeColr);
            quiltForeLayer.addBgClip(renderPatch);
            ObjPosData pos = scatterPositions.getObject(piece.label);
            // The scatter data is mirrored vertically before use, and its rotation is turned a
            // further quarter turn for the patch's start angle.
            pos.scaleYDir(-1); // flip the y axis of the scatter data
            PointAnglePair pair = new PointAnglePair(Point2d.getTempPoint(pos.x, pos.y), pos.rote + Math.PI * 0.5);
            // The three Invokers name the private handlers below as strings with argument counts
            // 3, 1 and 1, matching their parameter lists, so renaming a handler or changing its
            // parameters must be mirrored here.
            QuiltPatch quiltPatch = new QuiltPatch(renderPatch, PIECE_UNIT_SIZE, col, row, pair, new Invoker(this, "onPatchTouch", false, 3), new Invoker(this, "onPatchBounce", false, 1), new Invoker(this, "onPatchSnapComplete", false, 1));
            _patches.push(quiltPatch);
            // Keeps one snapped flag per piece; step then overwrites the first 16.
            snappedSpots.push(false);
        }
        // Both builders must run before the loop below, which reads emptyQuiltShapes, and before
        // the mask bridge uses shadowShape and maskShape.
        makeEmptyQuiltSlots();
        makeShadowMask();
        int shapeCount = emptyQuiltShapes.getLength();
        // Back clip gets, in order, the empty slot outlines, the settled patches and the shadows;
        // front clip gets the loose patches and then the mask, which is wired as the texture mask
        // of the shadow shape.
        for (int shapeIndex = 0; shapeIndex < shapeCount; shapeIndex++) {
            Shape shape = emptyQuiltShapes.get(shapeIndex);
            addBgClip(shape);
        }
        addBgClip(quiltAftLayer);
        addBgClip(shadowShape);
        addFgClip(quiltForeLayer);
        addFgClip(maskShape);
        MaskBridge.setTextureMask(shadowShape, maskShape);
        
        draggedPatches = new CustomArray<QuiltPatch>();
        
        _flowOsc = 0;
        
        defaultTransform = new ThreeDeeTransform();
        defaultTransform.pushRotation(Globals.roteX(-Math.PI * 0.5));
        
        quiltTransform = new ThreeDeeTransform();
        // Lays the quilt flat with a quarter-turn about x, then tips it by pi/32 about x and turns
        // it by pi/32 about z.
        quiltTransform.pushRotation(Globals.roteX(-Math.PI * 0.5));
        quiltTransform.pushRotation(Globals.roteX(-0.125 * Math.PI * 0.25));
        quiltTransform.pushRotation(Globals.roteZ(0.125 * Math.PI * 0.25));
        quiltTransformReverse = quiltTransform.getReverseTransform();
        
        // The wave travels along the direction pi/8; cosine and sine are cached for
        // getFlowAtCoords.
        _flowAngle = Math.PI * 0.25 * 0.5;
        _cosFlowAngle = Math.cos(_flowAngle);
        _sinFlowAngle = Math.sin(_flowAngle);
        
        _fadeProg = 0;
        
        _anythingHasBeenTouched = false;
    }
    
    /**
     * Builds 32 points, 8 per side, tracing a square from -270 to 270 in x and in y (then offset
     * by -215), which outlines the whole 4 by 4 quilt; each side stops one step short of its end
     * corner so corners are not repeated.
     */
    private void makeShadowMask() {
        int numPtsPerSide = 8;
        maskShape = new Shape();
        shadowShape = new Shape();
        maskPoints = new CustomArray<ThreeDeePoint>();
        double uxA = -2.0 * QUILT_UNIT_SIZE, uxB = -uxA, uyA = uxA, uyB = -uyA;
        FloatArray xCoords = new FloatArray(uxA, uxB, uxB, uxA), yCoords = new FloatArray(uyA, uyA, uyB, uyB);
        for (int q = 0; q < 4; q++) {
            double xA = xCoords.get(q), xB = xCoords.get((q + 1) % 4), yA = yCoords.get(q) + -215.0, yB = yCoords.get((q + 1) % 4) + -215.0;
            for (int i = 0; i < numPtsPerSide; i++) {
                double prog = (double)i / numPtsPerSide;
                ThreeDeePoint pt = new ThreeDeePoint(_aPt, Globals.blendFloats(xA, xB, prog), Globals.blendFloats(yA, yB, prog), 0);
                maskPoints.push(pt);
            }
        }
    }
    
    CustomArray<CustomArray<ThreeDeePoint>> emptyQuiltPointSets;
    CustomArray<Shape> emptyQuiltShapes;
    /**
     * Builds 16 square outlines of 32 points each, one per slot; the outer loop is the column and
     * the inner the row, so slot index col * 4 + row matches getReservedIndexForColAndRow. Slot
     * centres fall at -202.5, -67.5, 67.5 and 202.5 on each axis.
     */
    private void makeEmptyQuiltSlots() {
        double numPtsPerSide = 8;
        
        emptyQuiltShapes = new CustomArray<Shape>();
        
        emptyQuiltPointSets = new CustomArray<CustomArray<ThreeDeePoint>>();
        
        double uxA = -QUILT_UNIT_SIZE * 0.5, uxB = -uxA, uyA = uxA, uyB = -uxA;
        FloatArray xCoords = new FloatArray(uxA, uxB, uxB, uxA), yCoords = new FloatArray(uyA, uyA, uyB, uyB);
        
        for (int n = 0; n < 4; n++) {
            double offX = (n - 1.5) * QUILT_UNIT_SIZE;
            for (int p = 0; p < 4; p++) {
                
                emptyQuiltShapes.push(new Shape());
                
                double offY = (p - 1.5) * QUILT_UNIT_SIZE;
                CustomArray<ThreeDeePoint> emptyQuiltPoints = new CustomArray<ThreeDeePoint>();
                emptyQuiltPointSets.push(emptyQuiltPoints);
                for (int q = 0; q < 4; q++) {
                    double xA = xCoords.get(q) + offX, xB = xCoords.get((q + 1) % 4) + offX, yA = yCoords.get(q) + offY + -215.0, yB = yCoords.get((q + 1) % 4) + offY + -215.0;
                    for (int i = 0; i < numPtsPerSide; i++) {
                        double prog = i / numPtsPerSide;
                        ThreeDeePoint pt = new ThreeDeePoint(_aPt, Globals.blendFloats(xA, xB, prog), Globals.blendFloats(yA, yB, prog), 0);
                        emptyQuiltPoints.push(pt);
                    }
                }
            }
        }
    }
    
    /**
     * Passes the fade progress to every patch and uses it as the alpha of every empty slot
     * outline.
     */
    public void setFadeIn(double prog) {
        _fadeProg = prog;
        
        
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            patch.setFadeIn(prog);
        }
        int shapeCount = emptyQuiltShapes.getLength();
        for (int shapeIndex = 0; shapeIndex < shapeCount; shapeIndex++) {
            Shape shape = emptyQuiltShapes.get(shapeIndex);
            shape.alpha = prog;
        }
    }
    /**
     * isTouch true means a press, which lifts the patch; false means a release. On release, the
     * patch snaps to the slot under it when the fade is past 0.5, and otherwise it is dropped.
     */
    private void onPatchTouch(QuiltPatch patch, TouchTracker touch, boolean isTouch) {
        if (isTouch) {
            _anythingHasBeenTouched = true;
            pickupPatch(patch, touch);
        } else {
            int dIndex = draggedPatches.indexOf(patch);
            draggedPatches.splice(dIndex, 1);
            CGPoint patchCoords = patch.getPos().pt;
            IntArray colRow = getColAndRowForPos(patchCoords.x, patchCoords.y);
            boolean doSnap = false;
            if (_fadeProg > 0.5) {
                if (colRow != null) {
                    // A slot counts as reserved when any patch, including the released one,
                    // already claims that col and row.
                    boolean isReserved = spotIsReserved(colRow.get(0), colRow.get(1));
                    if (isReserved) {
                        QuiltPatch currPatch = getPatchAt(colRow.get(0), colRow.get(1));
                        // Another patch holding the slot is moved back to the front layer if it
                        // had settled, dropped, and flung at speed 11 at an angle between -pi/4
                        // and -3pi/4.
                        if (currPatch != null && currPatch != patch) {
                            if (currPatch.getRenderPatch().getParent() == quiltAftLayer) {
                                quiltAftLayer.removeChild(currPatch.getRenderPatch());
                                quiltForeLayer.addBgClip(currPatch.getRenderPatch(), 0);
                            }
                            dropPatch(currPatch);
                            double ang = -Math.PI * 0.25 - Math.random() * Math.PI * 0.5;
                            double vel = 11;
                            currPatch.setVel(Math.cos(ang) * vel, Math.sin(ang) * vel);
                        }
                        patch.setSnapRate(0.75); // reserving the space slows down the snap
                    } else {
                        patch.setSnapRate(1.0);
                    }
                    doSnap = true;
                }
            }
            if (doSnap) {
                snapPatchToColAndRow(patch, colRow.get(0), colRow.get(1));
            } else {
                dropPatch(patch);
            }
        }
    }
    /**
     * Linear search that stops at the first patch whose assigned col and row match; it has the
     * same search as getPatchAt, only returning a flag.
     */
    private boolean spotIsReserved(int col, int row) {
        boolean isReserved = false;
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            if (patch.col == col && patch.row == row) {
                isReserved = true;
                break;
            }
        }
        return isReserved;
    }
    private QuiltPatch getPatchAt(int col, int row) {
        QuiltPatch patchAtSlot = null;
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            if (patch.col == col && patch.row == row) {
                patchAtSlot = patch;
                break;
            }
        }
        return patchAtSlot;
    }
    private void dropPatch(QuiltPatch patch) {
        patch.drop();
    }
    CustomArray<QuiltPatch> draggedPatches;
    /**
     * Tracks the patch as dragged for the framework step. A snapped patch, or one still sitting in
     * the back layer, is moved to index 0 of the front layer so it is drawn with the loose patches
     * while held.
     */
    private void pickupPatch(QuiltPatch patch, TouchTracker touch) {
        draggedPatches.push(patch);
        RenderPatch renderPatch = patch.getRenderPatch();
        if (!patch.isSnapped() && renderPatch.getParent() != quiltAftLayer) {
            //nothing ...
        } else {
            quiltAftLayer.removePart(renderPatch);
            quiltForeLayer.addBgClip(renderPatch, 0);
        }
        patch.snapToTouch();
    }
    /**
     * Stores the slot on the patch first, so slot searches and step see the new claim, then sends
     * it to that slot's corner nodes.
     */
    private void snapPatchToColAndRow(QuiltPatch patch, int col, int row) {
        patch.setColAndRow(col, row);
        patch.snapToQuilt(framework.getCornerNodesForColAndRow(col, row));
    }
    
    /**
     * Gives each patch a first snap of the given length into a random slot no other patch took in
     * this call, found by retrying random picks; the retry loop only ends while a free slot
     * remains, so this relies on there being no more patches than the 16 slots.
     */
    public void initAutoSnap(double snapLength) {
        int i = 0;
        BoolArray tempReserved = new BoolArray();
        for (int n = 0; n < 16; n++) tempReserved.set(n, false);
        IntArray dropPatches = new IntArray();
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            if (dropPatches.indexOf(i) == Globals.NOT_FOUND) {
                patch.initFirstSnap(snapLength);
                int row = 0, col = 0;
                boolean notFree = true;
                while (notFree) {
                    row = Globals.floor(Math.random() * 4);
                    col = Globals.floor(Math.random() * 4);
                    notFree = tempReserved.get(getReservedIndexForColAndRow(col, row));
                }
                tempReserved.set(getReservedIndexForColAndRow(col, row), true);
                snapPatchToColAndRow(patch, col, row);
            } else {
                patch.drop();
            }
            i++;
        }
    }
    
    /**
     * When a patch bounces out of its settled place, it is moved from the back layer to the bottom
     * of the front layer.
     */
    private void onPatchBounce(QuiltPatch patch) {
        RenderPatch renderPatch = patch.getRenderPatch();
        if (renderPatch.getParent() == quiltAftLayer) {
            quiltAftLayer.removeChild(renderPatch);
            quiltForeLayer.addBgClip(renderPatch, 0);
        }
    }
    /**
     * Once a snap finishes, the patch leaves the front layer for the back layer, where render
     * keeps drawing it under the loose patches.
     */
    private void onPatchSnapComplete(QuiltPatch patch) {
        quiltForeLayer.removeChild(patch.getRenderPatch());
        quiltAftLayer.addFgClip(patch.getRenderPatch());
    }
    
    
    /**
     * Column-major slot index: col 2, row 1 gives 9, and getColAndRowForPos reverses it with row =
     * i % 4 and col = floor(i / 4).
     */
    private int getReservedIndexForColAndRow(int col, int row) {
        return col * 4 + row;
    }
    /**
     * Returns the first slot, in index order, whose settled patch or empty outline is hit at the
     * given point, or null when none is. The point is shifted by +215 in y to offset the container
     * shift before converting to global coordinates.
     */
    private IntArray getColAndRowForPos(double posX, double posY) {
        CGPoint globalCoords = localToGlobal(Point2d.getTempPoint(posX, posY - -215.0));
        for (int i = 0; i < 16; i++) {
            int row = i % 4, col = Globals.floor(i / 4.0);
            if (snappedSpots.get(i)) {
                // A true flag means step found a patch that completed its snap at this col and
                // row, so the lookup is expected to return that patch.
                QuiltPatch patch = getPatchAt(col, row);
                if (patch.getRenderPatch().hitTestPoint(globalCoords.x, globalCoords.y, true)) return new IntArray(col, row);
            } else {
                
                Shape emptyQuiltPatch = emptyQuiltShapes.get(i);
                
                if (emptyQuiltPatch.hitTestPoint(globalCoords.x, globalCoords.y, true)) return new IntArray(col, row);
            }
        }
        return null;
    }
    
    public void setTouchActive(boolean boo) {
        framework.setTouchActive(boo);
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            patch.setTouchActive(boo);
        }
    }
    /**
     * Must run before render each frame: it advances the framework with the dragged patches and
     * breeze, then rebuilds the snapped flags from scratch, so a slot is marked only while some
     * patch reports its snap complete. The wave phase gains 0.003 per call, a full cycle about
     * every 333 calls.
     */
    public void step(double breezeStrength) {
        framework.step(draggedPatches, breezeStrength);
        for (int n = 0; n < 16; n++) snappedSpots.set(n, false);
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            patch.step();
            if (patch.snapComplete()) snappedSpots.set(getReservedIndexForColAndRow(patch.col, patch.row), true);
        }
        _flowOsc += 0.003;
    }
    /**
     * True only when every patch reports isSnapped: once an unsnapped patch is seen the flag stays
     * true for the rest of the loop. With no patches it returns true.
     */
    public boolean introComplete() {
        boolean complete = true;
        boolean anyUnsnapped = false;
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            if (!anyUnsnapped && patch.isSnapped()) {
                anyUnsnapped = false;
            } else {
                anyUnsnapped = true;
            }
        }
        if (anyUnsnapped) complete = false;
        return complete;
    }
    /**
     * True when every patch's current col and row equal its final ones; with no patches it returns
     * true.
     */
    public boolean isAssembled() {
        boolean assembled = true;
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            if (patch.col != patch.finalCol || patch.row != patch.finalRow) {
                assembled = false;
                break;
            }
        }
        return assembled;
    }
    public void render() {
        // Slot outlines are cleared each frame and redrawn only while no settled patch covers
        // them, each point's depth following the wave before projection through the tilted quilt
        // transform.
        for (int i = 0; i < 16; i++) {
            Shape emptyQuiltPatch = emptyQuiltShapes.get(i);
            
            emptyQuiltPatch.graphics.clear();
            if (!snappedSpots.get(i)) {
                CustomArray<ThreeDeePoint> emptyQuiltPoints = emptyQuiltPointSets.get(i);
                int pointCount = emptyQuiltPoints.getLength();
                for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                    ThreeDeePoint pt = emptyQuiltPoints.get(pointIndex);
                    pt.z = getFlowAtCoords(pt.x, pt.y, 1.0);
                    pt.customLocate(quiltTransform);
                }
                
                emptyQuiltPatch.graphics.beginFill(_shadowColor);
                
                ThreeDeeDrawUtil.renderCircuit(emptyQuiltPatch.graphics, emptyQuiltPoints);
            }
        }
        
        //handle the mask
        int maskPointCount = maskPoints.getLength();
        for (int maskPointIndex = 0; maskPointIndex < maskPointCount; maskPointIndex++) {
            ThreeDeePoint pt = maskPoints.get(maskPointIndex);
            pt.z = getFlowAtCoords(pt.x, pt.y, 1.0);
            pt.customLocate(quiltTransform);
        }
        
        // Ends true if at least one patch reported drawing a shadow into the shared shadow
        // graphics this frame.
        boolean shadowsRendered = false;
        shadowShape.graphics.clear();
        int patchCount = _patches.getLength();
        for (int patchIndex = 0; patchIndex < patchCount; patchIndex++) {
            QuiltPatch patch = _patches.get(patchIndex);
            patch.render(defaultTransform, quiltTransform, shadowShape.graphics);
            if (shadowsRendered || patch.didRenderShadow) {
                shadowsRendered = true;
            } else {
                shadowsRendered = false;
            }
        }
        maskShape.graphics.clear();
        // The mask is only filled when some shadow was drawn; otherwise it stays cleared.
        if (shadowsRendered) {
            maskShape.graphics.beginFill(0xFFFFFF);
            ThreeDeeDrawUtil.renderCircuit(maskShape.graphics, maskPoints);
        }
    }
    /**
     * Height of the travelling wave at a point: the point is projected onto the pi/8 direction,
     * and one wavelength spans 500 units, with amplitude 25 times flowStrength. At the origin with
     * phase 0 the result is 25 * flowStrength.
     */
    public static double getFlowAtCoords(double xVal, double yVal, double flowStrength) {
        double flowOffset = Math.cos(((_cosFlowAngle * xVal - -(_sinFlowAngle * yVal)) / 500.0 + _flowOsc) * Math.PI * 2.0) * 25.0;
        flowOffset *= flowStrength;
        return flowOffset;
    }
    
    /**
     * Locates the surface point with the given transform as is, without a wave rotation.
     */
    public static void locateSurfacePointWithFlow(QuiltPoint vec, ThreeDeeTransform trans, double flowStrength) {
        vec.surfacePoint.customLocate(trans);
    }
    /**
     * Estimates the wave slope from two samples 0.1 units away in x and y, measured against the
     * base point's z. flowAng is the direction of the change and flowTilt the slope angle along
     * it. Both rotations are inserted into a copy of the transform kept in the shared Globals
     * temp, so this call is not reentrant with other users of that transform.
     */
    public static void locateSurfacePointWithFlowAdaptive(QuiltPoint vec, ThreeDeeTransform trans, double flowStrength) {
        double flowZ = vec.basePoint.z;
        double flowSampleX = QuiltHandler.getFlowAtCoords(vec.basePoint.x + 0.1, vec.basePoint.y, flowStrength);
        double flowSampleY = QuiltHandler.getFlowAtCoords(vec.basePoint.x, vec.basePoint.y + 0.1, flowStrength);
        double flowAng = Math.atan2(flowSampleY - flowZ, flowSampleX - flowZ);
        double flowTilt = Math.atan2(QuiltHandler.getFlowAtCoords(vec.basePoint.x + 0.1 * Math.cos(flowAng), vec.basePoint.y + 0.1 * Math.sin(flowAng), flowStrength) - flowZ, 0.1);
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(flowAng));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(flowTilt));
        vec.surfacePoint.customLocate(Globals.tempThreeDeeTransform);
    }
    
    /**
     * Set on the first press of any patch and never reset.
     */
    public boolean anythingHasBeenTouched() {
        return _anythingHasBeenTouched;
    }
}
