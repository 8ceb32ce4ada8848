/*
 * Holds a vertex path drawn as a filled polygon, a stroked line with per-segment thickness and
 * color, or a bitmap fill taken from a texture atlas region. Callers reset it, choose a mode with
 * an init method, then build the path with moveTo and lineTo. Point storage is reused across
 * resets, with numPts marking how many points are live. Renderers read back the vertices, line
 * weights, tinted vertex colors and atlas source rectangle.
 */
package com.melneria.metamorphabet.DisplayObjects;

import com.melneria.metamorphabet.atlas.AtlasLibrary;
import com.melneria.metamorphabet.atlas.BitmapAtlasData;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;

public class Shapelet extends DisplayObject {

    /**
     * _vertexPts may still hold stale points from an earlier path, so readers of vertexPoints()
     * must stop at numVertexPoints().
     */
    int numPts;
    PointArray _vertexPts;
    FloatArray _vertexLineThickness;
    IntArray _vertexColors;
    public Matrix2d sampleMatrix;

    IntArray _bitmapDrawSeq;
    public boolean isLine;
    public boolean isFill;
    int _atlasX, _atlasY, _atlasW, _atlasH;
    double _nibThickness;
    int _nibColor;

    public boolean hasVertexColors;

    public CGPoint customFocalCoords;
    public boolean drawToCenter;
    public boolean drawToCustomFocalPoint;

    public int focalIndex;
    public int firstRenderVertex;

    public boolean isSampleFill;

    public boolean doCaps;
    public boolean doJoints;

    public Shapelet() {
        // subclasses run their own initialization
        if (getClass() == Shapelet.class) {
            initializeShapelet();
        }
    }
    protected void initializeShapelet() {
        super.initializeDisplayObject();
        // The isGraphicsPath guard ensures the arrays are created once, even if initialization
        // runs again.
        if (!isGraphicsPath) {
            isGraphicsPath = true;
            _vertexPts = new PointArray();
            _vertexLineThickness = new FloatArray();
            _vertexColors = new IntArray();
            _bitmapDrawSeq = new IntArray();
            numPts = 0;
            reset();
        }
    }

    public Shapelet makeStandaloneShapelet() {
        return (new Shapelet()).initStandalone();
    }
    public Shapelet initStandalone() {
        _displayParams = new DisplayParameters();
        return this;
    }

	/**
	 * Each per-mode array is cleared only when that mode was active, and point storage is kept;
	 * setting numPts to 0 restarts the path over the old points.
	 */
	public void reset() {
        firstRenderVertex = 0;
        focalIndex = Integer.MAX_VALUE;
        drawToCenter = false;
				drawToCustomFocalPoint = false;
        if (isLine) {
            _vertexLineThickness.clear();
            isLine = false;
            doCaps = true;
            doJoints = false;
        }
        if (hasVertexColors) {
            _vertexColors.clear();
            hasVertexColors = false;
        }
        if (isBitmapFill) {
            _bitmapDrawSeq.clear();
            isBitmapFill = false;
            isSampleFill = false;
        }
        isFill = false;
        hasTextureMask = false;
        isTextureMask = false;
        numPts = 0;
	}
	 /**
	  * Only the fill and bitmap modes make hitTestPoint respond.
	  */
	 public Shapelet initWithFillColor(int colr, double alph) {
        isFill = true;
        __baseColor = colr;
        alpha = alph;
        return this;
	 }
   public Shapelet initForLine(int colr, double alph, boolean capsBoo, boolean jointsBoo) {
        isLine = true;
        // hasVertexColors is set because each lineTo in line mode pushes the nib color.
        hasVertexColors = true;
        alpha = alph;
        doCaps = capsBoo;
        doJoints = jointsBoo;
        return this;
	 }
	 public Shapelet initWithBitmap(String imgName, int colr, double alph, int drawIndex0, int drawIndex1, int drawIndex2, int drawIndex3) {
        __baseColor = colr;
        isBitmapFill = true;
				BitmapAtlasData atlasData = AtlasLibrary.getBitmapDataForName(imgName);
				_atlasX = atlasData.x;
				_atlasY = atlasData.y;
				_atlasW = atlasData.w;
				_atlasH = atlasData.h;
        centerIsOffset = true;
        centerCoords = atlasData.center;
				imageName = imgName;
				fileName = atlasData.fileName;
        alpha = alph;

        // The four draw indices occupy slots 0 to 3 of the draw sequence, which reset clears.
        _bitmapDrawSeq.set(0, drawIndex0);
        _bitmapDrawSeq.set(1, drawIndex1);
        _bitmapDrawSeq.set(2, drawIndex2);
        _bitmapDrawSeq.set(3, drawIndex3);

        return this;
	 }
	
