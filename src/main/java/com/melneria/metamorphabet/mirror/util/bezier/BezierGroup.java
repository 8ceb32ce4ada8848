/*
 * Groups an ordered list of BezierPath objects and applies each operation to every path in turn:
 * transforms, normalization, rebuild control, drawing, bounds and cloning all loop over the list
 * and delegate to the path. Paths in different groups are paired by label through getPath, so
 * matchState, matchDistroData and the static blend, subtract and add helpers pair paths by name,
 * not by position. blendMultipleGroupsFromControl is the exception: it reads source paths by index
 * and only then looks up destination and control paths by label. Constructors initialize only when
 * the runtime class is exactly BezierGroup, so a subclass must call initializeBezierGroup itself.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.DrawUtil;

public class BezierGroup {

	/**
	 * Ordered member paths; when an array is passed to the constructor it is stored as is, so
	 * caller and group share the same list.
	 */
	protected CustomArray<BezierPath> _paths;
	public String label;
	
	public BezierGroup() {
		this(null);
	}
	public BezierGroup(CustomArray<BezierPath> pathArr) {
		// A subclass skips initialization here, and if it never calls initializeBezierGroup then
		// _paths stays null and every looping method throws NullPointerException.
		if (this.getClass() == BezierGroup.class) {
			initializeBezierGroup(pathArr);
		}
	}
	protected void initializeBezierGroup() {
		initializeBezierGroup(null);
	}
	/**
	 * A null argument yields a new empty list; otherwise the given array is adopted without
	 * copying.
	 */
	protected void initializeBezierGroup(CustomArray<BezierPath> pathArr) {
		if (pathArr == null) {
			_paths = new CustomArray<BezierPath>();
		} else {
			_paths = pathArr;
		}
	}
	
	public void setNormalizationDensity(int rez) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.setNormalizationDensity(rez);
		}
	}
	/**
	 * Each own path is paired with srcGroup's path of the same label; if srcGroup lacks that
	 * label, matchDistro receives null.
	 */
	public void matchDistroData(BezierGroup srcGroup) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.matchDistro(srcGroup.getPath(path.label));
		}
	}
	public void suspendRebuild() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.suspendRebuild();
		}
	}
	public void rebuild() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.rebuild();
		}
	}
	
	public void initNormalize() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.initNormalize();
		}
	}
	
	public void removePath(BezierPath path) {
		_paths.splice(_paths.indexOf(path), 1);
	}
	public void addPath(BezierPath path) {
		_paths.push(path);
	}
	/**
	 * Returns the live list, so pushing or splicing through it changes this group.
	 */
	public CustomArray<BezierPath> getPaths() {
		return _paths;
	}
	public int numPaths() {
		return _paths.getLength();
	}
	public BezierPath getFirstPath() {
		return _paths.get(0);
	}
	public void shiftPoints(double tx, double ty) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.shiftPoints(tx, ty);
		}
	}
	public void rotatePoints(double ang) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.rotatePoints(ang);
		}
	}
	public void scalePoints(double val) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.scalePoints(val);
		}
	}
	public void scalePointsX(double val) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.scalePointsX(val);
		}
	}
	public void scalePointsY(double val) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.scalePointsY(val);
		}
	}
	
	/**
	 * Linear search returning the first path whose label matches lbl per Globals.stringsAreEqual,
	 * or null if none does; with duplicate labels, later paths of that label can never be found
	 * here.
	 */
	public BezierPath getPath(String lbl) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			if (Globals.stringsAreEqual(path.label, lbl)) return path;
		}
		return null;
	}
	
	/**
	 * Does the same as initNormalize, calling initNormalize on each path.
	 */
	public void normalizePaths() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.initNormalize();
		}
	}
	public void zeroAllPaths() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.zeroPoints();
		}
	}
	public void reverseAllPaths() {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.reverse();
		}
	}
	
	/**
	 * Clones each path through BezierPath.cloneThis into a new group with its own list and copies
	 * the group label.
	 */
	public BezierGroup cloneThis() {
		BezierGroup newGroup = new BezierGroup();
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			newGroup.addPath(path.cloneThis());
		}
		newGroup.label = label;
		return newGroup;
	}
	/**
	 * Same as cloneThis but clones each path through cloneAsUnweighted.
	 */
	public BezierGroup cloneAsUnweighted() {
		BezierGroup newGroup = new BezierGroup();
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			newGroup.addPath(path.cloneAsUnweighted());
		}
		newGroup.label = label;
		return newGroup;
	}
	/**
	 * Copies state path by path from the equally labeled path in otherGroup, then takes its label;
	 * paths that exist only in otherGroup are not added, and a label missing there passes null to
	 * matchState. Returns this for chaining.
	 */
	public BezierGroup matchState(BezierGroup otherGroup) {
		for (int n = 0, ll = _paths.getLength(); n < ll; n++) {
			BezierPath path = _paths.get(n);
			path.matchState(otherGroup.getPath(path.label));
		}
		label = otherGroup.label;
		return this;
	}
	
	/**
	 * Builds a new group holding one empty path per source path, in source order; the group label
	 * is not copied.
	 */
	public static BezierGroup getEmptyGroupBasedOn(BezierGroup srcGroup) {
		BezierGroup rtnGroup = new BezierGroup();
		CustomArray<BezierPath> srcPaths = srcGroup.getPaths();
		for (int i = 0, ll = srcPaths.getLength(); i < ll; i++) {
			BezierPath srcShape = srcPaths.get(i);
			BezierPath rtnShape = BezierPath.getEmptyPathBasedOn(srcShape);
			rtnGroup.addPath(rtnShape);
		}
		return rtnGroup;
	}
	
	public static void blendGroups(BezierGroup setA, BezierGroup setB, BezierGroup destSet, double prog) {
		blendGroups(setA, setB, destSet, prog, false);
	}
	/**
	 * The loop is driven by setA's paths: for each, the same-labeled paths in setB and destSet are
	 * found and handed to BezierPath.blendPaths with prog. Paths present only in setB or destSet
	 * are never touched, and a label missing from either passes null.
	 */
	public static void blendGroups(BezierGroup setA, BezierGroup setB, BezierGroup destSet, double prog, boolean simpleBlend) {
		int n, ll;
		BezierPath pathA, pathB, destPath;
		CustomArray<BezierPath> pathsA = setA.getPaths();
		for (n = 0, ll = pathsA.getLength(); n < ll; n++) {
			pathA = pathsA.get(n);
			pathB = setB.getPath(pathA.label);
			destPath = destSet.getPath(pathA.label);
			BezierPath.blendPaths(pathA, pathB, destPath, prog, simpleBlend);
		}
		
	}
	/**
	 * Same label pairing as blendGroups, with each trio handed to BezierPath.subtractPaths.
	 */
	public static void subtractGroups(BezierGroup setA, BezierGroup setB, BezierGroup destSet) {
		int n, ll;
		BezierPath pathA, pathB, destPath;
		CustomArray<BezierPath> pathsA = setA.getPaths();
		for (n = 0, ll = pathsA.getLength(); n < ll; n++) {
			pathA = pathsA.get(n);
			pathB = setB.getPath(pathA.label);
			destPath = destSet.getPath(pathA.label);
			BezierPath.subtractPaths(pathA, pathB, destPath);
		}
		
	}
	/**
	 * Same label pairing as blendGroups, with each trio handed to BezierPath.addPaths.
	 */
	public static void addGroups(BezierGroup setA, BezierGroup setB, BezierGroup destSet) {
		int n, ll;
		BezierPath pathA, pathB, destPath;
		CustomArray<BezierPath> pathsA = setA.getPaths();
		for (n = 0, ll = pathsA.getLength(); n < ll; n++) {
			pathA = pathsA.get(n);
			pathB = setB.getPath(pathA.label);
			destPath = destSet.getPath(pathA.label);
			BezierPath.addPaths(pathA, pathB, destPath);
		}
	}
	public CustomArray<String> getPathLabels() {
		CustomArray<String> rtnArr = new CustomArray<String>();
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			rtnArr.push(path.label);
		}
		return rtnArr;
	}
	/**
	 * Relabels each path from "path" and its position via Globals.joinStrings, so the counter i
	 * always equals j; two groups relabeled this way then pair their paths by position in every
	 * label-matched operation.
	 */
	public void autoLabelPaths() {
		int i = 0;
		for (int j = 0, ll = _paths.getLength(); j < ll; j++) {
			BezierPath path = _paths.get(j);
			path.label = Globals.joinStrings("path", Globals.intToString(i));
			i++;
		}
	}
	
	public static void blendMultipleGroupsFromControl(BezierGroup destGroup, BezierGroup controlGroup, CustomArray<BezierGroup> groupArr, FloatArray ratioArr) {
		blendMultipleGroupsFromControl(destGroup, controlGroup, groupArr, ratioArr, true);
	}
	/**
	 * The path count comes from controlGroup while source paths are read by index n, so every
	 * group in groupArr needs at least that many paths, and ratioArr needs an entry per group. For
	 * each group i and path n, BezierPath.addPath receives the dest and control paths found by the
	 * source path's label, with weight ratioArr[i]; with two groups at 0.3 and 0.7, every path
	 * gets two addPath calls, one per ratio.
	 */
	public static void blendMultipleGroupsFromControl(BezierGroup destGroup, BezierGroup controlGroup, CustomArray<BezierGroup> groupArr, FloatArray ratioArr, boolean simpleBlend) {
		BezierGroup srcGroup;
		int i, n, numPaths, numGroupsToBlend;
		numPaths = controlGroup.numPaths();
		numGroupsToBlend = groupArr.getLength();
		// Dest takes control's state and label before any group is applied, so the per-group
		// addPath calls start from control.
		destGroup.matchState(controlGroup);
		String label;
		BezierPath destPath, controlPath, srcPath;
		double addFrac;
		for (i = 0; i < numGroupsToBlend; i++) {
			srcGroup = groupArr.get(i);
			addFrac = ratioArr.get(i);
			
			for (n = 0; n < numPaths; n++) {
				srcPath = srcGroup.getPaths().get(n);
				label = srcPath.label;
				destPath = destGroup.getPath(label);
				controlPath = controlGroup.getPath(label);
			
				BezierPath.addPath(destPath, controlPath, srcPath, addFrac, simpleBlend);
			}
		}
	}
	public Bounds getBounds() {
		return getBounds(20);
	}
	/**
	 * Begins with a cleared Bounds and merges each path's bounds sampled at ptsPerSeg points per
	 * segment (20 by default); an empty group returns the cleared bounds.
	 */
	public Bounds getBounds(int ptsPerSeg) {
		Bounds rtnBnds = new Bounds();
		rtnBnds.clear();
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			rtnBnds.integrateBounds(path.getBounds(ptsPerSeg));
		}
		return rtnBnds;
	}
	
	public void simpleDrawFill(Graphics g, int colr) {
		simpleDrawFill(g, colr, 100);
	}
	/**
	 * beginFill is issued before every path, so each path is drawn as its own fill; numPts (100 by
	 * default) is passed to simpleDraw.
	 */
	public void simpleDrawFill(Graphics g, int colr, int numPts) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			g.beginFill(colr);
			path.simpleDraw(g, numPts);
		}
	}
	
	public void simpleDrawOutline(Graphics g, double weight, int colr) {
		simpleDrawOutline(g, weight, colr, 100);
	}
	/**
	 * lineStyle is set again before every path with the same weight and colour; numPts defaults to
	 * 100.
	 */
	public void simpleDrawOutline(Graphics g, double weight, int colr, int numPts) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			g.lineStyle(weight, colr);
			path.simpleDraw(g, numPts);
		}
	}
	
	public void drawOptimized(Graphics g, int colr) {
		drawOptimized(g, colr, 5);
	}
	/**
	 * Each path is sampled into points at numPtsPerSeg per segment (5 by default); vertex data is
	 * set from the path before beginFill, then the points are drawn by DrawUtil.drawPointCircuit.
	 */
	public void drawOptimized(Graphics g, int colr, int numPtsPerSeg) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			PointArray pts = BezierUtil.getPointsFromBezierLoop(path, numPtsPerSeg, false, true);
			VertexData.setFirstVertexFracFromBezierPath(g, path);
			g.beginFill(colr);
			DrawUtil.drawPointCircuit(g, pts);
		}
	}
	
	public void drawWithPointDistro(Graphics g, int colr) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			g.beginFill(colr);
			path.drawWithPointDistro(g);
		}
	}
	
	public void drawWithCubicCurves(Graphics g, int colr) {
		drawWithCubicCurves(g, colr, true);
	}
	/**
	 * The second argument to the path's drawWithCubicCurves is fixed at true; only doWeighting is
	 * passed through.
	 */
	public void drawWithCubicCurves(Graphics g, int colr, boolean doWeighting) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			g.beginFill(colr);
			path.drawWithCubicCurves(g, true, doWeighting);
		}
	}
	
	public void setDoWeighting(boolean boo) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.setDoWeighting(boo);
		}
	}
	public void roundDistroToScale(double scl) {
		for (int i = 0, ll = _paths.getLength(); i < ll; i++) {
			BezierPath path = _paths.get(i);
			path.roundDistroToScale(scl);
		}
	}
	
}
