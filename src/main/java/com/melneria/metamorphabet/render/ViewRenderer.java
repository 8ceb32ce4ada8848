/*
 * Draws a display tree each frame with OpenGL ES 2.0. onSurfaceCreated compiles two programs, a
 * plain textured one and one that also multiplies by a mask. onDrawFrame paces frames near 16 ms
 * and calls back into the activity. Each render walks the tree, integrating every visible object's
 * parameters with its parent's, drawing texture masks into pooled MaskHandlers and filling
 * renderArr; it then clears the screen and draws that queue in order. currImg, currFileName and
 * currMask hold the active image and mask, and renderAndBindCurrentTexture is called before either
 * changes and once after the queue.
 */
package com.melneria.metamorphabet.render;

import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melneria.metamorphabet.DisplayObjects.DisplayParameters;
import com.melneria.metamorphabet.DisplayObjects.Shapelet;
import com.melneria.metamorphabet.atlas.AtlasLibrary;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Hash;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.Transform2dUtil;
import com.melneria.metamorphabet.system.MetamorphabetActivity;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * setStage and setDefaultImageName must both run before the first updateRender, since
 * doRenderFromRoot reads the root's parameters and issues through currImg.
 */
public class ViewRenderer implements GLSurfaceView.Renderer {

    /**
     * Read once by the renderArr initializer, which runs after it in declaration order; changing
     * it later does not resize the queue, so a frame may queue at most 2999 objects.
     */
    int MAX_RENDER_OBJ_COUNT = 2999;

    private final MetamorphabetActivity _context;

    private Sprite _rootSprite;

    int backingWidth;
    int backingHeight;

//    temp holder
    private DisplayObject[] renderArr = new DisplayObject[MAX_RENDER_OBJ_COUNT];
    /**
     * Filled slots in renderArr; reset to 0 at the start of each tree walk and advanced by
     * addRenderableObjects and by direct appends.
     */
    private int renderObjCount;

    /**
     * Matrix given to doRenderFromRoot, assigned to the root's parameters before any child is
     * integrated.
     */
    private Matrix baseMatrix;

    /**
     * Loaded images by name; recreated empty on every surface creation, so each image must be
     * registered again afterwards.
     */
    Hash imageHash;

    /**
     * Batching state: the image and mask used by draws since the last renderAndBindCurrentTexture
     * call, plus the name currImg was looked up under.
     */
    TextureHandler currImg;
    MaskHandler currMask;
    private String currFileName;

    /**
     * Pool of handlers, each made at the backing size of its moment; emptied on surface change.
     */
    ArrayList<MaskHandler> maskHandlers;
    /**
     * Handlers claimed or kept during the current frame; a pooled handler missing from it at the
     * end of doRenderFromRoot gets ID -1.
     */
    private final ArrayList<MaskHandler> usedMasks = new ArrayList<MaskHandler>();

    private int maskProgram;
    private int defaultProgram;

    /**
     * Millisecond timestamps used only by onDrawFrame for pacing.
     */
    private long startTime;
    private long endTime;

    /**
     * Background red, green and blue, each 0 to 1.
     */
    float[] clearColor;