    /**
     * Unlike initWithBitmap, this leaves alpha and the draw sequence as they are and stores the
     * sampling matrix instead.
     */
    public Shapelet initWithBitmapSample(String imgName, int colr,  Matrix2d matrix) {
        __baseColor = colr;
        isBitmapFill = true;
        isSampleFill = true;
        sampleMatrix = matrix;
				BitmapAtlasData atlasData = AtlasLibrary.getBitmapDataForName(imgName);
				_atlasX = atlasData.x;
				_atlasY = atlasData.y;
				_atlasW = atlasData.w;
				_atlasH = atlasData.h;
				
				centerIsOffset = true;
				centerCoords = atlasData.center;
				imageName = imgName;
				fileName = atlasData.fileName;
				
        return this;
    }
    public CGPoint getSourceCoords() {
        return Point2d.getTempPoint(_atlasX, _atlasY);
    }
    public int getSourceWidth() {
        return _atlasW;
    }
    public int getSourceHeight() {
        return _atlasH;
    }
    //drawing methods
    public void moveTo(double ix, double iy) {
        // reuse stored points before growing the array
        if (_vertexPts.length > numPts) {
            _vertexPts.setVals(numPts, ix, iy);
        } else {
            _vertexPts.pushVals(ix, iy);
        }
        numPts++;
    }
    public void lineTo(double ix, double iy) {

        // Line mode records the current nib thickness and color once per lineTo, not per point, so
        // a moveTo followed by two lineTo calls gives 3 points but only 2 weights and 2 colors.
        if (isLine) {
            _vertexLineThickness.push(_nibThickness);
            _vertexColors.push(_nibColor);
        }
        if (_vertexPts.length > numPts) {
            _vertexPts.setVals(numPts, ix, iy);
        } else {
            _vertexPts.pushVals(ix, iy);
        }

        numPts++;
    }
    public void traceOutVertexPoints() {
    }
    @Override
    public boolean hitTestPoint(double testX, double testY) {
        // Only the first numPts points form the polygon, and line-only shapes never report a hit.
        return ( (isFill || isBitmapFill) ? Globals.pnpolyPrimArray(numPts, _vertexPts.getContents(), testX, testY) : false );
    }
    public void setVertexColor(int indx, int colr) {
        hasVertexColors = true;
        _vertexColors.set(indx, colr);
    }
    /**
     * One buffer is shared by all shapelets, so each call overwrites the previous tinted result,
     * and a tinted color list must fit its 999 slots.
     */
    static int[] _tempReturnColors = new int[999];
    public int[] getFinalVertexColors(DisplayParameters params) {
        return params.processFinalColors(_vertexColors.getContents(), _vertexColors.length, _tempReturnColors);
    }

    Shapelet getVertexMaskFill() {
        return this;
    }
    public CGPoint getCurrPos() {
        // Requires at least one point, because with numPts at 0 this reads index -1.
        return _vertexPts.get(numPts - 1);
    }
    public void setCurrVertexColor(int colr) {
        hasVertexColors = true;
        // Writes the slot for the last point, which in line mode is offset from the per-lineTo
        // color entries.
        _vertexColors.set(numPts - 1, colr);
    }
    public void setNibColor(int colr) {
        _nibColor = colr;
    }
    public void setNibThickness(double thickness) {
        _nibThickness = thickness;
    }
    public int numVertexPoints() {
        return numPts;
    }
    public CGPoint[] vertexPoints() {
        return _vertexPts.getContents();
    }
    public double nibThickness() {
        return _nibThickness;
    }
    public int[] bitmapDrawSequence() {
        return _bitmapDrawSeq.getContents();
    }
    public double[] lineWeights() {
        return _vertexLineThickness.getContents();
    }
    public int nibColor() {
        return _nibColor;
    }
}
