/*
 * Models a node in a 2D display tree, holding position, scale, rotation, visibility, tint and
 * texture-mask state for one object. Setters mark the local affine matrix dirty, and the matrix is
 * rebuilt lazily from those values. updateMatrix combines the local matrix with a parent's matrix
 * into the concatenated matrix, which localToGlobal, globalToLocal and the bounds methods map
 * points through. getBounds first walks to the topmost ancestor and refreshes matrices from there,
 * then maps the global bounds corners into a target space. stateUpdated reports change flags
 * (dirty matrix, newly parented, newly visible), and unflagStateChange resets two of them.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;
import android.util.Log;

import com.melneria.metamorphabet.DisplayObjects.DisplayParameters;
import com.melneria.metamorphabet.DisplayObjects.Shapelet;

import java.util.ArrayList;

public class DisplayObject {
    /**
     * Point subtracted from the local matrix when centerIsOffset is set, so it must be non-null
     * whenever that flag is on.
     */
    public CGPoint		centerCoords;

    /**
     * ID and name come from the shared nameIndex counter; textureMaskID copies the ID of the
     * assigned mask, and tintColor is -1 while no tint is set.
     */
    public  int             ID,
                            textureMaskID,
                            tintColor,
                            textureAlignID;
    /**
     * Starts as 0x00ffffff and is passed through DisplayParameters.processFinalColor by
     * getFinalBaseColor.
     */
    protected int           __baseColor;

    public double           tintFrac,
                            alpha;
    /**
     * Transform inputs; rotation is kept in degrees and converted by radRote.
     */
    private double          _scaleX,
                            _scaleY,
                            _rotation,
                            _x,
                            _y;

    /**
     * centerIsOffset makes updateLocalMatrix translate by minus centerCoords; isTextureMask is set
     * on an object while another object uses it as its mask.
     */
    public  boolean         isGraphicsPath,
                            hasTextureMask,
                            isTextureMask,
                            isBitmapFill,
                            skipRender,
                            centerIsOffset,
                            drawToCenter;
    protected boolean       _visible;
    /**
     * _addedToTree and _newlyVisible stay raised for stateUpdated until unflagStateChange;
     * _matrixIsIdentity lets updateMatrix skip concatenation.
     */
    private boolean         _addedToTree,
                            _newlyVisible,
                            _matrixDirty,
                            _matrixIsIdentity;
    public		String		fileName,
                            name,
                            imageName;

    /**
     * _workMatrix is passed as the destination for concatenation; when the local matrix is
     * identity, _cocatenatedMatrix is the parent's matrix object itself, not a copy.
     */
    protected Matrix        _localMatrix,
                            _workMatrix,
                            _cocatenatedMatrix;
    private DisplayObject   _textureMask;
    private Sprite          _parent;
    protected Sprite        _root;
    protected Rectangle     _globalBounds;
    public            Graphics    graphics;
    protected DisplayParameters _displayParams;
    /**
     * Counter shared by every instance and only incremented, so the first object created gets ID
     * 1.
     */
    static    int           nameIndex = 0;

    public DisplayObject() {
        // subclasses run initializeDisplayObject themselves
        if (getClass() == DisplayObject.class) {
            initializeDisplayObject();
        }
    }

    /**
     * isGraphicsPath is read here, so a subclass that sets it must do so before calling this
     * method.
     */
    protected void initializeDisplayObject() {
        alpha = 1.0;

        _x = 0;
        _y = 0;
        _visible = true;
        _scaleX = 1;
        _scaleY = 1;
        _rotation = 0;

        // Dirty so the first updateMatrix builds the local matrix from these defaults.
        _matrixDirty = true;

        _globalBounds = Rectangle.makeFresh();

        _cocatenatedMatrix = Transform2dUtil.makeIdentity();
        _localMatrix = Transform2dUtil.makeIdentity();
        _workMatrix = Transform2dUtil.makeIdentity();

        tintColor 	= -1;
        __baseColor = 0x00ffffff;

        // Pre-increment makes IDs start at 1, and the name is the ID as text, e.g. the third
        // object created has ID 3 and name "3".
        ++nameIndex;
        ID = nameIndex;
        name = String.valueOf(nameIndex);

        // Graphics paths and Shapelets get no DisplayParameters or Graphics here, leaving both
        // null until assigned, which screenRenderTransform and getGlobalBoundsFromGraphics rely
        // on.
        if (!(isGraphicsPath || this instanceof Shapelet)) {
            _displayParams = new DisplayParameters();
            graphics = new Graphics(_displayParams);
        }

        getRoot();
    }
    public DisplayParameters displayParams() {
        return _displayParams;
    }
    public Sprite getRoot(){
        return _root;
    }
    public void setRoot(Sprite root){
        _root = root;
    }

    public Sprite getParent() {
        return _parent;
    }
    /**
     * Logs an error if a parent is already set but still replaces it; the root is copied from the
     * new parent, so the parent must already know its root.
     */
    public void setParent(Sprite parent){
        if (_parent != null) {
            Log.e("DOUBLE PARENT!!!!", "");
        }
        _addedToTree = true;
        _parent = parent;

        _root = _parent.getRoot();
    }

    /**
     * Clears only the links; the change flags are left as they are.
     */
    public void releaseParent() {
        _parent = null;
        _root = null;
    }

    /* update state */
    public boolean stateUpdated() {
        // unflagStateChange clears the last two flags but not _matrixDirty, which only
        // updateLocalMatrix clears.
        return _matrixDirty || _addedToTree || _newlyVisible;
    }

    public void unflagStateChange() {
        _addedToTree = false;
        _newlyVisible = false;
    }
    public boolean anyChildrenUpdated() {
        return false;
    }
    public void clearUpdated() {

    }

    public boolean isContainer() {
        return false;
    }
    public boolean isShape(){
        return false;
    }
    /**
     * Each transform setter compares before writing, so setting the same value keeps the matrix
     * clean.
     */
    public void setX(double val) {
        if (_x != val) {
            _x = val;
            _matrixDirty = true;
        }
    }
    public double getX() {
        return _x;
    }
    public void setY(double val) {
        if (_y != val) {
            _y = val;
            _matrixDirty = true;
        }
    }
    public double getY() {
        return _y;
    }
    public void setScaleX(double val) {
        if (_scaleX != val) {
            _scaleX = val;
            _matrixDirty = true;
        }
    }
    public double getScaleX() {
        return _scaleX;
    }
    public void setScaleY(double val) {
        if (_scaleY != val) {
            _scaleY = val;
            _matrixDirty = true;
        }
    }
    public double getScaleY() {
        return _scaleY;
    }
    public void setRotation(double val) {
        if (_rotation != val) {
            _rotation = val;
            _matrixDirty = true;
        }
    }
    public double getRotation() {
        return _rotation;
    }
    /**
     * Only a hidden-to-visible change raises _newlyVisible; hiding raises no flag.
     */
    public void setVisible(boolean val) {
        if (_visible != val) {
            _visible = val;
            if (_visible) {
                _newlyVisible = true;
            }
        }
    }
    public boolean getVisible() {
        return _visible;
    }
    /**
     * Degrees to radians, e.g. 90 gives PI/2.
     */
    public double radRote() {
        return _rotation / 180 * Math.PI;
    }
    /**
     * Measured in the parent's space; with no parent, getBounds falls back to this object's own
     * space.
     */
    public double getWidth() {
        return getBounds(_parent).width;
    }
    /**
     * A zero scale on either axis is bumped to .001 so the measured width is not zero; the new
     * scale is current scale times target over measured width, e.g. scaleX 2, width 50 and target
     * 100 gives scaleX 4.
     */
    public void setWidth(double val) {
        if (_scaleX == 0) {
            setScaleX(.001);
        }
        if (_scaleY == 0) {
            setScaleY(.001);
        }
        setScaleX(_scaleX * val / getWidth());
    }
    public double getHeight() {
        return getBounds(_parent).height;
    }
    /**
     * Same scheme on the y axis, e.g. scaleY 1, height 40 and target 20 gives scaleY 0.5.
     */
    public void setHeight(double val) {
        if (_scaleX == 0) {
            setScaleX(.001);
        }
        if (_scaleY == 0) {
            setScaleY(.001);
        }
        setScaleY(_scaleY * val / getHeight());
    }
    public double getInternalWidth() {
        return 0;
    }
    public double getInternalHeight() {
        return 0;
    }
    /**
     * null, not an empty list, for objects without children.
     */
    public ArrayList<DisplayObject> getChildren() {
        return null;
    }
    /**
     * -1 marks no tint, matching the initial value.
     */
    public void clearTint() {
        tintFrac = 0;
        tintColor = -1;
    }
    public void setTint(int colorNum, double frac) {
        tintColor = colorNum;
        tintFrac = frac;
    }
    public boolean hitTestPoint(double tx, double ty) {
      return hitTestPoint(tx, ty, false);
    }
    public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
        return false;
    }
    /**
     * Compares axis-aligned global bounds, so rotated objects can report overlap where their
     * shapes do not touch.
     */
    public boolean hitTestObject(DisplayObject otherObj) {
        return Rectangle.doRectanglesOverlap(getGlobalBounds(), otherObj.getGlobalBounds());
    }

    /**
     * Refreshes the matrix chain first if this object is dirty, then maps the point through the
     * inverse of the concatenated matrix.
     */
    public CGPoint globalToLocal(CGPoint pt) {
        if (_matrixDirty) {
            forceUpdateCocatenatedMatrixFromRoot();
        }
        return Transform2dUtil.PointApplyAffineTransform(pt, Transform2dUtil.invertTemp(_cocatenatedMatrix));
    }
    public CGPoint localToGlobal(CGPoint pt) {
        if (_matrixDirty) {
            forceUpdateCocatenatedMatrixFromRoot();
        }
        return Transform2dUtil.PointApplyAffineTransform(pt, _cocatenatedMatrix);
    }

    /**
     * Recurses up to the object just below the root, then rebuilds each dirty matrix on the way
     * back down from its parent's concatenated matrix; when the parent is the root, the root's
     * matrix is used as it stands.
     */
    protected void forceUpdateCocatenatedMatrixFromRoot() {
        if (_parent != _root) {
            _parent.forceUpdateCocatenatedMatrixFromRoot();
            if (_matrixDirty) {
                forceUpdateMatrix(_parent.getConcatenatedMatrix(), false);
            }
        } else if (_parent != null && _matrixDirty) {
            forceUpdateMatrix(_parent.getConcatenatedMatrix(), false);
        }
    }

    /**
     * Calls scale, rotate and translate in that order, skipping any whose values are at their
     * defaults, then applies the center offset; e.g. scale 2, rotation 90 and x 10 uses all three,
     * while all defaults sets _matrixIsIdentity.
     */
    protected void updateLocalMatrix() {
        _matrixDirty = false;
        _matrixIsIdentity = false;
        boolean posChanged = !(_x == 0 && _y == 0);
        boolean sclChanged = !(_scaleX == 1 && _scaleY == 1);
        boolean roteChanged = _rotation != 0;

        // Clears the previous transform before rebuilding.
        _localMatrix.reset();
        if (posChanged) {
            if (sclChanged && roteChanged) {
                _localMatrix = Transform2dUtil.scale(_localMatrix, _scaleX, _scaleY);
                _localMatrix = Transform2dUtil.rotate(_localMatrix, radRote());
                _localMatrix = Transform2dUtil.translate(_localMatrix, _x, _y);
            } else if (sclChanged) {
                _localMatrix = Transform2dUtil.scale(_localMatrix, _scaleX, _scaleY);
                _localMatrix = Transform2dUtil.translate(_localMatrix, _x, _y);
            } else if (roteChanged) {
                _localMatrix = Transform2dUtil.rotate(_localMatrix, radRote());
                _localMatrix = Transform2dUtil.translate(_localMatrix, _x, _y);
            } else {
                _localMatrix = Transform2dUtil.translate(_localMatrix, _x, _y);
            }
        }
        else {
            if (roteChanged) {
                if (sclChanged) {
                    _localMatrix = Transform2dUtil.scale(_localMatrix, _scaleX, _scaleY);
                    _localMatrix = Transform2dUtil.rotate(_localMatrix, radRote());
                }
                else {
                    _localMatrix = Transform2dUtil.rotate(_localMatrix, radRote());
                }
            }
            else if (sclChanged) {
                _localMatrix = Transform2dUtil.scale(_localMatrix, _scaleX, _scaleY);
            }
            else {
                _matrixIsIdentity = true;
            }
        }
        // Applied last, and clears the identity flag even when every other value is at its
        // default.
        if (centerIsOffset) {
            _localMatrix = Transform2dUtil.translate(_localMatrix, -centerCoords.x, -centerCoords.y);
            _matrixIsIdentity = false;
        }
    }
    /**
     * The local matrix is rebuilt only when dirty; an identity local matrix shares the parent's
     * matrix instead of concatenating.
     */
    public void updateMatrix(Matrix parentMatrix) {
        if (_matrixDirty) {
            updateLocalMatrix();
        }
        _cocatenatedMatrix =  (!_matrixIsIdentity) ? Transform2dUtil.concatTo(_localMatrix, parentMatrix, _workMatrix) : parentMatrix;
    }
    public Matrix getConcatenatedMatrix() {
        return _cocatenatedMatrix;
    }
    public Matrix screenRenderTransform() {
        return _displayParams.displayMatrix;
    }
    /**
     * Like globalToLocal but takes raw coordinates and never refreshes, so it uses whatever matrix
     * the last update left.
     */
    public CGPoint translateScreenCoordsToLocalCoords(double vx, double vy) {
        return Transform2dUtil.CoordsApplyAffineTransform(vx, vy, Transform2dUtil.invertTemp(_cocatenatedMatrix));
    }
    /**
     * Treats this object as the top of the tree by using the identity as its parent matrix.
     */
    public void forceUpdateChildMatricesFromRoot() {
        forceUpdateMatrix(Transform2dUtil.getIdentity(), true);
    }
    public void forceUpdateMatrix(Matrix parentMatrix, boolean propagateToChildren) {
        updateMatrix(parentMatrix);
        // leaves the local matrix flagged dirty so it is rebuilt on the next update
        _matrixDirty = true;
    }
    /**
     * A null target means this object's own space. All four corners are mapped and boxed because a
     * rotated target space turns the rectangle into a parallelogram.
     */
    public Rectangle getBounds(DisplayObject targetSpace) {
        if (targetSpace == null) {
            targetSpace = this;
        }
        DisplayObject furthestAncestor = this;
        while (furthestAncestor.getParent() != null) {
            furthestAncestor = furthestAncestor.getParent();
        }
        furthestAncestor.forceUpdateChildMatricesFromRoot();
        generateGlobalBounds();
        CGPoint tl = Point2d.getTempPoint(_globalBounds.x, _globalBounds.y);
        CGPoint br = Point2d.getTempPoint(_globalBounds.x + _globalBounds.width, _globalBounds.y + _globalBounds.height);
        CGPoint tr = Point2d.getTempPoint(_globalBounds.x + _globalBounds.width, _globalBounds.y);
        CGPoint bl = Point2d.getTempPoint(_globalBounds.x, _globalBounds.y + _globalBounds.height);
        Rectangle retBnds = Rectangle.makeFresh();
        retBnds = Rectangle.integrateRectangleAndPoint(retBnds, targetSpace.globalToLocal(tl));
        retBnds = Rectangle.integrateRectangleAndPoint(retBnds, targetSpace.globalToLocal(br));
        retBnds = Rectangle.integrateRectangleAndPoint(retBnds, targetSpace.globalToLocal(tr));
        retBnds = Rectangle.integrateRectangleAndPoint(retBnds, targetSpace.globalToLocal(bl));
        return retBnds;
    }
    /**
     * Needs graphics to be non-null.
     */
    protected Rectangle getGlobalBoundsFromGraphics() {
        // graphics bounds mapped through the concatenated matrix, or an empty rectangle
        Rectangle graphicsBounds = graphics.getInternalBounds();
        return !graphicsBounds.isNull ?
            Rectangle.generateRectangleFromMatrixAndCorners(_cocatenatedMatrix, graphicsBounds.x, graphicsBounds.y,
                graphicsBounds.x + graphicsBounds.width, graphicsBounds.y + graphicsBounds.height) :
            Rectangle.makeFresh();
    }

    /**
     * The base version only clears the cached rectangle, so plain objects report empty global
     * bounds; getGlobalBounds returns that same instance, which the next call overwrites.
     */
    public void generateGlobalBounds() {
        Rectangle.clearRectangle(_globalBounds);
    }
    public Rectangle getGlobalBounds(){
        generateGlobalBounds();
        return _globalBounds;
    }

    /**
     * Keeps isTextureMask in step on both sides; passing null when no mask is set changes nothing,
     * so textureMaskID keeps its value.
     */
    public void setTextureMask(DisplayObject maskObj) {
        if (maskObj == null) {
            if (_textureMask != null) {
                _textureMask.isTextureMask = false;
                _textureMask = null;
                hasTextureMask = false;
                textureMaskID = -1;
            }
        }
        else {
            // Skipped when the same mask is reassigned, so it stays flagged.
            if (_textureMask != null && _textureMask != maskObj) {
                _textureMask.isTextureMask = false;
            }
            _textureMask = maskObj;
            hasTextureMask = true;
            textureMaskID = maskObj.ID;
            maskObj.isTextureMask = true;
        }
    }
    public DisplayObject getTextureMask() {
        return _textureMask;
    }
    public int getFinalBaseColor(DisplayParameters params) {
        return params.processFinalColor(__baseColor);
    }

    public DisplayParameters getDisplayParams() {
        return _displayParams;
    }
    public void setDisplayParams(DisplayParameters displayParams) {
        _displayParams = displayParams;
    }

    public int getNumChildren() { return 0; }
}
