package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.atlas.AtlasLibrary;
import com.melneria.metamorphabet.atlas.BitmapAtlasData;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;

/**
 * A word drawn from the atlas glyph images ("A".."Z", "_a".."_z", "_hyphen"), one tinted shape per
 * letter. The word is centred on x 0 with its baseline on y 0. Glyphs are sized for 80 point, so
 * the field is scaled by pointSize / 80.
 */
public class LabelTextField extends Sprite {

  private static final double GLYPH_POINT_SIZE = 80;
  /**
   * Advance of a space or of any character that has no glyph, in glyph units.
   */
  private static final double SPACE_WIDTH = 20;
  /**
   * Extra scale at the peak of the swell, and how many letters the swell spans at once.
   */
  private static final double SWELL_SCALE = 0.3;
  private static final double SWELL_WIDTH = 2.5;

  private CustomArray<Shape> _glyphs;
  private double _yOffset;

  public LabelTextField(String txt, int colr, int pointSize, FloatArray letterSpacing) {
    if (getClass() == LabelTextField.class) {
      initializeLabelTextField(txt, colr, pointSize, letterSpacing);
    }
  }

  protected void initializeLabelTextField(String txt, int colr, int pointSize, FloatArray letterSpacing) {
    super.initializeSprite();
    _glyphs = new CustomArray<Shape>();
    double fontScale = pointSize / GLYPH_POINT_SIZE;
    setScaleX(fontScale);
    setScaleY(fontScale);

    // Capitals are centred on the y that callers pass, so the baseline sits half a cap height
    // below it.
    BitmapAtlasData capData = AtlasLibrary.getBitmapDataForName("A");
    _yOffset = (capData.h / 2.0 + capData.center.y) / capData.imageScale / 2 * fontScale;

    double penX = 0;
    int ll = txt.length();
    for (int n = 0; n < ll; n++) {
      String glyphName = getGlyphName(txt.charAt(n));
      if (glyphName == null) {
        penX += SPACE_WIDTH;
      } else {
        BitmapAtlasData atlasData = AtlasLibrary.getBitmapDataForName(glyphName);
        double scl = 1.0 / atlasData.imageScale;
        double glyphW = atlasData.w * scl;
        // Each glyph's origin is its bottom centre on the baseline, so the swell grows it upward
        // in place.
        Shape glyph = new Shape();
        glyph.graphics.beginBitmapFill(glyphName, colr, 1, 2, 3, 0, 1);
        glyph.graphics.drawRect(-glyphW / 2, (-atlasData.h / 2.0 - atlasData.center.y) * scl, glyphW, atlasData.h * scl);
        glyph.setX(penX + glyphW / 2);
        addChild(glyph);
        _glyphs.push(glyph);
        penX += glyphW;
      }
      // Spacing is given per letter in label units; a missing value adds nothing.
      if (letterSpacing != null && n < letterSpacing.getLength()) {
        penX += letterSpacing.get(n) / fontScale;
      }
    }

    int numGlyphs = _glyphs.getLength();
    for (int n = 0; n < numGlyphs; n++) {
      Shape glyph = _glyphs.get(n);
      glyph.setX(glyph.getX() - penX / 2);
    }
  }

  /**
   * Returns null for characters that have no glyph image.
   */
  private static String getGlyphName(char c) {
    if (c >= 'A' && c <= 'Z') {
      return String.valueOf(c);
    } else if (c >= 'a' && c <= 'z') {
      return "_" + c;
    } else if (c == '-') {
      return "_hyphen";
    }
    return null;
  }

  public double getYOffset() {
    return _yOffset;
  }

  /**
   * A pulse runs across the word from the first letter to the last as prog goes from 0 to 1; every
   * letter is at its normal size at both ends.
   */
  public void setSwellProg(double prog) {
    int numGlyphs = _glyphs.getLength();
    for (int n = 0; n < numGlyphs; n++) {
      double letterProg = Globals.zeroToOne((prog * (numGlyphs + SWELL_WIDTH) - n) / SWELL_WIDTH);
      double scl = 1 + SWELL_SCALE * Math.sin(letterProg * Math.PI);
      Shape glyph = _glyphs.get(n);
      glyph.setScaleX(scl);
      glyph.setScaleY(scl);
    }
  }
}
