/*
 * Holds the display state resolved for one object in a tree: its final matrix, tint color and
 * strength, combined alpha and mask IDs. integrateDisplayObject builds these from a display object
 * plus its parent's already-resolved parameters, so a parent is integrated before its children.
 * The color methods then apply the resolved tint to colors at draw time.
 */
package com.melneria.metamorphabet.DisplayObjects;

import android.graphics.Matrix;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Transform2dUtil;

public class DisplayParameters {
    /**
     * -1 means no tint, and both color methods pass colors through unchanged when tintColor is -1
     * or tintFrac is 0.
     */
    int tintColor = -1;
    double tintFrac = 0;
    double _alpha = 1;
    Matrix localMatrix;
	public int isMaskID = -1;
	public int hasMaskID = -1;
	/**
	 * Starts as a near-zero scale, so anything drawn before the first integration is effectively
	 * invisible.
	 */
	public Matrix displayMatrix = Transform2dUtil.makeScale(.00001, .00001);
	public boolean displayMatrixUpdated = false;
	
	
	public void assignMatrix(Matrix matr) {
		displayMatrix = matr;
	}

    public int processFinalColor(int srcColor) {
        return (tintColor != -1 && tintFrac>0) ? ColorTools.blend(srcColor, tintColor, tintFrac) : srcColor;
    }
    /**
     * Returns rtnArr when a tint applies, and otherwise returns srcColors itself, so callers must
     * use the return value; rtnArr must hold at least numColors entries.
     */
    int[] processFinalColors(int[] srcColors, int numColors, int[] rtnArr) {
        if (tintColor != -1 && tintFrac>0) {
            int prevSrcColor = -1;
            int prevRtnColor = -1;
            for (int n=0; n<numColors; n++) {
                // reuse the last blend while consecutive source colors repeat
                if (n == 0 || srcColors[n] != prevSrcColor) {
                    prevSrcColor = srcColors[n];
                    prevRtnColor = ColorTools.blend(prevSrcColor, tintColor, tintFrac);
                }
                rtnArr[n] = prevRtnColor;
            }
            return rtnArr;
        } else {
            return srcColors;
        }
    }

    public void integrateDisplayObject(DisplayObject displayObj, DisplayParameters parentParams) {
        // The matrix is rebuilt when the parent's changed this pass or the object's own state
        // changed, and setting displayMatrixUpdated passes the change on to children.
        boolean needsRecalc = parentParams.displayMatrixUpdated || displayObj.stateUpdated();
        if (needsRecalc) {
            displayObj.updateMatrix(parentParams.displayMatrix);
			displayMatrix = displayObj.getConcatenatedMatrix();
            displayObj.unflagStateChange();
            displayMatrixUpdated = true;
        } else {
            displayMatrixUpdated = false;
        }

        // If both are tinted, the child's tint is blended toward the parent's by the parent's
        // fraction and the stronger fraction wins; a child at 0.3 under a parent at 0.6 ends with
        // fraction 0.6.
        if (parentParams.tintColor != -1) {
            if (displayObj.tintColor == -1) {
                tintColor = parentParams.tintColor;
                tintFrac = parentParams.tintFrac;
            } else {
                tintColor = ColorTools.blend(displayObj.tintColor, parentParams.tintColor, parentParams.tintFrac);
                tintFrac = Math.max(displayObj.tintFrac, parentParams.tintFrac);
            }
        } else {
            tintColor = displayObj.tintColor;
            tintFrac = displayObj.tintFrac;
        }
		// Alpha multiplies down the tree, so 0.5 under a parent at 0.8 gives 0.4.
		_alpha = displayObj.alpha * parentParams.cocatenatedAlpha();
		// Mask IDs are inherited unless this object is or has a mask itself.
		if (displayObj.isTextureMask) {
			isMaskID = displayObj.ID;
		} else {
			isMaskID = parentParams.isMaskID;	
		}
		if (displayObj.hasTextureMask) {
			hasMaskID = displayObj.textureMaskID;	
		} else {
			hasMaskID = parentParams.hasMaskID;	
		}
    }
	public double cocatenatedAlpha() {
		return _alpha;
	}

}