    public ViewRenderer(MetamorphabetActivity ctx) {
        _context = ctx;
    }
    public void setStage(Sprite stage) {
        _rootSprite = stage;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        GLES20.glClearColor(0, 0, 0, 1);
        // Runs on every surface creation, so any earlier setBgColor value is replaced by black.
        setBgColor(0x000000);

        imageHash = new Hash();
        currImg = null;
        currFileName = null;
        currMask = null;

        maskHandlers = new ArrayList<MaskHandler>();

        // Positions arrive already in clip space and pass through unchanged, along with color and
        // texture coordinates.
        String vert = "" +
                "attribute vec4 position;" +
                "attribute vec4 color;" +
                "attribute vec2 textureCoords;" +
                "varying vec4 colorVarying;" +
                "varying vec2 textureCoordsVarying;" +
                "void main() {" +
                "  gl_Position = position;" +
                "   colorVarying = color;" +
                "   textureCoordsVarying = textureCoords;" +
                "}";

        // Each fragment is the sampled texel times the vertex color.
        String frag = "" +
                "uniform sampler2D textureSampler;" +
                "varying lowp vec4 colorVarying;" +
                "varying lowp vec2 textureCoordsVarying;" +
                "void main() {" +
                "  lowp vec4 texel = texture2D(textureSampler, textureCoordsVarying);" +
                "  gl_FragColor = texel*colorVarying;" +
                "}";

        defaultProgram = ShaderUtil.initShaders(vert, frag);

        // positionVarying maps clip coordinates from -1..1 to 0..1, so the mask is sampled at the
        // fragment's screen position; clip x 0 gives 0.5, the middle of the mask.
        vert =
            "attribute vec4 position;" +
            "attribute vec4 color;" +
            "attribute vec2 textureCoords;" +
            "varying vec4 colorVarying;" +
            "varying vec2 textureCoordsVarying;" +
            "varying vec2 positionVarying;" +
            "void main()" +
            "{" +
            "    gl_Position = position;" +
            "    colorVarying = color;" +
            "    textureCoordsVarying = textureCoords;" +
            "    positionVarying.xy = position.xy/2.0+0.5;" +
            "}";

        // Same output as the plain program scaled by the mask's alpha: alpha 0 hides the fragment,
        // 1 leaves it unchanged.
        frag =
                "uniform sampler2D baseTextureSampler;" +
                "uniform sampler2D maskTextureSampler;" +
                "varying lowp vec4 colorVarying;" +
                "varying mediump vec2 textureCoordsVarying;" +
                "varying mediump vec2 positionVarying;" +
                "void main()" +
                "{" +
                "    lowp vec4 texel = texture2D(baseTextureSampler, textureCoordsVarying);" +
                "    lowp vec4 maskTexel = texture2D(maskTextureSampler, positionVarying);" +
                "    gl_FragColor = texel*colorVarying*maskTexel.a;" +
                "}";

        maskProgram = ShaderUtil.initShaders(vert, frag);

        // Vertex buffers are set up before AtlasLibrary receives this renderer.
        VertexBin.initBuffers();

        Log.i(this.toString(), "onSurfaceCreated");

        initAtlasForRender();

        // Seeds the pacing clock so the first frame's dt is measured from here.
        startTime = System.currentTimeMillis();

    }

