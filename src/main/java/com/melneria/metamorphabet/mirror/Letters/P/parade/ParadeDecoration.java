/*
 * Serves as the base for decorations attached to a ParadeMember. configWithParent stores the
 * container, parent and scale and then calls the configForms hook. The remaining methods are empty
 * hooks that ParadeMember calls on touch, release, each step and each render.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeDecoration {
  protected DisplayObject _container;
  protected ParadeMember _parent;
  protected double _scl;

  public ParadeDecoration() {
    if (getClass() == ParadeDecoration.class) {
      this.initializeParadeDecoration();
    }
  }

protected void initializeParadeDecoration() {
  
}

public void configWithParent(DisplayObject container, ParadeMember parent, double scl, Palette pal) {
  _parent = parent;
  _scl = scl;
  _container = container;
  configForms(parent, scl, pal);
}

/**
 * Forwards to the coordinate version with null, so overrides must accept missing coordinates.
 */
public void onTouch() {
  onTouch(null);
}

public void onTouch(CGPoint coords) {};
public void onRelease() {};

public void configForms(ParadeMember parent, double scl, Palette pal) {};

public void step(double paradeVol) {};

public void updateRender() {};//must ovrride

}
