/*
 * Turns polygons, quads, strokes and dots into vertices for VertexBin, first mapping each point
 * through an Android Matrix into screen coordinates. Shared static scratch arrays hold the
 * transformed points, so a result returned by one helper is valid only until the next call that
 * writes the same array. initWithTextWidthFactor must run before any render method, since it
 * stores the texture scale factors tWr and tHr, builds the unit-circle dot outline and allocates
 * the point buffers. Each render method brackets its output between VertexBin.beginTriangleStrip
 * and endTriangleStrip, either zig-zagging across the outline or fanning out from one hub vertex.
 */
package com.melneria.metamorphabet.render;

import android.graphics.Matrix;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Transform2dUtil;

public class PolygonProcessor {

    /**
     * Texture scale factors set once by initWithTextWidthFactor; mapVertexPointsToTexture and
     * renderFlexibleQuad multiply texture-space x and y by them.
     */
    static float tWr;
    static float tHr;

    /**
     * Corners of the full (0,0) to (tWr,tHr) texture rectangle, filled during init.
     */
    static CGPoint[] fillQuad = new CGPoint[4];

    /**
     * Outline resolution for dots: dotCoords holds a unit circle in 16 steps, and dotWorkCoords
     * receives that circle scaled and moved for each dot drawn.
     */
    static int NUM_DOT_POINTS = 16;
    static CGPoint[] dotCoords = new CGPoint[NUM_DOT_POINTS];
    static CGPoint[] dotWorkCoords = new CGPoint[NUM_DOT_POINTS];

    static boolean isInited = false;

    /**
     * Flat x,y buffers for Matrix.mapPoints; 999 floats fit at most 499 points, which bounds
     * numVertexPts for every method that uses convertPointsToCoords.
     */
    static float[] scratchValsInput = new float[999];
    static float[] scratchValsOutput = new float[999];

    /**
     * Reused on each renderFlexibleQuad call: the four texture corners, and the same corners in
     * the order the quad's vertices need them.
     */
    static CGPoint[] quadPoints = new CGPoint[4];
    static CGPoint[] reorderedQuadPoints = new CGPoint[4];

    /**
     * Writes the transformed points into the shared tempPtConverts array and returns that array,
     * so the caller must use it before the next convertPoints call; numPts may not exceed its 1999
     * slots.
     */
    static CGPoint[] convertPoints(CGPoint[] p, Matrix matrix, int numPts) {
        Transform2dUtil.PointApplyAffineTransformToPoints(p, matrix, tempPtConverts, numPts);
        return tempPtConverts;
    }

    /**
     * Packs the first numPts points as x0,y0,x1,y1,... and maps them in one mapPoints call; the
     * output array is shared, and only its first 2*numPts entries belong to this call.
     */
    static float[] convertPointsToCoords(CGPoint[] p, Matrix matrx, int numPts) {
        int n;
        for(n=0;n<numPts;n++) {
            scratchValsInput[n*2] = (float) p[n].x;
            scratchValsInput[n*2+1] = (float) p[n].y;

        }
        matrx.mapPoints(scratchValsOutput, 0, scratchValsInput, 0, numPts);
        return scratchValsOutput;
    }

    static CGPoint convertPoint(CGPoint pt, Matrix matrix) {
        return Transform2dUtil.PointApplyAffineTransform(pt, matrix);
    }

    /**
     * Shared output buffers of 1999 reusable points each, allocated once by
     * initWithTextWidthFactor; they are null before that call.
     */
    static boolean tempPtsSet;
    static CGPoint[] tempPtConverts;
    static CGPoint[] tempTextConverts;
    /**
     * Each point goes through matrix (the inverse sample matrix in renderPolygonSampledBitmap), is
     * shifted by texX,texY and is scaled by tWr,tHr. For example, a point mapped to (10,20) with
     * offset (30,0) and tWr=tHr=0.001 becomes (0.04,0.02). Results overwrite tempTextConverts.
     */
    static CGPoint[] mapVertexPointsToTexture(CGPoint[] p, Matrix matrix, double texX, double texY, int numPts) {
        CGPoint revPt;
        int n;
        for(n=0;n<numPts;n++) {
            revPt = tempTextConverts[n];
            Transform2dUtil.PointApplyAffineTransformToPoint(p[n], matrix, revPt);
            revPt.x = (revPt.x + texX ) * tWr;
            revPt.y = (revPt.y + texY ) * tHr;
        }
        return tempTextConverts;
    }

