/*
 * Base class for village buildings that subclasses extend by overriding buildForm. Each
 * constructor runs initialization only when the runtime class is exactly its own class, so a
 * subclass drives the chain through its own initializer. That chain sets up the interactive object
 * under the "building" label, copies the anchor point into a tumble center and stores the palette,
 * then calls buildForm to create the geometry. Shadow drawing is empty here.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VillageBuilding extends VillageInteractiveObject {

  protected Palette _palette;
  protected ThreeDeePoint tumbleCenter;

  public VillageBuilding() { }
  public VillageBuilding(ThreeDeePoint aPt,Palette pal, int shadowColr, int fadeColr) {
    if (getClass() == VillageBuilding.class) {
      initializeVillageBuilding(aPt,pal,shadowColr, fadeColr);
    }
  }
  protected void initializeVillageBuilding(ThreeDeePoint aPt,Palette pal, int shadowColr, int fadeColr) {
    super.initializeVillageInteractiveObject(aPt, shadowColr, fadeColr,"building");
    tumbleCenter = new ThreeDeePoint(anchorPoint);
    // Both the tumble center and the palette must be set before buildForm runs, because subclass
    // overrides read them.
    _palette = pal;
    buildForm();
  }

  protected void buildForm() { }

  @Override
   protected double getSwallowVal() {
    return 10;
  }
	@Override
   protected double getFloorZ() {
    return 0;
  }
	@Override
   public void step() {
    super.step();
  }

  @Override
   public void customRender(ThreeDeeTransform trans) {
    super.customRender(trans);
  }

  @Override
   public void renderShadow(Graphics g,ThreeDeeTransform trans) { }


}
