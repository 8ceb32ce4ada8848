/*
 * Draws a building as a single 24-unit cube in palette colors that can tumble about its middle.
 * While it is airborne, each visible side casts a shadow onto the floor point. Rendering locates
 * the tumble center with the incoming transform, and configTempTransformToTumble then fills the
 * shared temp transform with the floor and tumble rotations. The cube is positioned and drawn
 * through that shared temp transform.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeShadowUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VillageBuildingBox extends VillageBuilding {

  private static final double boxH = 24;

  ThreeDeeCubeSimple box;

  public VillageBuildingBox() { }
 public VillageBuildingBox(ThreeDeePoint aPt,Palette pal, int shadowColr, int fadeColr) {
    if (getClass() == VillageBuildingBox.class) {
      initializeVillageBuildingBox(aPt,pal,shadowColr,fadeColr);
    }
  }
  protected void initializeVillageBuildingBox(ThreeDeePoint aPt,Palette pal, int shadowColr, int fadeColr) {
    super.initializeVillageBuilding(aPt,pal,shadowColr,fadeColr);
  }
	@Override
   protected void buildForm() {
    // The cube is anchored on the tumble center, so it moves wherever the tumble center is located
    // each frame.
    box = new ThreeDeeCubeSimple(tumbleCenter,boxH,boxH,boxH);
    box.setColor(_palette.getColor("base"));
    box.setSideColor(1,_palette.getColor("light.a"));
    addFgClip(box);
    // With boxH 24, the cube is offset to -12 along z while the tumble center is raised to 12, so
    // the pivot sits at mid-height.
    box.setAZ(-boxH / 2);
    tumbleCenter.z = boxH / 2;
  }

	@Override
   protected double getFloorZ() {
    // The floor height is the full cube height, 24, rather than the base's 0.
    return boxH;
  }

	@Override
   public void customRender(ThreeDeeTransform trans) {
    super.customRender(trans);
    // The tumble center is located before the temp transform is configured.
    // Globals.tempThreeDeeTransform is shared, so the box must be located and rendered right after
    // the call that fills it.
    tumbleCenter.customLocate(trans);
    configTempTransformToTumble(trans,0);
    box.customLocate(Globals.tempThreeDeeTransform);
    box.customRender(Globals.tempThreeDeeTransform);
  }


@Override
 public void renderShadow(Graphics g,ThreeDeeTransform trans) {
    // Shadows are cast only while airborne, and only from sides currently marked visible, each
    // projected toward _floorPoint with the shadow color.
    if (isAirborne()) {
      int shadowColr = getShadowColor();
      CustomArray<ThreeDeeLooseShape> sides = box.sides;
      int i;
      int sideCount = sides.getLength();
      ThreeDeeLooseShape side;
      for (i = 0; i < sideCount; i++) {
        side = sides.get(i);
        if (side.getVisible()) {
          g.beginFill(shadowColr);
          ThreeDeeShadowUtil.drawPointsShadow(g, side.points, _floorPoint, trans);
        }
      }
    }
  }


}
