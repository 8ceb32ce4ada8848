/*
 * Builds an animated parade of letter-shaped members and drives it each frame in time with a
 * looping background sound. Initialization reads one position record per member, creates each
 * member with its own clone of the walk sequence, attaches decorations by label, and optionally
 * adds scrolling trees behind them. Each call to step reads the lead sound's progress to move the
 * drum and cymbal oscillations and to compute an ever-increasing march progress, which it passes
 * to every member. The view-shift setters and the flag methods are meant to be called between
 * steps to slide the scene in and to start the flag; updateRender forwards a render pass to every
 * member.
 */
package com.melneria.metamorphabet.mirror.Letters.P;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeTreesBezier;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.Baton;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.CrazyHair;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.FluffCap;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.JesterCap;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeBeak;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeCrown;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeCymbals;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeDrum;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeFlag;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeHorn;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.ParadeTail;
import com.melneria.metamorphabet.mirror.Letters.P.parade.decorations.Shako;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstance;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeHandler extends DepthContainer {

  ParadeTreesBezier trees;
  private BezierGroupSequence _letterGroup;
  private Palette _palette;
  private int _bgColr;
  /**
   * Set to true during initialization; every use of trees is guarded by this flag because trees is
   * only created when it is set.
   */
  private boolean DO_TREES;
  private ParadeCymbals _cymbals;
  private ParadeFlag _flag;
  private ParadeDrum _drum;
  
  /**
   * Tree scroll speed applied on every step; it stays 0 until setViewShiftX sets it equal to the
   * view progress.
   */
  private double _treeVel;
  
  /**
   * Counts how many times the looping sound has wrapped back to its start, so that finalProg keeps
   * increasing across loops.
   */
  private int cycleCount;
  private double lastCycleProg;
  private double finalProg;
  
  /**
   * One loop of the background sound is treated as 32 beats; both the beat index and the march
   * progress are scaled by this.
   */
  private final int BEATS_PER_CYCLE = 32;
  
  TypedHash<ParadeMember> _members;
  
  public ParadeHandler () {}
  
  public ParadeHandler(BezierGroupSequence walkGroup, Palette pal, ObjPosSet memberPosSet, int bgColr, int treeColr, double treeBoundsWidth) {
    // Initialization runs here only when the object is exactly a ParadeHandler; a subclass must
    // call initializeParadeHandler itself.
    if (getClass() == ParadeHandler.class) {
      initializeParadeHandler(walkGroup, pal, memberPosSet, bgColr, treeColr, treeBoundsWidth);
    }
  }
  protected void initializeParadeHandler(BezierGroupSequence walkGroup, Palette pal, ObjPosSet memberPosSet, int bgColr, int treeColr, double treeBoundsWidth) {
    super.initializeDepthContainer();
    
    _letterGroup = walkGroup;
    _palette = pal;
    _bgColr = bgColr;
    _members = new TypedHash<ParadeMember>();
    
    // Every member's x is shifted 20 units left of its position record.
    double xOffset = -20;
    
    CustomArray<ObjPosData> objPosArray = memberPosSet.getObjects();
    int objCount = objPosArray.getLength();
    ObjPosData objPos;
    String lbl;
    double xVal, depthVal;
    for (int i = 0; i < objCount; i++) {
      objPos = objPosArray.get(i);
      lbl = objPos.label;
      xVal = objPos.x + xOffset;
      depthVal = objPos.y;
      // The record's y is used as depth, and rote divided by 2π gives the oscillation phase as a
      // fraction of a full turn, so a rote of π gives 0.5.
      addMember(lbl, xVal, depthVal, objPos.rote / (Math.PI * 2));
    }
    _flag = new ParadeFlag();
    // The decorations expect the position set to contain members labelled a through f; the drum,
    // cymbals and flag are kept in fields because step and the flag methods drive them later.
    getMember("e").addDecoration(new ParadeHorn(), pal.getPalette("horn"));
    getMember("a").addDecoration(new CrazyHair(), pal.getPalette("crazyHair"));
    getMember("a").addDecoration(_flag, pal.getPalette("flag"));
    getMember("b").addDecoration(new ParadeBeak(), pal.getPalette("beak"));
    getMember("b").addDecoration(new JesterCap(), pal.getPalette("jester"));
    _drum = (ParadeDrum) getMember("b").addDecoration(new ParadeDrum(), pal.getPalette("drum"));
    getMember("f").addDecoration(new ParadeTail(), pal.getPalette("tail"));
    getMember("f").addDecoration(new ParadeCrown(), pal.getPalette("crown"));
    getMember("d").addDecoration(new FluffCap(), pal.getPalette("fluff"));
    _cymbals = (ParadeCymbals) getMember("d").addDecoration(new ParadeCymbals(), pal.getPalette("cymbals"));
    getMember("c").addDecoration(new Shako(), pal.getPalette("shako"));
    getMember("c").addDecoration(new Baton(), pal.getPalette("baton"));
    
    DO_TREES = true;
    if (DO_TREES) {
      trees = new ParadeTreesBezier(treeColr, treeBoundsWidth);
      addBgClip(trees, 0);
      _treeVel = 0;
    }

    cycleCount = 0;
    lastCycleProg = 0;
    finalProg = 0;
  }
  /**
   * Looks up the member's colour by its label, gives it its own cloned sequence, places it, adds
   * it as a background clip and stores it under the label for getMember.
   */
  private ParadeMember addMember (String lbl, double xVal, double depthVal, double oscVal) {
    int colr = _palette.getColor(lbl);
    ParadeMember member = new ParadeMember(this, _letterGroup.cloneSequence(), colr);
    member.setPos(xVal, depthVal, oscVal);
    addBgClip(member);
    _members.addObject(lbl, member);
    return member;
  }
  public void setTouchActive(boolean  boo) {
    int memberCount = _members.getLength();
    for (int i = 0; i < memberCount; i ++) {
      ParadeMember member = _members.get(i);
      member.setTouchActive(boo);
    }
  }
  private ParadeMember getMember(String lbl) {
    return _members.getObject(lbl);
  }
  
  /**
   * The members' horizontal shift is interpolated between -1100 and an end value that is 0, or -25
   * on the classic phone size; the tree scroll speed is set to prog, so the trees stand still at
   * prog 0.
   */
  public void setViewShiftX (double prog) {
    double initShift = -1100;
    double endShift = 0;
    if (Globals.isClassicPhoneSize) {
      endShift = -25;
    }
    
    double currShift = Globals.blendFloats(initShift, endShift, prog);
    int memberCount = _members.getLength();
    for (int i = 0; i < memberCount; i ++) {
      ParadeMember member = _members.get(i);
      member.setViewShiftX(currShift);
    }
    _treeVel = 1.0 * prog;
  }
  
  public void setViewShiftY (double prog) {
    // The trees' vertical shift runs from 315 at prog 0 down to 0 at prog 1.
    if (DO_TREES) trees.setShiftY(315 * (1 - prog));
  }
  
  public void setViz (boolean boo) { setVisible(boo); }
  
  public void step(double paradeVol) {
    
    // When a rolling sound instance exists, the first one in the array sets the timing; otherwise
    // the else branch advances the march at a fixed rate.
    CustomArray<ContinuousInstance> rollSoundArr = Globals.rollingSound("parade.bg", paradeVol);
    if ( (rollSoundArr != null) && (rollSoundArr.getLength() > 0) ) {
      ContinuousInstance leadSound = rollSoundArr.get(0);
      double offset = 0.9;
      // The 0.9 offset moves the beat grid ahead of the raw progress; for example, a progress of
      // 0.5 gives 0.5 × 32 + 0.9 = 16.9.
      double masterProg = (leadSound.getProgress() * BEATS_PER_CYCLE) + offset;
      
      // The modulo wraps values past the loop end: 32.9 becomes 0.9, which is beat 0.
      int beatIndex = Globals.floor(masterProg % BEATS_PER_CYCLE);
      double drumOscProg;
      // On beat 1 the drum is held at phase 0; otherwise its phase is the fraction of the current
      // beat, 0.9 for 16.9.
      if (beatIndex == 1) {
        drumOscProg = 0.0;
      } else {
        drumOscProg = (masterProg % 1);  
      }
      
      double cymbalOscProg = 0;
      if (beatIndex == 1) {
        cymbalOscProg = 0.0;
      } else {
        // The cymbals swing over two beats, so 16.9 gives (16.9 % 2) / 2 = 0.45; like the drum,
        // they are held at 0 on beat 1.
        cymbalOscProg = (masterProg % 2) / 2;
      }
      
      _drum.setOscProg(drumOscProg);
      _cymbals.setOscProg(cymbalOscProg);
      
      // count wrap-arounds of the looping sound so the march progress keeps increasing
      double marchCycleProg = (leadSound.getProgress() * BEATS_PER_CYCLE);
      // A drop in progress means the sound looped. For example, after one wrap a progress of 0.25
      // gives finalProg = (8 + 32) / 3 ≈ 13.33.
      if (lastCycleProg > marchCycleProg) cycleCount ++;
      lastCycleProg = marchCycleProg;
      finalProg = ( (marchCycleProg + (cycleCount * BEATS_PER_CYCLE) ) / 3);
      
    } else {
      // no sound playing: advance at a fixed rate
      finalProg += 0.0125;
    }
    
    int memberCount = _members.getLength();
    for (int i = 0; i < memberCount; i ++) {
      ParadeMember member = _members.get(i);
      member.step(paradeVol, finalProg);
    }
    if (DO_TREES) {
      trees.stepScroll(_treeVel);
      trees.render();
    }
  }
  
  public void updateRender () {
    int memberCount = _members.getLength();
    for (int i = 0; i < memberCount; i ++) {
      ParadeMember member = _members.get(i);
      member.updateRender();
    }
  }
  
  public void setFlagIntro (double prog) {
    _flag.setIntro(prog);
  }
  /**
   * The flag is a decoration of member "a", so the screen point is converted into that member's
   * local space before the flag's start position is set and its first step is run.
   */
  public void setFlagInitCoords (CGPoint screenCoords, double ang) {
    CGPoint pt = getMember("a").globalToLocal(screenCoords);
    _flag.setInitCoords(pt, ang);
    _flag.initStep();
  }
}
