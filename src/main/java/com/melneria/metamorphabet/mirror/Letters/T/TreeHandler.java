/*
 * Builds and runs an interactive tree. The tree comes from a labelled bezier map: it is scaled,
 * some branch tips are connected and pinned, and then a render is set up with segment colours and
 * shaded sections. Five danglers are attached to labelled branch tips, each drawing its form into
 * a clip container layered among the segments. Touches go through a custom hit test that records
 * the branch it hit, and onPress then drags that branch's nearer node. Callers drive it with
 * setGrowth, step and render, and danglers report their progress back through onDanglerGrowProg.
 */
package com.melneria.metamorphabet.mirror.Letters.T;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.TableDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.TambourineDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.TasselDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.TelescopeDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.TongueDangler;
import com.melneria.metamorphabet.mirror.Letters.T.tree.BranchModel;
import com.melneria.metamorphabet.mirror.Letters.T.tree.BranchRender;
import com.melneria.metamorphabet.mirror.Letters.T.tree.BranchShadedSection;
import com.melneria.metamorphabet.mirror.Letters.T.tree.TreeModel;
import com.melneria.metamorphabet.mirror.Letters.T.tree.TreeRender;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class TreeHandler extends DepthContainer {
   
   private static final boolean TRACE_NODES = false;

   /**
    * Multiplies every point of the tree map before the model is built from it.
    */
   private static final double TREE_SCL = 3.5;
   private Shape traceLayer;
   
   private TreeModel _model;
   private TreeRender _render;
   private CustomArray<TreeDangler> _danglers;
   private DepthContainer tongueClip, tambourineClip, tasselClip, tableClipAft, tableClipFore, telescopeClip;
   /**
    * The x range of the tongue tip that step maps onto the start of the under-tongue shading.
    */
   private FloatPair tongueDriftRange;
   
   /**
    * The "i" segment, whose colour override progress follows leftOverlapShader's alpha in
    * setGrowth.
    */
   private BranchRender leftOverlapSeg;
   
   private BranchShadedSection leftOverlapShader;
   private BranchShadedSection tableTipShader;
   private BranchShadedSection underTongueShader;
   private BranchShadedSection telescopeTipShader;
   
   private Palette _palette;
   private int _bgColor, _bulbColor;
   
   
   private TouchHandler _touchHandler;
   /**
    * Set by customHitTest and read by onPress, so a press depends on a successful hit test coming
    * first.
    */
   private BranchModel _lastHitBranchModel;
   
   private Invoker _onBranchActivate;
   
   private static final double TONGUE_WIDTH = 30;
   public TreeHandler() {}
   /**
    * Initializes only when the object is exactly a TreeHandler, so a subclass can call
    * initializeTreeHandler itself without running it twice.
    */
   public TreeHandler(Palette pal, int bgColor, Invoker onBranchActivate) {if (getClass() == TreeHandler.class) { initializeTreeHandler(pal, bgColor, onBranchActivate);} }
   protected void initializeTreeHandler(Palette pal, int bgColor, Invoker onBranchActivate) {
      super.initializeDepthContainer();
      _palette = pal;
      _bgColor = bgColor;
      _onBranchActivate = onBranchActivate;
      
      BezierGroup treeMap = DataManager.getWeightedBezierGroup("T_treeMap");
      treeMap.getPaths().sortOn("label");
      treeMap.scalePoints(TREE_SCL);
      Vector2d rootCoords = DataManager.getBezierRegPoint("T_treeMap", "root");
      _model = new TreeModel(treeMap, rootCoords.toPoint(), 42.0, this);
      
      _model.connectBranchTips("aaa", "i");
      _model.connectBranchTips("aaa", "tongue");
      
      BranchModel trunk = _model.getBranchWithLabel("v");
      // The trunk "v" and branches "x" and "y" get zero length, and the same three labels are
      // passed to TreeRender below.
      trunk.overrideLength(0.0);
      _model.getBranchWithLabel("x").overrideLength(0.0);
      _model.getBranchWithLabel("y").overrideLength(0.0);
      
      _model.pinTipOfBranch("bbb");
      _model.pinTipOfBranch("kk");
      _model.pinTipOfBranch("aa");
      
      // Growth is configured only after tips are connected, lengths overridden and tips pinned.
      _model.configGrowth();
      
      _bulbColor = _palette.getColor("bulb");
      
      _render = new TreeRender(_model, new CustomArray<String>(new String[] {"v", "x", "y"}));
      
      // Touch setup needs the render, so it must follow the TreeRender construction.
      _model.configTouch(this, _render);

      _danglers = new CustomArray<TreeDangler>();
      tongueClip = new DepthContainer();
      tambourineClip = new DepthContainer();
      tasselClip = new DepthContainer();
      tableClipAft = new DepthContainer();
      tableClipFore = new DepthContainer();
      telescopeClip = new DepthContainer();
      
      int lightColr = _palette.getColor("tree.light");
      int medColr = _palette.getColor("tree.med");
      int medDarkColr = _palette.getColor("tree.medDark");
      int darkColr = _palette.getColor("tree.dark");

      _render.setColor(lightColr);
      _render.setSegColors("d", new IntArray(medDarkColr, medColr, medColr));
      _render.setSegColor("aa", medDarkColr);
      _render.setSegColor("kk", darkColr);
      _render.setSegColor("bbb", darkColr);
      _render.setSegColors("i", new IntArray(lightColr, medDarkColr));
      _render.setSegColors("table", new IntArray(darkColr, medColr, lightColr));
      _render.setSegColor("tongue", medColr);
      _render.setSegColors("aaa", new IntArray(medColr, lightColr, medColr));
      _render.setSegColors("tongue", new IntArray(medDarkColr, lightColr, lightColr));
      _render.setSegColors("tambourine", new IntArray(lightColr, medColr));
      
      _render.addShadedSection("aaa", new FloatPair(0.94, 1.0), -0.8, darkColr, new FloatPair(0.0, 0.1), false);
      _render.addShadedSection("d", new FloatPair(0.57, 0.75), -0.8, darkColr, new FloatPair(0.0, 0.1), false);
      // From 0.7 to the tip of "d", the segment colours are replaced with dark and medium-dark.
      _render.overrideSegColorsInRange("d", new FloatPair(0.7, 1.0), new IntArray(darkColr, medDarkColr));

      leftOverlapSeg = _render.getSegByLabel("i");
      // Kept so that setGrowth can tie leftOverlapSeg's colour override to this shader's alpha.
      leftOverlapShader = _render.addShadedSection("i", new FloatPair(0.775, 0.825), -0.8, darkColr, new FloatPair(0.45, 0.55), true);
            
      leftOverlapSeg.overrideColorsInRange(new FloatPair(0.8, 1.0), new IntArray(darkColr, medDarkColr));
      // The override starts at zero progress, and setGrowth updates it from then on.
      leftOverlapSeg.setSegOverrideProg(0.0);
      
      // These three shaders are kept because onDanglerGrowProg and step later move their
      // progRange.a and alpha.
      telescopeTipShader = _render.addShadedSection("telescope", new FloatPair(0.8, 1.0), 0.35, darkColr, new FloatPair(2.0, 3.0), false);
      tableTipShader = _render.addShadedSection("table", new FloatPair(0.7, 1.0), 0.35, darkColr, new FloatPair(2.0, 3.0), false);
      underTongueShader = _render.addShadedSection("tassels", new FloatPair(0.65, 1.0), 0.35, medDarkColr, new FloatPair(2.0, 3.0), false);
      tongueDriftRange = new FloatPair(-240, -81);

      // Each dangler draws into its own clip; the table dangler also receives tableClipAft, so it
      // can draw both behind and in front of later parts.
      addDangler("tassels", new TasselDangler(), new CustomArray<String>(new String[] {"tassels"}), tasselClip);
      addDangler("tongue", new TongueDangler(), new CustomArray<String>(new String[] {"tongue"}), tongueClip);
      addDangler("table", new TableDangler(tableClipAft), new CustomArray<String>(new String[] {"table"}), tableClipFore);
      addDangler("telescope", new TelescopeDangler(), new CustomArray<String>(new String[] {"telescope"}), telescopeClip);
      addDangler("tambourine", new TambourineDangler(), new CustomArray<String>(new String[] {"tambourine", "q"}), tambourineClip);
      
      addBgClip(_render.getSegByLabel("i"));
      addBgClip(_render.getSegByLabel("aaa"));
      addBgClip(_render.getSegByLabel("bbb"));
      addBgClip(_render.getSegByLabel("d"));
      addBgClip(_render.getSegByLabel("h"));
      addBgClip(_render.getSegByLabel("c"));

      addBgClip(_render.getSegByLabel("z"));

      addBgClip(_render.getSegByLabel("kk"));
      addBgClip(_render.getSegByLabel("aa"));
      addBgClip(_render.getSegByLabel("q"));
      
      addBgClip(_render.getSegByLabel("tambourine"));
      addBgClip(tableClipAft);
      addBgClip(_render.getSegByLabel("table"));
      addBgClip(_render.getSegByLabel("tongue"));
      addBgClip(telescopeClip);
      // The telescope and tassel segments go inside their clips at depth alias 0, rather than
      // being added directly.
      telescopeClip.addPart(_render.getSegByLabel("telescope"), new DepthAlias(0.0));
      addBgClip(tasselClip);
      tasselClip.addPart(_render.getSegByLabel("tassels"), new DepthAlias(0.0));
      
      addBgClip(tongueClip);
      addBgClip(tableClipFore);
      addBgClip(tambourineClip);
      
      
      // postBranchesAdded runs only after every segment and clip above has been added.
      int danglerCount = _danglers.getLength();
      for (int i = 0; i<danglerCount; i++) {
         _danglers.get(i).postBranchesAdded();
      }
      
      
      // The hit-test invoker takes three arguments to match customHitTest, and press and release
      // each take a TouchTracker.
      _touchHandler = new TouchHandler(this, new TouchInterface(new Invoker(this, "customHitTest", false, 3), TouchDepthHandler.minDepth), new Invoker(this, "onPress", false, 1), new Invoker(this, "onRelease", false, 1));
      _touchHandler.setReserve(false);
      
   }
   
   /**
    * Returns on the first branch, in getAllBranches order, whose hitTestPoint passes, and records
    * its model for onPress.
    */
   private boolean customHitTest(double tx, double ty, boolean boo) {
      CustomArray<BranchRender> renderArr = _render.getAllBranches();
      int ll = renderArr.getLength();
      for (int n = 0; n<ll; n++) {
         BranchRender render = renderArr.get(n);
         if (render.hitTestPoint(tx, ty, boo)) {
            _lastHitBranchModel = render.getModel();
            return true;
         }
      }
      return false;
   }
   /**
    * Drags the base node only if it is closer and not pinned, and the tip node otherwise. For
    * example, a base 10 away and a tip 30 away picks the base unless it is pinned.
    */
   private void onPress(TouchTracker touch) {
      Node bNode = _lastHitBranchModel.getBaseNode();
      Node tNode = _lastHitBranchModel.getTipNode();
      double dA = Point2d.distanceBetween(bNode.toPoint(), touch.getCoords());
      double dB = Point2d.distanceBetween(tNode.toPoint(), touch.getCoords());
      Node node = (dA < dB && !bNode.isPinned) ? bNode : tNode;
      _model.addNodeTouch(touch, node);
   }
   private void onRelease(TouchTracker touch) {
      _model.releaseNodeTouch(touch);
   }
   
   
   /**
    * Danglers whose branch is complete become touch-active here, and nothing in this method turns
    * them off again.
    */
   public void setGrowth(double prog) {
      _model.setGrowth(prog);
      int danglerCount = _danglers.getLength();
      for (int i = 0; i<danglerCount; i++) {
         TreeDangler dangler = _danglers.get(i);
         if (dangler.branchIsComplete()) {
            dangler.setTouchActive(true);
         }
      }
      leftOverlapSeg.setSegOverrideProg(leftOverlapShader.getAlpha());
   }
   
   private void addDangler(String pointName, TreeDangler dangler, CustomArray<String> activeSegNameArr, DepthContainer formContainerClip) {
      
      BranchModel attachBranch = _model.getBranchWithLabel(pointName);
      BranchRender branchRender = _render.getSegByLabel(pointName);
      // The tip is tapered to 16, which is the starting width that onDanglerGrowProg blends from
      // for the tongue and tassels.
      _model.taperTip(attachBranch.getLabel(), 16.0);
      dangler.configDangle(attachBranch);
      dangler.setActivationCallback(new Invoker(this, "onDanglerGrowProg", false, 2));
      dangler.setSoundEventName(pointName);
      // The dangler's palette is the sub-palette named after its attachment label, plus the bulb
      // colour, the segment's tip colour and the background.
      dangler.setPalette(_palette.getPalette(pointName), _bulbColor, branchRender.getTipColor(), _bgColor);
      CustomArray<BranchRender> activeSegs = new CustomArray<BranchRender>();
      int segCount = activeSegNameArr.getLength();
      for (int i = 0; i<segCount; i++) {
         String lbl = activeSegNameArr.get(i);
         activeSegs.push(_render.getSegByLabel(lbl));
      }
      dangler.initForm(formContainerClip, activeSegs);
      _danglers.push(dangler);
   }
   
   /**
    * First forwards the label to the activation invoker, then adjusts the tip width or shading for
    * that dangler as its progress runs from 0 to 1.
    */
   private void onDanglerGrowProg(String lbl, double progVal) {
      _onBranchActivate.addObj(lbl);
      _onBranchActivate.invokeAndClear();
      if (Globals.stringsAreEqual(lbl, "tongue")) {
         BranchModel branch = _model.getBranchWithLabel(lbl);
         // Widens the tongue tip from 16 at progVal 0 to TONGUE_WIDTH (30) at progVal 1, eased
         // with easeOut and then an s-curve.
         branch.setTipRad(Globals.blendFloats(16.0, TONGUE_WIDTH, Curves.scurve(Curves.easeOut(progVal))));
         BranchRender render = _render.getSegByLabel(lbl);
         render.updateWidths(1.0);
         
         underTongueShader.forceAlpha(progVal);
      }
      else if (Globals.stringsAreEqual(lbl, "table")) {
         // Since b is 1.0 from construction, the shaded range grows from [1.0, 1.0] at progVal 0
         // to [0.85, 1.0] at progVal 1.
         tableTipShader.progRange.a = Globals.blendFloats(tableTipShader.progRange.b, 0.85, Curves.easeOut(progVal));
         tableTipShader.forceAlpha(progVal);
      }
      else if (Globals.stringsAreEqual(lbl, "telescope")) {
         telescopeTipShader.progRange.a = Globals.blendFloats(telescopeTipShader.progRange.b, 0.8, Curves.easeOut(progVal));
         telescopeTipShader.forceAlpha(progVal);
      }
      else if (Globals.stringsAreEqual(lbl, "tassels")) {
         BranchModel branch = _model.getBranchWithLabel(lbl);
         // The tassel tip narrows from 16 to 10 as progVal goes from 0 to 1.
         branch.setTipRad(Globals.blendFloats(16.0, 10.0, Curves.scurve(Curves.easeOut(progVal))));
         BranchRender render = _render.getSegByLabel(lbl);
         render.updateWidths(1.0);
      }
   }
   
   public void setTouchActive(boolean boo) {
      _touchHandler.setActive(boo);
   }
   
   /**
    * The physics steps before the danglers, and the tongue tip is read afterwards so the shading
    * follows its new position.
    */
   public void step() {
      _model.step();
      int danglerCount = _danglers.getLength();
      for (int i = 0; i<danglerCount; i++) {
         TreeDangler dangler = _danglers.get(i);
         dangler.step();
      }
      CGPoint tonguePos = _model.getBranchWithLabel("tongue").getTipNode().toPoint();
      // A tongue tip at x -240 gives 0.65 and one at -81 gives 1.0, so the shading under the
      // tongue shrinks as the tip moves right.
      double minRange = Globals.blendFloats(0.65, 1.0, Globals.zeroToOne(tongueDriftRange.getProgBetween(tonguePos.x)));
      underTongueShader.progRange.a = minRange;
      
   }
   
   /**
    * The tree is drawn first and the danglers after it, in the order they were added.
    */
   public void render() {
      _render.render();
      int danglerCount = _danglers.getLength();
      for (int i = 0; i<danglerCount; i++) {
         TreeDangler dangler = _danglers.get(i);
         dangler.render();
      }
   }
   
   
   /**
    * True only when every dangler reports isGrown, and also true when the list is empty.
    */
   public boolean allDanglersInteractedWith() {
      int danglerCount = _danglers.getLength();
      for (int i = 0; i<danglerCount; i++) {
         TreeDangler dangler = _danglers.get(i);
         if (!dangler.isGrown()) {
            return false;
         }
      }
      return true;
   }
   
   public void unlockBaseNodes() {
      _model.unlockBaseNodes();
   }
   
}
