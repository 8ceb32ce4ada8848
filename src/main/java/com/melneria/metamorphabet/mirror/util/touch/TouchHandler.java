/*
 * Tracks the touches that land on one display object and reports their start and end to optional
 * callbacks. A TouchResponse built at initialization routes touch starts and ends into onTouch and
 * onRelease. This only happens while the handler is active, because activate registers that
 * response with TouchManager and deactivate removes it. Each touch is wrapped in a TouchTracker
 * that holds the display object and the current coordinate translator; it stays in _touchTrackers
 * from onTouch until onRelease. _currTouchTracker points at the most recently begun tracker and
 * backs isEngaged, getCoords and getRelativeCoords.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;

public class TouchHandler
{
  /**
   * The most recently begun tracker. It is cleared only when that same tracker ends, so if it ends
   * while other touches are still down, isEngaged returns false although numTouches is above zero.
   */
  private TouchTracker _currTouchTracker;
  private boolean _allowMultiTouch;
  private DisplayObject _touchSpace;
  private TouchResponse _myTouchResponse;
  private CustomArray<TouchTracker> _touchTrackers;
  private CoordTranslator _defaultTouchTranslator;
  /**
   * The translator given to new trackers; it starts as _defaultTouchTranslator and setTranslator
   * replaces it.
   */
  CoordTranslator _touchTranslator;
  protected Invoker _onTouchCallback;
  protected Invoker _onReleaseCallback;
  boolean _active;
  
  public TouchHandler() {}
  
  public TouchHandler(DisplayObject touchSpace, TouchInterface touchInterface)
  {
    this(touchSpace, touchInterface, null, null, null);
  }
  public TouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback) {
    this(touchSpace, touchInterface, onTouchCallback, null, null);
  }
  public TouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback) {
    this(touchSpace, touchInterface, onTouchCallback, onReleaseCallback, null);
  }
  public TouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback, String lbl) {
    // Only an exact TouchHandler initializes here; a subclass calls initializeTouchHandler from
    // its own setup. Construction does not activate the handler, so no touches arrive until
    // activate is called.
    if (getClass() == TouchHandler.class) {
      initializeTouchHandler(touchSpace, touchInterface, onTouchCallback, onReleaseCallback, lbl);
    }
  }
  
  protected void initializeTouchHandler(DisplayObject touchSpace, TouchInterface touchInterface) {
    initializeTouchHandler(touchSpace, touchInterface, null, null, null);
  }
  protected void initializeTouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback) { initializeTouchHandler(touchSpace, touchInterface, onTouchCallback, null, null); }
  
  protected void initializeTouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback) {
    initializeTouchHandler(touchSpace, touchInterface, onTouchCallback, onReleaseCallback, null);
  }
  
  protected void initializeTouchHandler(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback, String lbl)
  {
    // A null interface falls back to one derived from the touch space.
    TouchInterface ti = touchInterface == null ? TouchInterface.fromDispObj(touchSpace) : touchInterface;
    _touchSpace = touchSpace;
    _onTouchCallback = onTouchCallback;
    _onReleaseCallback = onReleaseCallback;
    
    // The response is given onTouch and onRelease by name as strings, so those method names are
    // tied to these Invokers.
    _myTouchResponse = new TouchResponse(ti, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1), lbl);
    
    _touchTrackers = new CustomArray<TouchTracker>();
    
    _defaultTouchTranslator = new CoordTranslator();
    _touchTranslator = _defaultTouchTranslator;
    
    // Multi-touch starts enabled; allowMultiTouch(false) makes onTouch set the response's ignore
    // flag, which onRelease clears again.
    _allowMultiTouch = true;
  }
  
  public static TouchHandler makeForDisplayObject(DisplayObject dispObj) {
    return makeForDisplayObject(dispObj, null, null, null);
  }
  public static TouchHandler makeForDisplayObject(DisplayObject dispObj, Invoker onTouchCallback) { return makeForDisplayObject(dispObj, onTouchCallback, null, null); }
  
  public static TouchHandler makeForDisplayObject(DisplayObject dispObj, Invoker onTouchCallback, Invoker onReleaseCallback) {
    return makeForDisplayObject(dispObj, onTouchCallback, onReleaseCallback, null);
  }
  public static TouchHandler makeForDisplayObject(DisplayObject dispObj, Invoker onTouchCallback, Invoker onReleaseCallback, String lbl) {
    return new TouchHandler(dispObj, TouchInterface.fromDispObj(dispObj), onTouchCallback, onReleaseCallback, lbl);
  }
  



  public void allowMultiTouch(boolean boo)
  {
    _allowMultiTouch = boo;
  }
  
  public void setInterface(TouchInterface touchInt) {
    _myTouchResponse.replaceTouchInterface(touchInt);
  }
  
  public TouchHandler activate() {
    return activate(false);
  }
  /**
   * _active keeps repeated calls from registering the response twice. With pickupFreeTouches,
   * TouchManager.checkForPickedUpTouches runs for this response right after it is registered.
   */
  public TouchHandler activate(boolean pickupFreeTouches) {
    if (!_active) {
      _active = true;
      TouchManager.addResponse(_myTouchResponse);
      if (pickupFreeTouches) {
        TouchManager.checkForPickedUpTouches(_myTouchResponse);
      }
    }
    return this;
  }
  public void deactivate() { deactivate(false); }
  public void deactivate(boolean freeTouches) { deactivate(freeTouches, true); }
  /**
   * Marks the handler inactive first, then ends every tracked touch, and only after that
   * unregisters the response. The touches are ended either with endAllTouchInteractions or with
   * endAllTouchInteractionsWithoutRelease, and freeTouches becomes their treatAsNew flag.
   */
  public void deactivate(boolean freeTouches, boolean doReleaseFunction) {
    if (_active) {
      _active = false;
      if (doReleaseFunction) {
        endAllTouchInteractions(freeTouches);
      } else {
        endAllTouchInteractionsWithoutRelease(freeTouches);
      }
      TouchManager.removeResponse(_myTouchResponse);
    }
  }
  
  public boolean isActive() {
    return _active;
  }
  
  public void setSticky(boolean boo) {
    _myTouchResponse.sticky = boo;
  }
  public void setReserve(boolean boo) { _myTouchResponse.reserve = boo; }
  public void setPickup(boolean boo) { _myTouchResponse.pickup = boo; }
  
  protected void onTouch(TouchVector vec)
  {
    if (!_allowMultiTouch) {
      _myTouchResponse.ignore = true;
    }
    TouchTracker touchTracker = beginTouchTrack(vec);
    if (_onTouchCallback != null) {
      _onTouchCallback.addObj(touchTracker);
      _onTouchCallback.invokeAndClear();
    }
  }
  
  protected void onRelease(TouchVector vec) {
    if (!_allowMultiTouch) {
      _myTouchResponse.ignore = false;
    }
    // endTouchTrack returns null when this vector has no tracker here, and the release callback
    // then receives that null.
    TouchTracker touchTracker = endTouchTrack(vec);
    if (_onReleaseCallback != null) {
      _onReleaseCallback.addObj(touchTracker);
      _onReleaseCallback.invokeAndClear();
    }
  }
  
  public DisplayObject getTouchSpace() { return _touchSpace; }
  
  public boolean isEngaged()
  {
    return _currTouchTracker != null;
  }
  
  public boolean hasTouchTracker(TouchTracker touch) {
    // Globals.NOT_FOUND is what indexOf is compared against for a tracker not in the list.
    return _touchTrackers.indexOf(touch) != Globals.NOT_FOUND;
  }
  
  public boolean hasTouchVector(TouchVector touchVector) {
    int ll = _touchTrackers.getLength();
    for (int n = 0; n < ll; n++) {
      TouchTracker touchTracker = _touchTrackers.get(n);
      // Matches the vector by reference, not by equality.
      if (touchTracker.getTouchVector() == touchVector) return true;
    }
    return false;
  }
  
  public int numTouches() {
    return _touchTrackers.getLength();
  }
  



  /**
   * Appends the tracker and makes it current. The coordinates read at this moment, through the
   * tracker's translator, are stored as its initial coordinates.
   */
  protected TouchTracker beginTouchTrack(TouchVector touchVector)
  {
    TouchTracker newTouch = new TouchTracker(touchVector, _touchSpace, _touchTranslator);
    _touchTrackers.push(newTouch);
    _currTouchTracker = newTouch;
    CGPoint initCoords = _currTouchTracker.getCoords();
    _currTouchTracker.setInitCoords(initCoords);
    return newTouch;
  }
  
  public TouchTracker getWrapperForTouch(TouchVector touch) {
    int ll = _touchTrackers.getLength();
    for (int n = 0; n < ll; n++) {
      TouchTracker tracker = _touchTrackers.get(n);
      if (tracker.getTouchVector() == touch) return tracker;
    }
    return null;
  }
  
  private TouchTracker endTouchTrack(TouchVector touch) {
    TouchTracker wrapper = getWrapperForTouch(touch);
    if (wrapper != null) {
      if (_currTouchTracker == wrapper) _currTouchTracker = null;
      // Splices at the index of the tracker just found; a vector with no tracker leaves the list
      // and _currTouchTracker unchanged.
      _touchTrackers.splice(_touchTrackers.indexOf(wrapper), 1);
    }
    return wrapper;
  }
  
  public void forceRelease(TouchTracker tracker)
  {
    // Ends the touch through TouchManager, the same call endAllTouchInteractions makes when
    // treatAsNew is false, instead of removing the tracker here.
    TouchManager.onTouchEnd(tracker.getTouchVector());
  }
  
  public CustomArray<TouchTracker> getAllTrackers()
  {
    // Returns the internal list itself, so a caller that changes it changes what the handler
    // tracks.
    return _touchTrackers;
  }
  
  public TouchTracker getCurrTracker() {
    return _currTouchTracker;
  }
  
  /**
   * Valid only while isEngaged is true; otherwise _currTouchTracker is null and this call, like
   * getRelativeCoords, throws NullPointerException.
   */
  public CGPoint getCoords() {
    return _currTouchTracker.getCoords();
  }
  public CGPoint getRelativeCoords() {
    return _currTouchTracker.getRelativeCoords();
  }
  
  public void excludeTrace() { _myTouchResponse.excludeTrace = true; }
  


  public void setActive(boolean boo)
  {
    setActive(boo, false);
  }
  /**
   * freeTouchFlag is passed as pickupFreeTouches when activating and as freeTouches when
   * deactivating, so the same flag means different things in each direction.
   */
  public void setActive(boolean boo, boolean freeTouchFlag) {
    if (boo) {
      activate(freeTouchFlag);
    } else {
      deactivate(freeTouchFlag);
    }
  }
  
  public TouchResponse getTouchResponse() { return _myTouchResponse; }
  
  public void endAllTouchInteractionsWithoutRelease() {
    endAllTouchInteractionsWithoutRelease(false);
  }
  public void endAllTouchInteractionsWithoutRelease(boolean treatAsNew) {
    int ll = _touchTrackers.getLength();
    // Clears the touch targets of each tracked vector, newest first. With treatAsNew, each
    // vector's reservation is dropped too.
    for (int n = ll - 1; n >= 0; n--) {
      TouchTracker tracker = _touchTrackers.get(n);
      tracker.getTouchVector().clearTouchTargets();
      if (treatAsNew) tracker.getTouchVector().isReserved = false;
    }
  }
  



  public void endAllTouchInteractions()
  {
    endAllTouchInteractions(false);
  }
  public void endAllTouchInteractions(boolean treatAsNew) {
    int ll = _touchTrackers.getLength();
    // Walks backwards so that, if ending a touch leads back to onRelease and its tracker is
    // spliced out, the indices still to visit stay valid.
    for (int n = ll - 1; n >= 0; n--) {
      TouchTracker tracker = _touchTrackers.get(n);
      TouchVector touchVec = tracker.getTouchVector();
      // With treatAsNew, the touch is ended only for this handler's response and the vector is
      // unreserved. Otherwise TouchManager.onTouchEnd ends it.
      if (treatAsNew) {
        _myTouchResponse.endTargetTouch(touchVec);
        touchVec.isReserved = false;
      } else {
        TouchManager.onTouchEnd(touchVec);
      }
    }
  }
  
  /**
   * Existing trackers switch as well, so touches already in progress read their coordinates
   * through the new translator from then on.
   */
  public void setTranslator(CoordTranslator touchTranslator) {
    _touchTranslator = touchTranslator;
    int length = _touchTrackers.getLength();
    for (int i = 0; i < length; i++) {
      TouchTracker tracker = _touchTrackers.get(i);
      tracker.setTranslator(touchTranslator);
    }
  }
}
