/*
 * Builds and runs the neighbor figures for the letter N: two top slots facing along the Z axis,
 * and one side slot for each entry of the "N_neighbors" position data, each drawn through masked
 * layer pairs. A touch near a fully withdrawn head makes that slot emerge and joins it to
 * _openMembers, while the LookManager and the gaze callbacks decide where each figure looks.
 * Callers drive it each frame through step and customRender, can call forceTopWindowsOpen to open
 * a missed top slot, and place the windows with updateWindowPositions.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.N.neighbors.NeighborConfigManager;
import com.melneria.metamorphabet.mirror.Letters.N.neighbors.NeighborSlot;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NeighborsHandler extends ThreeDeePart {
  
  private DepthContainer emergeLayerMaskTop;
  private DepthContainer emergeLayerTop;
  private DepthContainer innerLayerTop;
  private DepthContainer innerWindowMaskTop;
  
  private DepthContainer innerLayer;
  private Sprite innerWindowMask;
  private DepthContainer emergeLayer;
  private Sprite emergeLayerMask;
  
  private DepthContainer outsideLayer;
  
  private Invoker _releaseCallback;
  Sprite shadowShell;
  ThreeDeeLooseShape shadowMask;
  ProgCounter _forceTopCounter;
  /**
   * Holds the two top slots first, then the side slots in ascending x order; _topMembers and
   * _sideSlots split it by kind, and _openMembers keeps the emerged subset with no duplicates.
   */
  CustomArray<NeighborSlot> _members;
  CustomArray<NeighborSlot> _topMembers;
  CustomArray<NeighborSlot> _openMembers;
  CustomArray<NeighborSlot> _sideSlots;
  private TouchHandler _touchHandler;
  NeighborConfigManager configManager;
  LookManager _lookManager;
  /**
   * Number of figures currently held by the user; while it is above zero, step does not let the
   * LookManager switch targets.
   */
  private int _dragCount;
  private static final double MAX_TOUCH_DIST = 75;
  public NeighborsHandler() { super(); }
  public NeighborsHandler(ThreeDeePoint aPt, double yOffset, Palette sideWindowPal, Palette topWindowPal, Palette neighborsPal, CustomArray shadowMaskPoints, DepthContainer letterInsideClip, DepthContainer externalClip, Invoker releaseCallback) {
    super();
    // Only the exact class initializes here, so a subclass can run initializeNeighborsHandler
    // itself once its own setup is done.
    if (getClass() == NeighborsHandler.class) {
      initializeNeighborsHandler(aPt, yOffset, sideWindowPal, topWindowPal, neighborsPal, shadowMaskPoints, letterInsideClip, externalClip, releaseCallback);
    }
  }
  protected void initializeNeighborsHandler(ThreeDeePoint aPt, double yOffset, Palette sideWindowPal, Palette topWindowPal, Palette neighborsPal, CustomArray shadowMaskPoints, DepthContainer letterInsideClip, DepthContainer externalClip, Invoker releaseCallback) {
    
    super.initializeThreeDeePart(aPt);
    configManager = new NeighborConfigManager(neighborsPal);
    shadowShell = new Sprite();
    addBgClip(shadowShell);

    _releaseCallback = releaseCallback;
    

    innerLayerTop = new DepthContainer();
    innerWindowMaskTop = new DepthContainer();
    emergeLayerTop = new DepthContainer();
    emergeLayerMaskTop = new DepthContainer();

    innerLayer = new DepthContainer();
    innerWindowMask = new Sprite();
    emergeLayer = new DepthContainer();
    emergeLayerMask = new Sprite();

    outsideLayer = externalClip;
    // Each emerge container holds an inner layer plus its window mask; the top set goes into
    // letterInsideClip and the side set is added to this part.
    emergeLayerTop.addBgClip(innerLayerTop);
    emergeLayerTop.addBgClip(innerWindowMaskTop);

    emergeLayer.addBgClip(innerLayer);
    emergeLayer.addBgClip(innerWindowMask);

    letterInsideClip.addBgClip(emergeLayerTop);
    letterInsideClip.addBgClip(emergeLayerMaskTop);

    addBgClip(emergeLayer);
    addBgClip(emergeLayerMask);


    // Pairs each content layer with the mask sprite or container that clips it, once for the top
    // layers and once for the side layers.
    MaskBridge.setTextureMask(innerLayerTop, innerWindowMaskTop);
    MaskBridge.setTextureMask(emergeLayerTop, emergeLayerMaskTop);

    MaskBridge.setTextureMask(innerLayer, innerWindowMask);
    MaskBridge.setTextureMask(emergeLayer, emergeLayerMask);
    

    _dragCount = 0;
    ObjPosSet memberPositionData = DataManager.getObjPosSet("N_neighbors");
    _members = new CustomArray<NeighborSlot>();
    _sideSlots = new CustomArray<NeighborSlot>();
    _topMembers = new CustomArray<NeighborSlot>();
    _openMembers = new CustomArray<NeighborSlot>();
    CustomArray<ObjPosData> memberPosData = memberPositionData.getObjects();
    // Sorting numerically by x orders the side slots left to right, and updateWindowPositions
    // later pairs side slots with position objects by this same index.
    memberPosData.sortOn("x", "NUMERIC");
    
    // Top slots are pushed before any side slot, so _topMembers indices 0 and 1 are also _members
    // indices 0 and 1.
    addTopMember(topWindowPal, letterInsideClip);
    addTopMember(topWindowPal, letterInsideClip);
    
    for (int i = 0, ll = memberPosData.getLength(); i < ll; i++) {
      ObjPosData objPos = memberPosData.get(i);
      addSideMember(objPos, yOffset, sideWindowPal);
    }
    
    
    _lookManager = new LookManager(_members);
    
    _touchHandler = new TouchHandler(this, TouchInterface.makeGlobalYes(true), new Invoker(this, "onTouch", false, 1));
    _touchHandler.setReserve(false);

    // One step is taken per forceTopWindowsOpen call, so a closed top slot is forced open once the
    // counter completes.
    _forceTopCounter = new ProgCounter(60);//forces a top window open in case the user misses them for a while
  }
  public void setTouchActive(boolean boo) { _touchHandler.setActive(boo); }
  private void addSideMember(ObjPosData objPos, double yOffset, Palette sideWindowPal) {
    // Side slots turn about the Y axis, take their size from the position data, share shadowShell
    // and the side layers, and are added as parts of this object.
    NeighborSlot member = new NeighborSlot(anchorPoint, Vector3D.Y_AXIS, objPos.getActualWidth(), objPos.getActualHeight(), shadowShell, new Invoker(this, "onGazeComplete", false, 2), new Invoker(this, "onFigureTouch", false, 2), innerLayer, innerWindowMask, emergeLayer, emergeLayerMask, outsideLayer);
    member.setAY(yOffset);
    addPart(member);
    _members.push(member);
    _sideSlots.push(member);
    member.setWindowPalette(sideWindowPal);
  }
  private void addTopMember(Palette topWindowPal, DepthContainer letterInsideClip) {
    // Top slots are a fixed 70 by 70, turn about the Z axis, and live in letterInsideClip rather
    // than among this object's parts.
    NeighborSlot member = new NeighborSlot(anchorPoint, Vector3D.Z_AXIS, 70, 70, shadowShell, new Invoker(this, "onGazeComplete", false, 2), new Invoker(this, "onFigureTouch", false, 2), innerLayerTop, innerWindowMaskTop, emergeLayerTop, emergeLayerMaskTop, outsideLayer);
    
    
    letterInsideClip.addBgClip(member);
    _members.push(member);
    _topMembers.push(member);
    member.setWindowPalette(topWindowPal);
  }
  private void onFigureTouch(NeighborSlot obj, boolean boo) {//when the user drags a figure into view, the rest should look at it
    if (boo) {
      _lookManager.setLookTargetForAllMembers(obj.getLookSourceCoords());
      _dragCount ++;
      // A dragged side slot leaves the parts and moves to the foreground clip so it draws above
      // the others; top slots are not parts and stay where they are.
      if (_topMembers.indexOf(obj) == Globals.NOT_FOUND) {
        removePart(obj);
        addFgClip(obj);
      }
    } else {
      _dragCount --;

      // On release a side slot is put back among the parts, and the release callback fires once
      // and is then cleared.
      if (_topMembers.indexOf(obj) == Globals.NOT_FOUND) {
        removePart(obj);
        addPart(obj);
      }
      _releaseCallback.invokeAndClear();
    }
  }
  public int getNumActive() { return _openMembers.getLength(); }
  public void step(double neckTip) {//includes a little call and response for the neighbors' looks
    if (_dragCount == 0) {
      _lookManager.stepTargetSwitch();
    }
    int ll = _members.getLength();
    for (int i = 0; i < ll; i ++) {
      NeighborSlot mem = _members.get(i);
      mem.step(neckTip);
    }
  }
  public void onAttentionJolt() {//when the user appears, all look at the user
    _lookManager.setUserLookTargetForAllMembers();
  }
  public void everyoneLooksAtNose(Vector3D noseCoords) { _lookManager.setLookTargetForAllMembers(noseCoords); }
  /**
   * Every member is located with the transform before it renders; depths are sorted only after all
   * positions are set, first for this part and then for the outside layer.
   */
  public void customRender(ThreeDeeTransform trans, double neckTipAngle) {
    int ll = _members.getLength();
    for (int i = 0; i < ll; i ++) {
      NeighborSlot mem = _members.get(i);
      mem.customLocate(trans);
      mem.customRender(trans, neckTipAngle);
    }
    updateDepths();
    outsideLayer.updateDepths();
  }
  public void onTouch(TouchTracker touch) {
    NeighborSlot closestMember = getClosestMember(touch);
    // Touching a slot that is open or still moving does nothing; only a fully withdrawn one is
    // sent to emerge.
    if (closestMember != null && closestMember.isFullyWithdrawn()) { configForEmerge(closestMember); }
  }
  /**
   * Returns null when no head is closer than MAX_TOUCH_DIST. A touch exactly 75 away does not
   * count, and on a tie the earlier member wins.
   */
  private NeighborSlot getClosestMember(TouchTracker touch) {
    // Example: heads 40 and 60 away give the 40 one, while a lone head 80 away gives null.
    double closestDist = Double.POSITIVE_INFINITY;
    NeighborSlot closestMember = null;
    CGPoint touchCoords = touch.getCoords();
    int l = _members.getLength();
    for (int i = 0; i < l; i ++) {
      NeighborSlot mem = _members.get(i);
      CGPoint memCoords = mem.getHeadCoords();
      double dist = Globals.pyt(touchCoords.x - memCoords.x, touchCoords.y - memCoords.y);

      if (dist < closestDist && dist < MAX_TOUCH_DIST) {
        closestDist = dist;
        closestMember = mem;
      }
    }
    return closestMember;
  }
  /**
   * When srcMem finishes looking at targetCoords, any open member whose look source is that same
   * object and whose own look has settled turns back to srcMem three times in four.
   */
  private void onGazeComplete(NeighborSlot srcMem, Vector3D targetCoords) {
    int l = _openMembers.getLength();
    for (int i = 0; i < l; i ++) {
      NeighborSlot mem = _openMembers.get(i);
      // This compares references, so only the exact Vector3D handed out by getLookSourceCoords
      // matches, not an equal copy.
      if (mem.getLookSourceCoords() == targetCoords) {
        if (mem.lookTransitionComplete()) {
          Vector3D srcCoords = srcMem.getLookSourceCoords();
          if (Math.random() < 0.75) {
            mem.setLookTarget(srcCoords);
          }
        }
      }
    }
  }
  private void returnOnWithdraw(NeighborSlot member) {//if a member goes away, the rest look in its direction, like 'ah, so that's where she went'

    // A slot that is not open is ignored, so withdrawing twice has no effect.
    if (_openMembers.indexOf(member) != Globals.NOT_FOUND) {
      member.withdraw();
      int l = _openMembers.getLength();
      for (int i = 0; i < l; i ++) {
        NeighborSlot mem = _openMembers.get(i);
        if (mem != member) {
          if (mem.lookTransitionComplete()) { 
            mem.setLookTarget(member.getLookSourceCoords());
          }
        }
      }
      
      
      // The withdrawn slot gets its default target back before it leaves _openMembers and returns
      // to the config manager.
      _lookManager.setDefaultTargetForMember(member);
      _openMembers.splice(_openMembers.indexOf(member), 1);
      configManager.checkIn(member);
    }
  }
  private void configForEmerge(NeighborSlot member) {//and when the member comes into view, the rest give it a little look
    // The indexOf guard keeps _openMembers free of duplicates, which allActive and getNumActive
    // rely on.
    if (_openMembers.indexOf(member) == Globals.NOT_FOUND) {
      member.emerge();
      _lookManager.setDefaultTargetForMember(member);
      member.resetLook();
      int l = _openMembers.getLength();
      for (int i = 0; i < l; i ++) {
        NeighborSlot openMember = _openMembers.get(i);
        // Only members whose look has settled are redirected, and each only half the time.
        if (openMember.lookTransitionComplete()) {//don't do for every one
          if (Math.random() < 0.5) { _lookManager.setLookTargetForMember(openMember, member); }
        }
      }
      _openMembers.push(member);
      configManager.checkOut(member);
      // Top slots report vertical, so they play the top-window sound and side slots play the plain
      // one.
      if (member.isVertical()) {
        Globals.fireSound("neighbor.open.top");
      } else {
        Globals.fireSound("neighbor.open");
      }
    }
  }
  public boolean allActive() { return _openMembers.getLength() == _members.getLength(); }
  public boolean anyActive() { return _openMembers.getLength() > 0; }
  public boolean allVerticalWindowsOpen() {
    // Checks side slots only; top slots may still be closed when this returns true.
    for (int i = 0, ll = _sideSlots.getLength(); i < ll; i ++) {
      NeighborSlot member = _sideSlots.get(i);
      if (_openMembers.indexOf(member) == Globals.NOT_FOUND) {
        return false;
      }
    }
    return true;
  }
  /**
   * Opens at most one slot per call, index 0 before index 1, and resets the counter; if both are
   * already open the counter is left complete, so each later call checks again.
   */
  public void forceTopWindowsOpen() {//if a top neighbor is still closed after a good deal of time, open it
    _forceTopCounter.step();
    if (_forceTopCounter.getIsComplete()) {
      for (int n = 0; n < 2; n ++) {
        if (!memberIsActive(_topMembers.get(n))) {
          configForEmerge(_topMembers.get(n));
          _forceTopCounter.reset();
          return;
        }
      }
    }
  }
  private boolean memberIsActive(NeighborSlot member) {//if it is in the list of open neighbors
    return _openMembers.indexOf(member) != Globals.NOT_FOUND;
  }
  public void updateWindowPositions(ObjPosSet windowPosSet, CustomArray<ThreeDeePoint> topPts) {
    CustomArray<ObjPosData>objs = windowPosSet.getObjects();
    for (int n = 0, ll = objs.getLength(); n < ll; n ++) {
      ObjPosData objPos = objs.get(n);
      // Side slot n takes position object n, so the set needs no more objects than there are side
      // slots.
      NeighborSlot slot = _sideSlots.get(n);
      slot.updateRotation(objPos.rote);
      slot.setAX(objPos.x);
      // The 2D y coordinate becomes negative Z in 3D.
      slot.setAZ(-objPos.y);
    }
    // topPts needs at least four points: 0 and 1 bound the first top window, 2 and 3 the second.
    updateTopMember(0, topPts.get(0), topPts.get(1));
    updateTopMember(1, topPts.get(2), topPts.get(3));
  }
  /**
   * Puts the slot at the midpoint of the two points in the x-z plane and turns it by the negated
   * segment angle; for ptA (0,0) and ptB (10,10), AX and AZ become 5 and the rotation is minus
   * pi/4.
   */
  private void updateTopMember(int i, ThreeDeePoint ptA, ThreeDeePoint ptB) {
    NeighborSlot member = _topMembers.get(i);
    member.setAX((ptA.x + ptB.x) / 2);
    member.setAZ((ptA.z + ptB.z) / 2);
    member.updateRotation(-Math.atan2(ptB.z - ptA.z, ptB.x - ptA.x));
  }
}
