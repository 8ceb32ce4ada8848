/*
 * Holds a 2D placement and moves it between DisplayObject settings, other placements and a shared
 * frame space. The placement is a position, an unscaled size, a scale, a rotation in radians, plus
 * label, type and depth. makeFromObject reads a clip, orientClip writes one back, and blend or
 * blendObjects interpolate between two placements. The frame-space conversions read the static
 * _frameSpace, so setStageSpace must be called before any of them. toPoint and the conversions use
 * pooled Point2d temp points, which stay valid only until Point2d.clearTempStack lets later calls
 * reuse their slots.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;

@SuppressWarnings("unused")
public class ObjPosData {
    public double x;
    public double y;
    public double width;
    public double height;
    public double scaleX;
    public double scaleY;
    public double rote;
    public String label;
    public String type;
    public double depth;
    private static DisplayObject _frameSpace;	//local to the class - set to an instance of DisplayObject (or subclass) to enable frame space functions
    /**
     * Overloads fill omitted arguments with position and size 0, scale 1 and rotation 0.
     */
    public ObjPosData(){this(0, 0, 0, 0, 1, 1, 0);}
    public ObjPosData(double ix){this(ix, 0, 0, 0, 1, 1, 0);}
    public ObjPosData(double ix, double iy){this(ix, iy, 0, 0, 1, 1, 0);}
    public ObjPosData(double ix, double iy, double iW){this(ix, iy, iW, 0, 1, 1, 0);}
    public ObjPosData(double ix, double iy, double iW, double iH){this(ix, iy, iW, iH, 1, 1, 0);}
    public ObjPosData(double ix, double iy, double iW, double iH, double iSclX){this(ix, iy, iW, iH, iSclX, 1, 0);}
    public ObjPosData(double ix, double iy, double iW, double iH, double iSclX, double iSclY){this(ix, iy, iW, iH, iSclX, iSclY, 0);}
    /**
     * Fields are set only when the runtime class is exactly ObjPosData. A subclass must call an
     * initializeObjPosData overload itself, or the given values are ignored and every numeric
     * field, scaleX and scaleY included, stays 0.
     */
    public ObjPosData(double ix, double iy, double iW, double iH, double iSclX, double iSclY, double iRote) {
        if (getClass() == ObjPosData.class) {
            initializeObjPosData(ix, iy, iW, iH, iSclX, iSclY, iRote);
        }
    }
    protected void initializeObjPosData(){
        initializeObjPosData(0, 0, 0, 0, 1, 1, 0);
    }
    protected void initializeObjPosData(double ix){
        initializeObjPosData(ix, 0, 0, 0, 1, 1, 0);
    }
    protected void initializeObjPosData(double ix, double iy){
        initializeObjPosData(ix, iy, 0, 0, 1, 1, 0);
    }
    protected void initializeObjPosData(double ix, double iy, double iW){
        initializeObjPosData(ix, iy, iW, 0, 1, 1, 0);
    }
    protected void initializeObjPosData(double ix, double iy, double iW, double iH){
        initializeObjPosData(ix, iy, iW, iH, 1, 1, 0);
    }
    protected void initializeObjPosData(double ix, double iy, double iW, double iH, double iSclX){
        initializeObjPosData(ix, iy, iW, iH, iSclX, 1, 0);
    }
    protected void initializeObjPosData(double ix, double iy, double iW, double iH, double iSclX, double iSclY){
        initializeObjPosData(ix, iy, iW, iH, iSclX, iSclY, 0);
    }
    /**
     * Only the seven geometric fields are set here; label, type and depth keep their current
     * values.
     */
    protected void initializeObjPosData(double ix, double iy, double iW, double iH, double iSclX, double iSclY, double iRote){
        x = ix;
        y = iy;
        width = iW;
        height = iH;
        scaleX = iSclX;
        scaleY = iSclY;
        rote = iRote;
    }
    /**
     * Every instance shares this object, and all frame-space conversions map into or out of its
     * coordinate space.
     */
    public static void setStageSpace(DisplayObject dispObj) { _frameSpace = dispObj; }
    //static constructors
    public static ObjPosData makeWithScale(double ix, double iy, double scl){return makeWithScale(ix, iy, scl, 0);}
    /**
     * One scale is used for both axes, and width and height stay 0, so getActualWidth and
     * getActualHeight return 0 for the result.
     */
    public static ObjPosData makeWithScale(double ix, double iy, double scl, double rote){return new ObjPosData(ix, iy, 0, 0, scl, scl, rote);}
    public static ObjPosData makeFromObject(DisplayObject obj){
        // Rotation is set to 0 while size and position are read, then restored. Size is divided by
        // scale to store it unscaled: width 200 at scaleX 2 becomes 100. Degrees become radians,
        // so 90 becomes about 1.5708.
        double rot = obj.getRotation();
        obj.setRotation(0);
        ObjPosData rtnObj = new ObjPosData(obj.getX(), obj.getY(), obj.getWidth()/obj.getScaleX(), obj.getHeight()/obj.getScaleY(), obj.getScaleX(), obj.getScaleY(), rot / 180 * Math.PI);
        obj.setRotation(rot);
        return rtnObj;
    }
    /**
     * Copies every field, including label, type and depth, whereas blend changes only the
     * geometry.
     */
    public void match(ObjPosData objData){
        x = objData.x;
        y = objData.y;
        width = objData.width;
        height = objData.height;
        scaleX = objData.scaleX;
        scaleY = objData.scaleY;
        rote = objData.rote;
        label = objData.label;
        type = objData.type;
        depth = objData.depth;
    }
    /**
     * Returns a new instance with equal values; the label and type strings are shared references.
     */
    public ObjPosData cloneThis(){
        ObjPosData rtnObj = new ObjPosData(x, y, width, height, scaleX, scaleY, rote);
        rtnObj.label = label;
        rtnObj.type = type;
        rtnObj.depth = depth;
        return rtnObj;
    }
    /**
     * Scaled size: width 50 at scaleX 2 gives 100.
     */
    public double getActualWidth(){ return width * scaleX; }
    public double getActualHeight(){ return height * scaleY; }
    /**
     * Width and height are not applied. Rotation goes from radians back to degrees, so π/2 becomes
     * 90.
     */
    public void orientClip(DisplayObject mc){
        mc.setX(x);
        mc.setY(y);
        mc.setScaleX(scaleX);
        mc.setScaleY(scaleY);
        mc.setRotation(rote / Math.PI * 180);
    }
    /**
     * blendFrac 0 gives srcObj and 1 gives destObj; at 0.25, x from 10 to 30 gives 15. Rotation
     * instead adds blendFrac times ShortCuts.getAngleDiff(dest, src) to the source angle. Label,
     * type and depth are left unchanged.
     */
    public void blend(ObjPosData srcObj, ObjPosData destObj, double blendFrac){
        x = srcObj.x * (1 - blendFrac) + destObj.x * blendFrac;
        y = srcObj.y * (1 - blendFrac) + destObj.y * blendFrac;
        scaleX = srcObj.scaleX * (1 - blendFrac) + destObj.scaleX * blendFrac;
        scaleY = srcObj.scaleY * (1 - blendFrac) + destObj.scaleY * blendFrac;
        width = srcObj.width * (1 - blendFrac) + destObj.width * blendFrac;
        height = srcObj.height * (1 - blendFrac) + destObj.height * blendFrac;
        rote = srcObj.rote + ShortCuts.getAngleDiff(destObj.rote, srcObj.rote) * blendFrac;
    }
    /**
     * Takes srcSpace's display matrix, post-concatenates the inverse of the frame-space matrix,
     * inverts the product, and maps this position through it. A second point one unit along x is
     * mapped as well, and the angle between the two mapped points is added to rote. Scale is
     * multiplied by the matrix scale factors, while width and height are copied unchanged. The
     * results are written into destObj and it is returned; its label, type and depth are not
     * touched.
     */
    public ObjPosData frameSpaceToLocal(DisplayObject srcSpace, ObjPosData destObj){
        Matrix matrix = srcSpace.getDisplayParams().displayMatrix;
        Matrix frameSpaceMatrix = _frameSpace.getDisplayParams().displayMatrix;
        frameSpaceMatrix = Transform2dUtil.invertTemp(frameSpaceMatrix);
        matrix.postConcat(frameSpaceMatrix);
        matrix = Transform2dUtil.invertTemp(matrix);
        CGPoint localPt = Transform2dUtil.PointApplyAffineTransform(Point2d.getTempPoint(x, y), matrix);
        CGPoint localPtB = Transform2dUtil.PointApplyAffineTransform(Point2d.getTempPoint(x + 1, y), matrix);
        destObj.x = localPt.x;
        destObj.y = localPt.y;
        destObj.scaleX = scaleX * Transform2dUtil.getMatrixScaleX(matrix);
        destObj.scaleY = scaleY * Transform2dUtil.getMatrixScaleY(matrix);
        destObj.width = width;
        destObj.height = height;
        destObj.rote = rote + Math.atan2(localPtB.y - localPt.y, localPtB.x - localPt.x);
        return destObj;
    }
    /**
     * Same steps as frameSpaceToLocal without the final inversion. It returns a new ObjPosData
     * rather than filling one, so the result has a null label and type and a depth of 0.
     */
    public ObjPosData localToFrameSpace(DisplayObject srcSpace) {
        Matrix matrix = srcSpace.getDisplayParams().displayMatrix;
        Matrix frameSpaceMatrix = _frameSpace.getDisplayParams().displayMatrix;
        frameSpaceMatrix = Transform2dUtil.invertTemp(frameSpaceMatrix);
        matrix.postConcat(frameSpaceMatrix);
        CGPoint localPt = Transform2dUtil.PointApplyAffineTransform(Point2d.getTempPoint(x, y), matrix);
        CGPoint localPtB = Transform2dUtil.PointApplyAffineTransform(Point2d.getTempPoint(x + 1, y), matrix);
        ObjPosData rtnObj = new ObjPosData();
        rtnObj.x = localPt.x;
        rtnObj.y = localPt.y;
        rtnObj.scaleX = scaleX * Transform2dUtil.getMatrixScaleX(matrix);
        rtnObj.scaleY = scaleY * Transform2dUtil.getMatrixScaleY(matrix);
        rtnObj.width = width;
        rtnObj.height = height;
        rtnObj.rote = rote + Math.atan2(localPtB.y - localPt.y, localPtB.x - localPt.x);
        return rtnObj;
    }
    public void traceOut(){
    }
    //static methods
    public static void blendObjects(ObjPosData objA, ObjPosData objB, ObjPosData destObj, double blendFrac){
        destObj.x = objA.x * (1 - blendFrac) + objB.x * blendFrac;
        destObj.y = objA.y * (1 - blendFrac) + objB.y * blendFrac;
        destObj.scaleX = objA.scaleX * (1 - blendFrac) + objB.scaleX * blendFrac;
        destObj.scaleY = objA.scaleY * (1 - blendFrac) + objB.scaleY * blendFrac;
        destObj.width = objA.width * (1 - blendFrac) + objB.width * blendFrac;
        destObj.height = objA.height * (1 - blendFrac) + objB.height * blendFrac;
        destObj.rote = objA.rote + ShortCuts.getAngleDiff(objB.rote, objA.rote) * blendFrac;
    }
    //geometry fns
    public void scale(double scl){
        x *= scl;
        y *= scl;
        scaleX *= scl;
        scaleY *= scl;
    }
    public void scaleXDir(double scl){
        x *= scl;
        scaleX *= scl;
    }
    public void scaleYDir(double scl){
        y *= scl;
        scaleY *= scl;
    }
    /**
     * The result is a pooled temp point, so copy it if it must outlive the next
     * Point2d.clearTempStack.
     */
    public CGPoint toPoint(){
        return Point2d.getTempPoint(x, y);
    }
    //statics / simple geometry / globals
    public static CGPoint localToFrameSpace(DisplayObject localSpace, CGPoint coords){
        return _frameSpace.globalToLocal(localSpace.localToGlobal(coords));
    }
    public double getDepth(){return depth;}
}