    /**
     * Called at the end of onSurfaceCreated, after the image table has been recreated.
     */
    public void initAtlasForRender() {
        AtlasLibrary.setView(this); // initialize the AtlasLibrary with ref to this class, so it can wedge images into imageHash on the fly
        AtlasLibrary.doPendingLoad();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While paused no timestamp is taken, so the first frame after resuming sees a large dt
        // and does not sleep.
        if (!_context.isPaused()) {
            endTime = System.currentTimeMillis();
            // dt runs from the previous frame's timestamp, taken before that frame's sleep and
            // step, so the sleep counts toward the next dt. Under 16 ms the thread sleeps the
            // rest: dt 10 sleeps 6 ms.
            long dt = endTime - startTime;
            startTime = endTime;
            if (dt < 16) {
                try {
                    Thread.sleep(16 - dt);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            _context.stepEverything();
        }
    }

    public void updateRender() {
        // Starts from the identity, so the root's own parameters carry the whole transform.
        doRenderFromRoot(_rootSprite, Transform2dUtil.getIdentity());
    }

    private void initContextRender() {
        // Runs after the tree walk, so masks drawn during the walk are done before the screen is
        // cleared.
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Source added in full and destination kept by one minus source alpha, which expects
        // premultiplied color: source alpha 0.25 keeps 75% of the pixel below.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // With depth and stencil off, queue order alone decides overlap; later entries draw over
        // earlier ones.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        _context.onSurfaceChanged(width, height);

        backingWidth = width;
        backingHeight = height;
        GLES20.glViewport(0, 0, backingWidth, backingHeight);
        // Handlers carry the old backing size; emptying the pool makes getMask allocate new ones
        // at the new size.
        maskHandlers.clear();
    }

    public void setDisplaySizeAndScale(int width, int height, double displayScale, int textureSize) {
        Globals.trace("setDisplaySizeAndScale", width, height);

        // Longer side becomes frame width and shorter side frame height, each divided by
        // displayScale and truncated: 1080 by 1920 at scale 2 gives 960 by 540.
        double wVal = (double)Math.max(width, height)/displayScale;
        double hVal = (double)Math.min(width, height)/displayScale;
        VertexBin.configFrameSize((int)wVal, (int)hVal);
        // The texture size goes with the unscaled width argument, not the derived frame width.
        VertexBin.configTextureSize(textureSize, width);
    }

    public void setBgColor(int hexColor) {
        clearColor = new float[3];
        // Splits 0xRRGGBB into 0..1 floats: 0x336699 gives 0.2, 0.4 and 0.6. Bits above the low 24
        // are masked off, so an alpha byte has no effect.
        clearColor[0] = ((0xff0000 & hexColor) >> 16) / 255.0f;
        clearColor[1] = ((0x00ff00 & hexColor) >> 8) / 255.0f;
        clearColor[2] = (0x0000ff & hexColor) / 255.0f;
    }


    String _defaultImageName;
    /**
     * Stores the name activated at the start of every frame and activates it at once.
     */
    public void setDefaultImageName(String defName) {
        _defaultImageName = defName;
        setActiveImage(_defaultImageName);
    }

    public void initDisplayState() {
        // A null default name leaves the current image as it is.
        setActiveImage(_defaultImageName);
    }



    /**
     * The root's parameters take the given matrix first, since its children are integrated against
     * them during the walk. After drawing, any pooled handler not claimed or kept this frame is
     * freed for the next one.
     */
    public void doRenderFromRoot(Sprite rootContainer, Matrix matrix) {
        baseMatrix = matrix;

        rootContainer.displayParams().assignMatrix(baseMatrix);


        assignMatrices_renderTextureMasks_compileRenderQueue(rootContainer);

        initContextRender();

        initDisplayState();

        int n;

        for (n=0; n<renderObjCount; n++) {
            DisplayObject displayObj = renderArr[n];

            DisplayParameters displayParams = displayObj.displayParams();

            int hasMaskID = displayParams.hasMaskID;
//  -1 signals no mask
            MaskHandler newMask = hasMaskID == -1 ? null : getMask(hasMaskID);
            // Objects whose mask drew nothing are skipped. On a mask change,
            // renderAndBindCurrentTexture runs while the old mask is still set, so earlier draws
            // keep their mask.
            if (newMask == null || newMask.isNotBlank) {
                if (newMask != currMask) {
                    renderAndBindCurrentTexture();
                    currMask = newMask;
                }
                renderDisplayObj(displayObj, displayParams, false);

            }

        }
        // Issues whatever the last objects left, with the current image and mask.
        renderAndBindCurrentTexture();

        presentContext();

        int ll = maskHandlers.size();
        // Frees mask handlers not used this frame (ID -1) so getMask can reuse them next frame.
        for (n=0; n<ll; n++) {
            if (!usedMasks.contains(maskHandlers.get(n))) {
                maskHandlers.get(n).ID = -1;
            }
        }
        usedMasks.clear();

    }

    /**
     * Names are compared by reference with !=, not equals. Before switching away from a loaded
     * image the current one is issued, so earlier draws keep their texture. A null name changes
     * nothing; an unknown name leaves currImg null, because getImageByName returns null. Returns
     * the active image.
     */
    TextureHandler setActiveImage(String imageName) {
        if (currFileName == null || imageName != currFileName) {
            if (currImg != null && imageName != currFileName && imageName != null) {
                renderAndBindCurrentTexture();
            }
            if (imageName != null) {
                currFileName = imageName;
                currImg = getImageByName(imageName);
            }
        }
        return currImg;
    }

    /**
     * Plain program when no mask is active, else the mask program with the mask's name; currImg
     * must be non-null.
     */
    void renderAndBindCurrentTexture() {
        if (currMask == null) {
            currImg.stampWithProgram(defaultProgram);
        } else {
            currImg.stampWithMaskProgram(maskProgram, currMask.name);
        }
    }

    /**
     * Start of the per-frame walk: resets the queue count and walks the root's children as
     * visible.
     */
    private void assignMatrices_renderTextureMasks_compileRenderQueue(Sprite rootObject) {
        renderObjCount = 0; /* reset here

        note ** the root object's DisplayParams is already integrated... so we don't need to pre-integrate its children. */

            ArrayList<DisplayObject> children = rootObject.getChildren();
            assignMatricesToChildren(children, rootObject.displayParams(), true);
    }

    /**
     * Depth-first in child order, so queue order follows tree order. Hidden objects and their
     * descendants are neither integrated nor queued. A mask object's subtree is not walked here,
     * and non-mask objects with skipRender set are skipped with their subtree.
     */
    private void assignMatricesToChildren (ArrayList<DisplayObject> objectArr, DisplayParameters parentDisplayParams,
                                           boolean viz) {
        int n;
        boolean branchViz;

        int ll = objectArr.size();


        DisplayObject displayObj;

        for (n=0; n<ll; n++) {
            displayObj = objectArr.get(n);
            branchViz = (viz && displayObj.getVisible()); // as long as entire branch of parents is visible

            if (branchViz) {
                displayObj.displayParams().integrateDisplayObject(displayObj, parentDisplayParams);
                if (displayObj.isTextureMask) {

                    // A mask is redrawn only when its matrix or any of its children changed, or when
                    // no handler holds it; otherwise the handler holding it is kept for this frame.
                    MaskHandler held = heldMask(displayObj.displayParams().isMaskID);
                    if (held == null || displayObj.displayParams().displayMatrixUpdated || displayObj.anyChildrenUpdated()) {
                        if (displayObj.getVisible() && branchViz) { // only create mask if visible
                            updateTextureMask(displayObj, displayObj.displayParams());
                        }
                    } else {
                        // The kept handler still holds an earlier frame's drawing; adding it to
                        // usedMasks stops the end-of-frame pass from freeing it.
                        usedMasks.add(held);
                    }

                } else if (!displayObj.skipRender) {
                    if (branchViz) {
                        // Writes from renderObjCount onward and returns the new count, so an
                        // object's graphics precede its children in the queue.
                        renderObjCount = displayObj.graphics.addRenderableObjects(renderArr, renderObjCount);
                    }

                    if (displayObj.isContainer()) {
                        ArrayList<DisplayObject> children = displayObj.getChildren();
                        if (children.size() > 0) {
                            assignMatricesToChildren(children, displayObj.displayParams(), branchViz);
                        }
                    } else if (!displayObj.isShape()) { // render graphical children only if branchViz is true
                        if (branchViz) {
                            // Non-container, non-shape objects are queued themselves, after their
                            // graphics entries.
                            renderArr[renderObjCount++] = displayObj;
                        }
                    }
                }

            }

        }


    }

    /**
     * Draws a mask's content: every shapelet is drawn with forceRender, ignoring visible and
     * skipRender, then marked skipRender so the main walk never queues it. Each child is
     * integrated against the given parameters before recursing, so mask content gets the full
     * transform chain.
     */
    private void crawlAndRenderMaskChildren(DisplayObject displayObj, DisplayParameters displayParams) {

        if (displayObj.graphics != null) {
            int n;
            int numShapelets = displayObj.graphics.numShapelets();
            ArrayList<Shapelet> shapelets = displayObj.graphics.getShapelets();
            for (n=0; n<numShapelets; n++) {
                renderDisplayObj(shapelets.get(n), displayParams, true);
                shapelets.get(n).skipRender = true;
            }
        }


        if (displayObj.isContainer()) {
            int n;
            ArrayList<DisplayObject> children = displayObj.getChildren();

            int ll = children.size();
            DisplayObject child;
            for (n=0; n<ll; n++) {
                child = children.get(n);
                child.displayParams().integrateDisplayObject(child, displayParams);

                crawlAndRenderMaskChildren(child, child.displayParams());
            }
        }

    }

    /**
     * forceRender bypasses skipRender and visible. Only graphics paths draw here, and they are
     * cast to Shapelet, so they must be Shapelets; other objects only switch the active image.
     */
    void renderDisplayObj(DisplayObject displayObj, DisplayParameters displayParams, boolean forceRender) {

        if (forceRender || (!displayObj.skipRender && displayObj.getVisible())) {

            String fileName = displayObj.fileName;

            if (fileName != null && fileName != currFileName) {
                // plain graphics paths, and images sharing the current atlas, keep the current image active
                if ((displayObj.isGraphicsPath && !displayObj.isBitmapFill)
                        || AtlasLibrary.atlasWithName(currFileName, displayObj.imageName)) {

                    // Reusing currFileName makes setActiveImage a no-op for this object, so no
                    // image switch or issue happens.
                    fileName = currFileName;

                }

            }
            if (fileName != null) {
                setActiveImage(fileName);
            }
            if (displayObj.isGraphicsPath) {
                // Parent-accumulated alpha times the object's own: 0.5 times 0.8 gives 0.4.
                double pAlpha = displayParams.cocatenatedAlpha()*displayObj.alpha;

                Shapelet displayObjAsShapelet = (Shapelet) displayObj;
                // Shapelets with no vertices draw nothing.
                if (displayObjAsShapelet.numVertexPoints() != 0) {
                    // Not exclusive with the fill checks below, so one shapelet can draw a stroke
                    // and a fill; line weight uses the matrix scale.
                    if (displayObjAsShapelet.isLine) {
                        PolygonProcessor.renderLinePolygon(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(),
                                displayObjAsShapelet.numVertexPoints(),
                                displayObjAsShapelet.lineWeights(),
                                Transform2dUtil.getMatrixScale(displayParams.displayMatrix),
                                displayObjAsShapelet.getFinalVertexColors(displayParams), pAlpha,
                                displayObjAsShapelet.doCaps, displayObjAsShapelet.doJoints);
                    }
                    // Bitmap fills take precedence over isFill; sampled fills use sampleMatrix,
                    // others go through renderFlexibleQuad with source size and draw sequence.
                    if (displayObj.isBitmapFill) {
                        if (displayObjAsShapelet.isSampleFill) {
                            PolygonProcessor.renderPolygonSampledBitmap(displayParams.displayMatrix,
                                    displayObjAsShapelet.sampleMatrix,
                                    displayObjAsShapelet.numVertexPoints(),
                                    displayObjAsShapelet.vertexPoints(),
                                    displayObjAsShapelet.getSourceCoords(),
                                    displayObjAsShapelet.getFinalBaseColor(displayParams), pAlpha);
                        } else {
                            PolygonProcessor.renderFlexibleQuad(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(),
                                    displayObjAsShapelet.getSourceCoords(),
                                    displayObjAsShapelet.getSourceWidth(), displayObjAsShapelet.getSourceHeight(),
                                    displayObjAsShapelet.bitmapDrawSequence(),
                                    displayObjAsShapelet.getFinalBaseColor(displayParams), pAlpha);
                        }
                    } else if (displayObjAsShapelet.isFill) {
                        // Per-vertex colors win over the base color; otherwise the first option
                        // set, in this order, picks the variant: center, custom focal coordinates,
                        // focalIndex unless Integer.MAX_VALUE, firstRenderVertex unless 0, else
                        // plain.
                        if (displayObjAsShapelet.hasVertexColors) {
                            PolygonProcessor.renderGradientPolygon(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                    displayObjAsShapelet.getFinalVertexColors(displayParams), pAlpha);
                        } else {
                            int finalColr = displayObjAsShapelet.getFinalBaseColor(displayParams);
                            if (((Shapelet)displayObj).drawToCenter) {
                                PolygonProcessor.renderSolidPolygonToCenter(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                   finalColr, pAlpha);
                            } else if (((Shapelet)displayObj).drawToCustomFocalPoint) {
                                PolygonProcessor.renderSolidPolygonToCustomFocalCoords(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                        ((Shapelet)displayObj).customFocalCoords,
                                        finalColr, pAlpha);
                            } else if (((Shapelet)displayObj).focalIndex != Integer.MAX_VALUE) {
                                PolygonProcessor.renderSolidPolygonToFocalIndex(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                        finalColr, pAlpha, displayObjAsShapelet.focalIndex);
                            } else if (((Shapelet)displayObj).firstRenderVertex != 0) {
                                PolygonProcessor.renderSolidPolygonWithFirstRenderIndex(displayParams.displayMatrix,
                                    displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                    finalColr, pAlpha, displayObjAsShapelet.firstRenderVertex);
                            } else {
                                PolygonProcessor.renderSolidPolygon(displayParams.displayMatrix, displayObjAsShapelet.vertexPoints(), displayObjAsShapelet.numVertexPoints(),
                                        finalColr, pAlpha);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a texture under the name that getImageByName and setActiveImage later look up.
     */
    public void addImageToTextureStack(TextureHandler imgSrc, String imgName) {
        imageHash.addObject(imgName, imgSrc);
    }

    /**
     * Linear scan with equals over every key; logs and returns null when none matches.
     */
    TextureHandler getImageByName(String imgName) {
        ArrayList<String> imageNames;
        imageNames = imageHash.getAllKeys();
        int n;
        int ll = imageNames.size();
        String imageName;
        for (n=0; n<ll; n++) {
            imageName = imageNames.get(n);
            if (imageName.equals(imgName)) {
                return (TextureHandler)imageHash.getObject(imageName);

            }
        }
        Log.i("FILE NOT FOUND:", imgName);
        return null;
    }

    /* two functions re unloading and loading images on the fly */

    public TextureHandler initializeImage(String imgName) {
        // Resolves the resource ID by name, builds a TextureHandler from it with the activity,
        // registers and returns it.
        int resId = AtlasLibrary.getResourceByName(imgName);
        Globals.trace("LOAD", imgName, resId);
        TextureHandler imgSrc = new TextureHandler(_context, resId);
        addImageToTextureStack(imgSrc, imgName);
        return imgSrc;
    }
    public void unloadImage(String imgName) {
        Log.i("unload image ", imgName);
        imageHash.removeObjectByKey(imgName);
        // Compares with equals, unlike setActiveImage. Clearing both fields makes the next
        // setActiveImage look the name up again rather than keep the removed texture.
        if (imgName.equals(currFileName)) {
            Log.i("reset curr image", imgName);
            currFileName = null;
            currImg = null;
        }
        Log.i("/unload image ", imgName);
    }


    /**
     * Finds the holder of maskID without claiming it or marking it used, unlike getMask; null when
     * none holds it.
     */
    private MaskHandler heldMask(int maskID) {
        for (MaskHandler mask : maskHandlers) {
            if (mask.ID == maskID) return mask;
        }
        return null;
    }

    /**
     * Returns the handler already holding maskID. Otherwise it claims the last free one (ID -1) or
     * allocates one at the current backing size. Handlers not used in a frame are freed at the end
     * of doRenderFromRoot.
     */
    MaskHandler getMask(int maskID) {
        int maskCount = maskHandlers.size();
        MaskHandler mask;
        int openMaskIndex = -1;
        for (int n=0; n<maskCount; n++) {
            mask = maskHandlers.get(n);
            if (mask.ID == maskID) {
                usedMasks.add(mask);
                return mask;
            } else if (mask.ID == -1) {
                // Keeps the last free index seen: with IDs 5, -1, 7, -1 and no match, a request
                // for 9 takes index 3.
                openMaskIndex = n;
            }
        }
        if (openMaskIndex != -1) {
            mask = maskHandlers.get(openMaskIndex);
            mask.ID = maskID;
        } else {
            Log.i("MADE NEW MASK", "TOTAL:" + maskHandlers.size());
            // New handlers take the current backing size.
            mask = new MaskHandler(backingWidth, backingHeight);
            mask.ID = maskID;
            maskHandlers.add(mask);
        }
        usedMasks.add(mask);
        return mask;
    }

    /**
     * Redraws one mask. The handler is claimed before the content is gathered. Only a non-blank
     * mask gets its buffer set up, the content issued and discard called.
     */
    public void updateTextureMask(DisplayObject displayObj, DisplayParameters displayParams) {
        MaskHandler mask = getMask(displayParams.isMaskID);

        crawlAndRenderMaskChildren(displayObj, displayParams);

        // Zero vertices after the crawl marks the handler blank, and the main loop then skips
        // every object using it.
        mask.isNotBlank = VertexBin.vertexCount > 0;


        if (mask.isNotBlank) {

            // The walk runs before initDisplayState, so currImg here is whatever the previous
            // frame or setDefaultImageName left active.
            mask.initBuffer(backingWidth, backingHeight);

            currImg.stampWithProgram(defaultProgram); // there was an open context in use... close...

            mask.discard();
        }

        displayObj.skipRender = true; // currently depending on this so that on "parent" pass, we skip mask

    }



    private void presentContext() {

    }

}
