/*
 * Draws gradients into a Graphics. createRadialGradientDisc tessellates an ellipse into rings of
 * quads whose vertex colors blend between adjacent color stops. The two linear methods start a
 * fill and attach a GradientBox built either from box parameters or from a matrix.
 * createGradientMatrix fills a single shared Matrix2d, so each call overwrites the matrix returned
 * by the previous one.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.DisplayObjects.GradientBox;

public class GradientUtil {
    private static final int NUM_RADIAL_PTS = 16;

    /**
     * Scratch matrix owned by createGradientMatrix and handed out to its callers.
     */
    private static Matrix2d _tempMatrix;

    static {
        _tempMatrix = new Matrix2d();
    }

    /**
     * Each adjacent pair of color stops forms one elliptical ring between their ratio-derived
     * radii, split into NUM_RADIAL_PTS angular quads centered at (tx + width/2, ty + height/2).
     * Fewer than two colors draws nothing.
     */
    public static void createRadialGradientDisc(Graphics g, double width, double height, double rotation, double tx, double ty, IntArray colrArray, FloatArray alphaArray, FloatArray ratioArray) {
        double centerX = tx + width/2;
        double centerY = ty + height/2;
        int numSteps = colrArray.length;
        // rotation arrives in degrees and is converted to radians before offsetting every angle.
        double rote = rotation/180*Globals.PI;
        for (int n = 0; n < numSteps - 1; n++) {
            int colrA = colrArray.get(n), colrB = colrArray.get(n + 1);
            // Ratios use a 0..255 scale, so ratios 0 and 255 make a ring from the center out to
            // the full half-width and half-height.
            double radFracA = ratioArray.get(n)/255.0;
            double radFracB = ratioArray.get(n + 1)/255.0;
            for (int i = 0; i < NUM_RADIAL_PTS; i++) {
                double ang1 = Globals.PI*2*((double) i)/NUM_RADIAL_PTS;
                double ang2 = Globals.PI*2*((double) i + 1)/NUM_RADIAL_PTS;
                double pxA1 = centerX + Math.cos(ang1 + rote)*width/2*radFracA;
                double pyA1 = centerY + Math.sin(ang1 + rote)*height/2*radFracA;
                double pxB1 = centerX + Math.cos(ang1 + rote)*width/2*radFracB;
                double pyB1 = centerY + Math.sin(ang1 + rote)*height/2*radFracB;
                double pxA2 = centerX + Math.cos(ang2 + rote)*width/2*radFracA;
                double pyA2 = centerY + Math.sin(ang2 + rote)*height/2*radFracA;
                double pxB2 = centerX + Math.cos(ang2 + rote)*width/2*radFracB;
                double pyB2 = centerY + Math.sin(ang2 + rote)*height/2*radFracB;
                // Each quad's path goes along the inner edge, then back along the outer edge, so
                // the four points form a non-crossing outline.
                g.beginFill(0);
                g.moveTo(pxA1, pyA1);
                g.lineTo(pxA2, pyA2);
                g.lineTo(pxB2, pyB2);
                g.lineTo(pxB1, pyB1);
                // colrA is set on vertex indices 0 and 1 and colrB on 2 and 3, the order in which
                // the radFracA points and then the radFracB points are added to the path.
                g.setVertexColor(0, colrA);
                g.setVertexColor(1, colrA);
                g.setVertexColor(2, colrB);
                g.setVertexColor(3, colrB);
                g.endFill();
            }
        }
    }
    /**
     * Starts a fill with a fixed color and then attaches a GradientBox built from the box size,
     * offset and rotation.
     */
    public static void setLinearGradientFill(Graphics g, double width, double height, double rotation, double tx, double ty, IntArray colrArray, FloatArray alphaArray, FloatArray ratioArray) {
        GradientBox gradientBox = new GradientBox(ratioArray, alphaArray, colrArray, tx, ty, rotation, width, height);
        g.beginFill(0xff00);
        g.setGradientField(gradientBox);
    }
    public static void setLinearGradientFillFromMatrix(Graphics g, Matrix2d matr, IntArray colors, FloatArray alphas, FloatArray ratios) {
        GradientBox gradientBox = new GradientBox(matr, ratios, alphas, colors);
        g.beginFill(0xff00);
        g.setGradientField(gradientBox);
    }
    // builds rotate-scale-translate and inverts it; the shared matrix is reused on every call
    public static Matrix2d createGradientMatrix(double w, double h, double ang, double tx, double ty) {
        // Resetting to identity first keeps transforms from earlier calls from accumulating in the
        // shared matrix.
        _tempMatrix.set(Transform2dUtil.getIdentity());

        _tempMatrix.rotate(ang);
        _tempMatrix.scale(w, h);
        _tempMatrix.translate(tx, ty);
        _tempMatrix.invert();
        return _tempMatrix;
    }
}
