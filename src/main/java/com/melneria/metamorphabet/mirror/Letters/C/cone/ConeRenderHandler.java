/*
 * Holds no state; its constructor runs an empty initializer, skipped for subclasses.
 */
package com.melneria.metamorphabet.mirror.Letters.C.cone;

public class ConeRenderHandler {
  public ConeRenderHandler() {
    if (getClass() == ConeRenderHandler.class) {
      initializeConeRenderHandler();
    }
  }

  protected void initializeConeRenderHandler() {
  }

}