    /**
     * Fills pts with the rectangle's corners in the order (x,y), (x+w,y), (x+w,y+h), (x,y+h); the
     * reordering in renderFlexibleQuad depends on this order.
     */
    static void defineQuadPoints(CGPoint[] pts, double x, double y, double w, double h) {
        pts[0] = Point2d.getTempPoint(x,y);
        pts[1] = Point2d.getTempPoint(x+w,y);
        pts[2] = Point2d.getTempPoint(x+w,y+h);
        pts[3] = Point2d.getTempPoint(x,y+h);
    }

    /**
     * Places NUM_DOT_POINTS points evenly on the unit circle starting at angle 0, so with 16
     * points n=4 gives angle π/2 and the point (0,1), up to rounding.
     */
    static void defineDotCoords() {
        int n;
        double ang;
        for(n=0;n<NUM_DOT_POINTS;n++) {
            ang = (double)n/NUM_DOT_POINTS * Math.PI * 2;
            dotCoords[n] = CGPoint.make(Math.cos(ang), Math.sin(ang));
            dotWorkCoords[n] = new CGPoint();
        }
    }

    /**
     * Rejects a triangle when any two of its three points lie within 0.1 of each other on both x
     * and y, such as (0,0) and (0.05,0.09); points 0.1 or more apart on either axis pass.
     */
    static boolean isValidTriangle(CGPoint[] pts) {
        return !(Math.abs(pts[0].x - pts[1].x) < 0.1 && Math.abs(pts[0].y - pts[1].y) < 0.1
            || Math.abs(pts[1].x - pts[2].x) < 0.1 && Math.abs(pts[1].y - pts[2].y) < 0.1
            || Math.abs(pts[0].x - pts[2].x) < 0.1 && Math.abs(pts[0].y - pts[2].y) < 0.1);
    }

    /**
     * Only the first call has any effect, so later calls leave tWr and tHr at their first values.
     * It must run before the render methods, because it creates the dot outline and the shared
     * point buffers.
     */
    public static void initWithTextWidthFactor(float texWFactor, float texHFactor) {
        if(!isInited) {
            isInited = true;
            tWr = texWFactor;
            tHr = texHFactor;
            defineQuadPoints(fillQuad, 0, 0, tWr, tHr);
            defineDotCoords();

            if(!tempPtsSet) {
                tempPtsSet = true;
                int l = 1999;
                tempPtConverts = new CGPoint[l];
                tempTextConverts = new CGPoint[l];
                for(int n=0;n<l;n++) {
                    tempPtConverts[n] = new CGPoint();
                    tempTextConverts[n] = new CGPoint();
                }
            }
        }
    }

