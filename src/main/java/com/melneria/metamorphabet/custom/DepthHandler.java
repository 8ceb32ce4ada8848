/*
 * Reads a numeric depth from any object by reflection, with no interface required. The constructor
 * looks up a public field named depth, falls back to a public no-argument getDepth method, and
 * records which one it found. getDepth then reads that member on each call and returns 0 if
 * reflective access or the invoked method throws.
 */
package com.melneria.metamorphabet.custom;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
reads the depth of an object through a public "depth" field, or else through its getDepth() method.
 */

public class DepthHandler{
  private Field _depthField;
  private Method _depthMethod;
  private final Object _depthObj;
  private boolean isField;

  public DepthHandler(Object obj){
    _depthObj = obj;

    try{
      Class<?> c = obj.getClass();
      try {
	_depthField = c.getField("depth");
	isField = true;
      } catch(NoSuchFieldException e) {
	_depthMethod = obj.getClass().getMethod("getDepth");
	isField = false;
      } 
    } catch(NoSuchMethodException nsm){
      Log.e(this.toString(),"METHOD ERROR");
    }
  }

  public double getDepth(){
    try {
      // The member's value is cast to Double, so it must be a double or a Double.
      return isField ? (Double)_depthField.get(_depthObj) : (Double) _depthMethod.invoke(_depthObj);
    } catch(IllegalAccessException iae) {
      iae.printStackTrace();
    } catch(InvocationTargetException ite) {
      ite.printStackTrace();
    }
    return 0;
  }
}
