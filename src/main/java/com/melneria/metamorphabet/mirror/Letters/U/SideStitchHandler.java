/*
 * Groups a 3D dotted strip with the name of a point set and an index, set once at construction and
 * read through public fields.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDottedStrip;

public class SideStitchHandler {
  
  public ThreeDeeDottedStrip stitchPiece;
  public String ptSetName;
  public int index;

  public SideStitchHandler () {
  }

  public SideStitchHandler (ThreeDeeDottedStrip stitchPieceVal, String ptSetVal, int translatedIndx) {
    // Subclasses call initializeSideStitchHandler themselves.
    if (getClass() == SideStitchHandler.class) {
      initializeSideStitchHandler(stitchPieceVal, ptSetVal, translatedIndx);
    }
  }

  protected void initializeSideStitchHandler (ThreeDeeDottedStrip stitchPieceVal, String ptSetVal, int translatedIndx) {
    stitchPiece = stitchPieceVal;
    ptSetName = ptSetVal;
    index = translatedIndx;
  }
  
}
