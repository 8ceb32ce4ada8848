/*
 * Samples a linear gradient at a point. The point is mapped through a matrix into gradient space,
 * where its x coordinate is progress along the gradient. The color is then interpolated between
 * the two color stops that bracket that progress, with stop positions taken from ratios on a 0-255
 * scale.
 */
package com.melneria.metamorphabet.DisplayObjects;

import android.graphics.Matrix;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Transform2dUtil;

public class GradientBox {

    IntArray _colors;
    FloatArray _alphas, _ratios;
    Matrix _matrix;

    public GradientBox(FloatArray ratioArray, FloatArray alphaArray, IntArray colrArray, double tx, double ty, double rotation, double w, double h) {
        // Composes rotation, scale and translation, then inverts the result, so getColor maps
        // drawing coordinates back into unit gradient space.
        _matrix = Transform2dUtil.makeTempRotate(rotation);
        _matrix = Transform2dUtil.scale(_matrix, w, h);
        _matrix = Transform2dUtil.translate(_matrix, tx, ty);
        _matrix = Transform2dUtil.invert(_matrix);
        _alphas = alphaArray;
        _colors = colrArray;
        _ratios = ratioArray;
    }
    public GradientBox(Matrix2d matr, FloatArray ratios, FloatArray alphas, IntArray colors) {
        // The matrix is used as given and is not inverted, so it must already map points into
        // gradient space.
        _matrix = matr.getInternalMatrix();
        _alphas = alphas;
        _colors = colors;
        _ratios = ratios;
    }
    public int getColor(double x, double y) {
        CGPoint transPt = Transform2dUtil.CoordsApplyAffineTransform(x, y, _matrix);
        double prog = transPt.x;
        int progIndex = -1;
        double remainderFrac = 0;
        int numTiers = _ratios.length;
        // Progress at or past the end clamps to the last color.
        if (prog>=1) {
            progIndex = numTiers-1;
            remainderFrac = 1;
        } else {
            double lastTier = 0;
            // ratios are on a 0-255 scale; the tier past the last ratio ends at 1
            for (int n=0; n<=numTiers; n++) {
                double tierVal = (n==numTiers) ? 1 : _ratios.get(n) / 255.0;
                // With ratios 0,128,255 and prog 0.25, stop 1 (about 0.502) is the first above
                // prog, so colors 0 and 1 blend at about 0.498.
                if (tierVal>prog) {
                    progIndex = n;
                    remainderFrac = (prog - lastTier) / (tierVal - lastTier);
                    break;
                }
                lastTier = tierVal;
            }
            // Progress beyond the last ratio but below 1 lands on the extra tier and clamps to the
            // last color.
            if (progIndex == numTiers) {
                progIndex = numTiers-1;
                remainderFrac = 1;
            }
        }

        // Negative progress stops at index 0 with a negative remainder, which clamps to 0 and
        // blends color 0 with itself.
        return ColorTools.blend(_colors.get(Math.max(0, progIndex-1)), _colors.get(progIndex), Math.max(0, Math.min(1, remainderFrac)));
    }
}