    public static void renderFlexibleQuad(Matrix matrix, CGPoint[] vertexPts, CGPoint offsetPoint, double srcW, double srcH, int[] bitmapDrawSeq, int color, double alph) {
        // Builds the source rectangle in texture space from units that tWr and tHr scale; offset
        // (2,0) and size (1,1) with tWr=tHr=0.25 give corners from (0.5,0) to (0.75,0.25).
        defineQuadPoints(quadPoints, tWr * offsetPoint.x, tHr * offsetPoint.y, tWr * srcW, tHr * srcH);

        // Only the first four vertex points are read, so vertexPts needs at least four entries.
        float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, 4);
        int n;
        // bitmapDrawSeq picks which texture corner each vertex gets, shifted by two corners: entry
        // 0 selects corner 2, the diagonally opposite one, so the sequence {0,1,2,3} yields
        // corners 2,3,0,1, the rectangle turned half a turn.
        for(n=0;n<4;n++) {
            reorderedQuadPoints[n] = quadPoints[(bitmapDrawSeq[n] + 2) % 4];
        }
        VertexBin.addQuadVertexCoords(tvertexCoords, reorderedQuadPoints, color, alph);
    }

    public static void renderPolygonSampledBitmap(Matrix matrix, Matrix2d sampleMatrix, int numVertexPts, CGPoint[] vertexPts, CGPoint atlasCoords, int color, double alph) {
        // Texture coordinates come from running the untransformed vertices through the inverse of
        // sampleMatrix, so the bitmap follows that sample transform rather than the screen matrix.
        Matrix revMatrix = Transform2dUtil.invertTemp(sampleMatrix.getInternalMatrix());

        double x = atlasCoords.x;
        double y = atlasCoords.y;

        // Screen positions land in tempPtConverts and texture coordinates in tempTextConverts;
        // because these are separate buffers, the second call does not overwrite the first.
        CGPoint[] tvertexPts = convertPoints(vertexPts, matrix, numVertexPts);

        CGPoint[] tTextureCoords = mapVertexPointsToTexture(vertexPts, revMatrix, x, y, numVertexPts);
        VertexBin.beginTriangleStrip();
        int n, a, b;
        // A triangle goes in as one unit. Larger polygons are emitted in the zig-zag order 0, N-1,
        // 1, N-2, ..., so each new vertex forms a triangle with the two before it, which covers a
        // convex polygon.
        if(numVertexPts == 3) {
            VertexBin.addSingleTextureTriangleToStrip(tvertexPts, tTextureCoords, color, 0, 1, 2, alph);
        } else {
            VertexBin.addTextureTriangleBaseToStrip(tvertexPts, tTextureCoords, color, 0, numVertexPts-1, alph);
            // Each loop pass adds one vertex from each side. For N=6 the order is 0,5,1,4,2,3; for
            // N=5 it is 0,4,1,3, and the odd middle vertex 2 is added below.
            int ll = (numVertexPts - 2) / 2;
            for(n=0;n<ll;n++) {
                a = n+1;
                b = numVertexPts - n - 2;
                VertexBin.addTextureTriangleVertexToStrip(tvertexPts, tTextureCoords, color, a, alph);
                VertexBin.addTextureTriangleVertexToStrip(tvertexPts, tTextureCoords, color, b, alph);
            }
            if (numVertexPts % 2 == 1) {
                n = (int) Math.floor((numVertexPts)/2);
                VertexBin.addTextureTriangleVertexToStrip(tvertexPts, tTextureCoords, color, n, alph);
            }
        }
        VertexBin.endTriangleStrip();
    }

    public static void renderSolidPolygon(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, int color, double alph) {
        // Zero vertices draw nothing. Otherwise the strip order matches
        // renderPolygonSampledBitmap, using flattened coordinates instead of point objects.
        if(numVertexPts != 0) { //avoid crashes...

            float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, numVertexPts);

            VertexBin.beginTriangleStrip();

            int n, a, b;
            if (numVertexPts == 3) {
                VertexBin.addSingleSolidTriangleToStripCoords(tvertexCoords, color, 0, 1, 2, alph);
            } else {
                VertexBin.addSolidTriangleBaseToStripCoords(tvertexCoords, color, 0, numVertexPts - 1, alph);
                int ll = (numVertexPts - 2) / 2;
                for (n = 0; n < ll; n++) {
                    a = n + 1;
                    b = numVertexPts - n - 2;
                    VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, a, alph);
                    VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, b, alph);
                }
                if (numVertexPts % 2 == 1) {
                    n = (int) Math.floor((numVertexPts) / 2);
                    VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, n, alph);
                }
            }
            VertexBin.endTriangleStrip();
        }
    }

    /**
     * Uses the same zig-zag as renderSolidPolygon, but every index is rotated by initVertexIndx
     * modulo N so the strip starts at that vertex; for N=5 and initVertexIndx=2 the order is
     * 2,1,3,0,4. A triangle ignores the start index.
     */
    public static void renderSolidPolygonWithFirstRenderIndex(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, int color, double alph, int initVertexIndx) {
        float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, numVertexPts);

        VertexBin.beginTriangleStrip();

        int n, a ,b;
        if(numVertexPts == 3) {
            VertexBin.addSingleSolidTriangleToStripCoords(tvertexCoords, color, 0, 1, 2, alph);
        } else {
            VertexBin.addSolidTriangleBaseToStripCoords(tvertexCoords, color, initVertexIndx, (numVertexPts-1+initVertexIndx)%numVertexPts, alph);
            int ll = (numVertexPts-2)/2;
            for(n=0;n<ll;n++) {
                a = (n + 1 + initVertexIndx) % numVertexPts;
                b = (numVertexPts - n - 2 + initVertexIndx) % numVertexPts;
                VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, a, alph);
                VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, b, alph);
            }
            if(numVertexPts%2 == 1) {
                int i = (int) Math.floor(numVertexPts / 2);
                a = (i + initVertexIndx)%numVertexPts;
                VertexBin.addSolidTriangleVertexToStripCoords(tvertexCoords, color, a, alph);
            }
        }
        VertexBin.endTriangleStrip();
    }

    public static void renderSolidPolygonToCenter(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, int color, double alph) {
        float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, numVertexPts);

        double ptX;
        double ptY;

        // The fan hub is the plain average of the transformed vertices, not an area centroid; for
        // example (0,0), (4,0), (4,4), (0,4) gives (2,2).
        CGPoint cPt = Point2d.getTempPoint(0,0);
        int n;
        for(n = 0;n < numVertexPts;n++) {
            cPt.x += tvertexCoords[n*2];
            cPt.y += tvertexCoords[n*2+1];
        }
        cPt.x /= numVertexPts;
        cPt.y /= numVertexPts;

        VertexBin.beginTriangleStrip();

        // vertexCount is read before the hub vertex is added, so centerIndx is where that vertex
        // lands and rim vertex n is expected at centerIndx+1+n.
        int centerIndx = VertexBin.vertexCount;
        VertexBin.addDefaultFillVertex(cPt.x, cPt.y, color, alph);
        for(n=0;n<numVertexPts;n++) {
            ptX = tvertexCoords[n*2];
            ptY = tvertexCoords[n*2+1];
            // The hub index is repeated before every rim vertex after the first. After each rim
            // vertex the index of the next rim vertex is pushed, wrapping to the first at the end;
            // with N=4 those indices are centerIndx+2, +3, +4 and +1.
            if(n != 0) {
                VertexBin.addIndex(centerIndx);
            }
            VertexBin.addDefaultFillVertex(ptX, ptY, color, alph);
            VertexBin.addIndex(centerIndx + 1 + (n+1)%numVertexPts);
        }
        VertexBin.endTriangleStrip();

    }

    /**
     * Fans the same way as renderSolidPolygonToCenter, but the hub is a caller-given point in
     * local coordinates, mapped through the same matrix as the outline.
     */
    public static void renderSolidPolygonToCustomFocalCoords(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, CGPoint focalCoordsLocal, int color, double alph) {
        float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, numVertexPts);

        VertexBin.beginTriangleStrip();

        double ptX;
        double ptY;

        int centerIndx = VertexBin.vertexCount;
        CGPoint focalCoords = convertPoint(focalCoordsLocal, matrix);
        VertexBin.addDefaultFillVertex(focalCoords.x, focalCoords.y, color, alph);

        int n;
        for(n=0;n<numVertexPts;n++) {
            ptX = tvertexCoords[n*2];
            ptY = tvertexCoords[n*2+1];
            if(n != 0) {
                VertexBin.addIndex(centerIndx);
            }
            VertexBin.addDefaultFillVertex(ptX, ptY, color, alph);
            VertexBin.addIndex(centerIndx + 1 + (n+1)%numVertexPts);
        }
        VertexBin.endTriangleStrip();
    }

    public static void renderSolidPolygonToFocalIndex(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, int color, double alph, int focalIndex) {

        VertexBin.beginTriangleStrip();
        // A negative focalIndex counts from the end, so -1 picks vertex N-1.
        if(focalIndex < 0) {
            focalIndex += numVertexPts;
        }
        float ptX;
        float ptY;

        float[] tvertexCoords = convertPointsToCoords(vertexPts, matrix, numVertexPts);

        int centerIndex = VertexBin.vertexCount;
        ptX = tvertexCoords[focalIndex*2];
        ptY = tvertexCoords[focalIndex*2+1];
        VertexBin.addDefaultFillVertex(ptX, ptY, color, alph);
        int n;
        // Only vertices 0 through N-2 are added after the focal vertex, with the focal index
        // repeated before each one after the first.
        for(n=0;n<numVertexPts-1;n++) {
            ptX = tvertexCoords[n*2];
            ptY = tvertexCoords[n*2+1];
            if(n > 0) {
                VertexBin.addIndex(centerIndex);
            }
            VertexBin.addDefaultFillVertex(ptX, ptY, color, alph);
            if(n > numVertexPts - 1) {
                VertexBin.addIndex(n+2 + centerIndex);
            }
        }
        VertexBin.endTriangleStrip();
    }

    /**
     * Uses the same zig-zag order as renderSolidPolygon, but each vertex is added with its own
     * entry in colors, so colors needs one entry per vertex.
     */
    public static void renderGradientPolygon(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, int[] colors, double alph) {
        CGPoint[] tvertexPts = convertPoints(vertexPts, matrix, numVertexPts);
        VertexBin.beginTriangleStrip();

        int n;
        int ll;
        int a;
        int b;
        if(numVertexPts == 3) {
            VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[0], 0, alph);
            VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[1], 1, alph);
            VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[2], 2, alph);
        } else {
            VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[0], 0, alph);
            VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[numVertexPts-1], numVertexPts-1, alph);
            ll = (numVertexPts-2)/2;
            for( n=0; n < ll; n++) {
                a = n+1;
                b = numVertexPts - n - 2;
                VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[a], a, alph);
                VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[b], b, alph);
            }
            if(numVertexPts%2 == 1) {
                n = (int) Math.floor((numVertexPts)/2);
                VertexBin.addSolidTriangleVertexToStrip(tvertexPts, colors[n], n, alph);
            }
        }
        VertexBin.endTriangleStrip();
    }

    /**
     * Strokes the path as one four-vertex quad per segment, using the thickness and colour of each
     * segment's start point; fewer than two points draw nothing.
     */
    public static void renderLinePolygon(Matrix matrix, CGPoint[] vertexPts, int numVertexPts, double[] thicknesses, double thicknessScalar, int[] vertexColors, double alph, boolean doCaps, boolean doJoints) {

        double rad;
        double thickness;
        double dx;
        double dy;
        double ang;

        double cosAng;
        double sinAng;

        int colr;
        boolean isLoop = false;

        if(numVertexPts > 1) {

            CGPoint[] tvertexPts = convertPoints(vertexPts, matrix, numVertexPts);

            // If the first and last untransformed points match exactly, the path is a closed loop:
            // end caps are dropped, and the strip is closed back onto the first segment's start
            // vertices below.
            if(doCaps && vertexPts[0].x == vertexPts[numVertexPts-1].x && vertexPts[0].y == vertexPts[numVertexPts-1].y) {
                doCaps = false;
                isLoop = true;
            }
            // Without joints, the ends get round caps drawn as dots; the start cap uses the first
            // segment's thickness and colour.
            if (doCaps && !doJoints) {
                drawDotAtScreenCoords(tvertexPts[0], (thicknesses[0] * thicknessScalar) / 2, vertexColors[0], alph);
            }

            VertexBin.beginTriangleStrip();
            int n;
            CGPoint pt;
            CGPoint nextPt;

            int initIndx = VertexBin.vertexCount;
            for (n = 0; n < numVertexPts - 1; n++) {
                colr = vertexColors[n];
                // Half the scaled thickness offsets each edge from the centre line along the
                // normal (-sin, cos). A segment from (0,0) to (10,0) with thickness 4 and scalar 1
                // gives rad 2 and vertices (0,2), (0,-2), (10,2), (10,-2).
                rad = (thicknesses[n] * thicknessScalar) / 2;
                pt = tvertexPts[n];
                nextPt = tvertexPts[n + 1];
                dx = nextPt.x - pt.x;
                dy = nextPt.y - pt.y;
                ang = Math.atan2(dy, dx);
                cosAng = Math.cos(ang);
                sinAng = Math.sin(ang);
                if (doJoints) {
                    VertexBin.addDefaultFillVertex(pt.x - sinAng * rad, pt.y + cosAng * rad, colr, alph); //first base vertex...
                    VertexBin.addDefaultFillVertex(pt.x + sinAng * rad, pt.y - cosAng * rad, colr, alph);
                    VertexBin.addDefaultFillVertex(nextPt.x - sinAng * rad, nextPt.y + cosAng * rad, colr, alph);
                    VertexBin.addDefaultFillVertex(nextPt.x + sinAng * rad, nextPt.y - cosAng * rad, colr, alph);
                } else {
                    VertexBin.addDefaultFillVertex(pt.x - sinAng * rad, pt.y + cosAng * rad, colr, alph); //first base vertex...
                    VertexBin.addDefaultFillVertex(pt.x + sinAng * rad, pt.y - cosAng * rad, colr, alph);
                    VertexBin.addDefaultFillVertex(nextPt.x - sinAng * rad, nextPt.y + cosAng * rad, colr, alph);
                    VertexBin.addDefaultFillVertex(nextPt.x + sinAng * rad, nextPt.y - cosAng * rad, colr, alph);
                }
            }
            // Re-adding the first two vertex indices joins the end of the last segment to the
            // start of the first.
            if(isLoop) {
                VertexBin.addIndex(initIndx);
                VertexBin.addIndex(initIndx+1);
            }
            VertexBin.endTriangleStrip();

            // The end cap borrows the last segment's thickness and colour, at index N-2, since no
            // segment starts at the last point.
            if (doCaps && !doJoints) {
                drawDotAtScreenCoords(tvertexPts[numVertexPts-1], (thicknesses[numVertexPts-2] * thicknessScalar) / 2, vertexColors[numVertexPts-2], alph);
            }

            // With joints, a dot sits on every vertex to round the corners. The last vertex takes
            // the last segment's thickness but its own colour, so vertexColors needs N entries
            // here.
            if (doJoints) {
                for (n = 0; n < numVertexPts; n++) {
                    thickness = (n == numVertexPts - 1) ? thicknesses[numVertexPts - 2] : thicknesses[n];
                    thickness *= thicknessScalar;
                    pt = tvertexPts[n];
                    drawDotAtScreenCoords(pt, thickness / 2, vertexColors[n], alph);
                }
            }
        }
    }

    /**
     * Scales the unit-circle outline by r and moves it to cPt, writing into destCoords; numPts may
     * not exceed NUM_DOT_POINTS.
     */
    static void configDotPoints(CGPoint cPt, int numPts, double r, CGPoint[] destCoords) {
        int n;
        CGPoint pt;

        for(n = 0;n<numPts;n++) {
            pt = destCoords[n];
            pt.x = cPt.x + (dotCoords[n].x)*r;
            pt.y = cPt.y + (dotCoords[n].y)*r;
        }
    }

    /**
     * cPt and screenR are already in screen coordinates, since no matrix is applied; the dot is a
     * 16-sided fan built the same way as in renderSolidPolygonToCenter.
     */
    public static void drawDotAtScreenCoords(CGPoint cPt, double screenR, int colr, double alph) {
        configDotPoints(cPt, NUM_DOT_POINTS, screenR, dotWorkCoords);

        VertexBin.beginTriangleStrip();

        int n;
        CGPoint pt;

        int centerIndx = VertexBin.vertexCount;
        VertexBin.addDefaultFillVertex(cPt.x, cPt.y, colr, alph);
        for (n = 0; n < NUM_DOT_POINTS; n++) {
            pt = dotWorkCoords[n];
            if(n != 0) {
                VertexBin.addIndex(centerIndx);
            }
            VertexBin.addDefaultFillVertex(pt.x, pt.y, colr, alph);
            VertexBin.addIndex(centerIndx + 1 + (n+1)%NUM_DOT_POINTS);
        }
        VertexBin.endTriangleStrip();
    }
}
