/*
 * Base class for alphabet screens that adds an empty initCustomScreen hook, which screens override
 * to build their content from a palette and letter key.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet;

import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class FrameModule extends AlphabetModule {

  public FrameModule() {
    if (getClass() == FrameModule.class) {
      initializeFrameModule();
    }
  }

  protected void initializeFrameModule() {
    super.initializeAlphabetModule();
  }

  public void initCustomScreen(Palette pal, String letterKey) {}

}
