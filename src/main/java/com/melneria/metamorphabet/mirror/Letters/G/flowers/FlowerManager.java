/*
 * Turns object position data into garden flowers, gives each a palette, petal spine and petal
 * shape, then grows them one at a time and recycles them once they finish. Setup loads the shared
 * colours and bezier paths and makes one GardenFlower per position entry. It then sorts the
 * flowers by x into a grow sequence, which sets both the growth order and the neighbours checked
 * when picking palettes. step spends the requested growth by starting at most one dormant flower
 * each time its counter completes, then steps every flower and reconfigures any that report
 * completion. updateRender clears the shared stem shape once and then redraws every flower.
 */
package com.melneria.metamorphabet.mirror.Letters.G.flowers;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.G.GardenCollisionObject;
import com.melneria.metamorphabet.mirror.Letters.G.ghosts.GhostManager;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class FlowerManager  {
	/**
	 * Kept in position-data order, unlike _growSequence, which is sorted by x; configFlower uses
	 * this order for depth fading.
	 */
	CustomArray<GardenFlower> _flowers;
	
//  ::flower manager
	private GhostManager _ghostManager;
	private CoordTranslator3DRoteZPlane _touchTranslator;
	private ThreeDeePoint _anchorPoint;
	private ProgCounter _newItemGrowCounter;
	private boolean _allObjectsGrown;
	/**
	 * At 1, each counter completion starts at most one flower.
	 */
	private final double MAX_GROWTH_PER_STEP = 1;
	/**
	 * Growth requested but not yet spent; step clamps it to the flower count.
	 */
	private double _pendingGrowth;
  public boolean hasBegunGrowing;
	/**
	 * 1 walks the grow sequence from the lowest x; any other value walks it from the highest.
	 */
	private int _growDir;
	private CustomArray<GardenFlower> _growSequence;
	private double _baseY;
	private DisplayObject _touchSpace;
	/**
	 * Reused list; getGuitarCollisionTargets clears and refills it on each call.
	 */
	private CustomArray<GardenCollisionObject> _collisionTargets;
	
//  ::shared flower stuff
	private int numPetalTypes;
	private int numPalettes;
	private IntArray _lightColors;
	private IntArray _darkColors;
	private int _stemColor;
	private CustomArray<BezierPath> petalShapes;
	private CustomArray<BezierPath> initPetalSpinePaths;
	private CustomArray<BezierPath> endPetalSpinePaths;
	private int _fadeColor;
	private Shape _stemShape;
	
	public FlowerManager() {  }
	public FlowerManager(ThreeDeePoint anchorPoint, GhostManager ghostManager, ObjPosSet objPosSet, Palette masterPalette, int fadeColr, double baseY, DisplayObject touchSpace, Shape stemShape) {
		// For a subclass this does nothing, so setup happens only through initializeFlowerManager.
		if (getClass() == FlowerManager.class) {  initializeFlowerManager(anchorPoint, ghostManager, objPosSet, masterPalette, fadeColr, baseY, touchSpace, stemShape);  }
	}
	protected void initializeFlowerManager(ThreeDeePoint anchorPoint, GhostManager ghostManager, ObjPosSet objPosSet, Palette masterPalette, int fadeColr, double baseY, DisplayObject touchSpace, Shape stemShape) {
		objPosSet.scale(1);
		// Flips the position data vertically before it is read; each entry's y later becomes a
		// flower's z.
		objPosSet.scaleY(-1);
		
		_fadeColor = fadeColr;
		
		_anchorPoint = anchorPoint;
		_ghostManager = ghostManager;
		_baseY  = baseY;
		_touchSpace = touchSpace;
		
		_stemShape = stemShape;
		
		_growDir = 1;
		
		_touchTranslator = new CoordTranslator3DRoteZPlane(_anchorPoint, false);
		_flowers = new CustomArray<GardenFlower>();
		_collisionTargets = new CustomArray<GardenCollisionObject>();
		
		masterPalette.sortContents();
		// Each child palette adds one light and one dark colour at the same index, so a single
		// palIndex selects a matching pair.
		CustomArray<Palette> flowerPalettes = masterPalette.getChildPalettes();
		
		_stemColor = masterPalette.getColor("stem");
		_lightColors = new IntArray();
		_darkColors = new IntArray();
		int paletteCount = flowerPalettes.getLength();
		for (int paletteIndex = 0; paletteIndex < paletteCount; paletteIndex++) {
			Palette pal = flowerPalettes.get(paletteIndex);
			_lightColors.push(pal.getColor("light"));
			_darkColors.push(pal.getColor("dark"));
		}
		
		BezierGroup spineBezSet = DataManager.getBezierGroup("G_flowerSpines");
		BezierGroup petalBezSet = DataManager.getWeightedBezierGroup("G_flowerPetals");
		
		// Flips the spines vertically, as the position data was flipped.
		spineBezSet.scalePointsY(-1);
		
		initPetalSpinePaths = new CustomArray<BezierPath>();
		endPetalSpinePaths = new CustomArray<BezierPath>();
		petalShapes = new CustomArray<BezierPath>();
		
		// Reads spine_0_init, spine_1_init and so on until an init path is missing; each matching
		// _end path is scaled without a null check, so it must exist.
		for (int n = 0; ; n++) {
			String initName = Globals.joinStrings(Globals.joinStrings("spine_", Globals.intToString(n)), "_init");
			if (spineBezSet.getPath(initName) == null)  {  break;  }
			String endName = Globals.joinStrings(Globals.joinStrings("spine_", Globals.intToString(n)), "_end");
			
			BezierPath initPath = spineBezSet.getPath(initName);
			BezierPath endPath = spineBezSet.getPath(endName);
			
			initPath.scalePoints(0.7);
			endPath.scalePoints(0.7);
			
			initPath.zeroPoints();
			endPath.zeroPoints();
			
			initPetalSpinePaths.push(initPath);
			endPetalSpinePaths.push(endPath);
		}
		
		for (int n = 0; ; n++) {
			String shapeName = Globals.joinStrings("petal_", Globals.intToString(n));
			if (petalBezSet.getPath(shapeName) == null)  {  break;  }
			BezierPath petalPath = petalBezSet.getPath(shapeName);
			petalPath.zeroX();
			// Shifts the path so its last point lies on y = 0, then halves its size.
			petalPath.shiftPoints(0, -petalPath.getLastPoint().y);
			petalPath.scalePoints(0.5);
      // Only on device tiers of 3 or below; phones and pods use 0.5, other devices 0.667.
      if (Globals.iPadEquivalent <= 3) {  petalPath.roundDistroToScale(Globals.isPhoneOrPod ? 0.5 : 0.667);  }
			petalShapes.push(petalPath);
		}
		
		numPetalTypes = petalShapes.getLength();
		numPalettes = flowerPalettes.getLength();
		
		// Keyed on x, so the grow sequence runs left to right across the garden.
		Sorter<GardenFlower> sorter = new Sorter<GardenFlower>();
		
		CustomArray<ObjPosData> objects = objPosSet.getObjects();
		int objectCount = objects.getLength();
		for (int objIndex = 0; objIndex < objectCount; objIndex++) {
			ObjPosData objPos = objects.get(objIndex);
			GardenFlower flower = addFlower(objPos);
			sorter.addObject(flower, objPos.x);
		}
		_pendingGrowth = 0;
		// step starts a new flower only when this counter completes, and resets it afterwards.
		_newItemGrowCounter = new ProgCounter(10);
		objDestroyCount = 0;
		sorter.sort();
		_growSequence = sorter.getAllObjects();
		
		int growCount = _growSequence.getLength();
		// Must run after _growSequence is set, because configFlower looks up neighbours in it.
		for (int growIndex = 0; growIndex < growCount; growIndex++) {
			GardenFlower flower = _growSequence.get(growIndex);
			configFlower(flower);
		}		
		
	}
	
	/**
	 * Draws random palettes until one differs from this flower's own and from the four flowers
	 * before it in the grow sequence, wrapping around. For example, with currIndex 1 and 8 flowers
	 * it checks sequence slots 1, 0, 7, 6 and 5. Because slot 0 is the flower itself, a recycled
	 * flower never keeps its previous palette. Spine, petal shape and a petal count of 5 or 6 are
	 * random.
	 */
	private void configFlower(GardenFlower flower) {
		int palIndex = -1;
		int numToCheckBack = 5;
		int currIndex = _growSequence.indexOf(flower);
		int ll = _growSequence.getLength();
		boolean isGood = false;
		while (!isGood) {
			isGood = true;
			palIndex = Globals.floor(Math.random() * numPalettes);
			for (int n = 0; n < numToCheckBack; n++) {
				int p = (((currIndex - n) + ll) % ll);
				GardenFlower lastFlower = _growSequence.get(p);
				if (lastFlower.palIndex == palIndex) {  
					isGood = false;
					break;
				}
			}
		}
		flower.palIndex = palIndex;
		int spineIndex = Globals.floor(Math.random() * initPetalSpinePaths.getLength());
		int petalIndex = Globals.floor(Math.random() * numPetalTypes);
		int numPetals = Globals.floor(Math.random() * 2) + 5;
		// Runs from 1 for the first flower in _flowers to 0 for the last. With 5 flowers, index 1
		// gives 0.75, so the colours blend 15% toward the fade colour.
		double depthFrac = 1 - _flowers.indexOf(flower) / (double)(_flowers.getLength() - 1);
		int lightColr = ColorTools.blend(_lightColors.get(palIndex), _fadeColor, 0.2 * depthFrac);
		int darkColr = ColorTools.blend(_darkColors.get(palIndex), _fadeColor, 0.2 * depthFrac);
		// The centre is the light colour blended 75% toward white.
		int centerColr = ColorTools.blend(lightColr, 0xffffff, 0.75);
		BezierPath initPetalSpinePath = initPetalSpinePaths.get(spineIndex);
		BezierPath endPetalSpinePath = endPetalSpinePaths.get(spineIndex);
		BezierPath petalShape = petalShapes.get(petalIndex);
		
		// Passes clones so that each flower owns its own copies of the shared paths.
		flower.config(numPetals, lightColr, darkColr, centerColr, _fadeColor, initPetalSpinePath.cloneThis(), endPetalSpinePath.cloneThis(), petalShape.cloneThis());
		
	}
	
	/**
	 * Tilt is the negated rotation and facing is asin(scaleX / scaleY) + π. For example, equal
	 * scales give π/2 + π = 3π/2. The radius equals the full actual width. The sign of x picks the
	 * left or right pluck sound.
	 */
	private GardenFlower addFlower(ObjPosData objPos) {
		
		double tilt = -objPos.rote;
		double scl = objPos.scaleX / objPos.scaleY;
		double facing = Math.asin(scl) + Math.PI;
		double r = (objPos.getActualWidth() / 2) * 2;
		double xVal = objPos.x;
		// The position's y becomes the flower's depth, while every flower stands at _baseY.
		double zVal = objPos.y;
		
		int side;
		if (objPos.x < 0) { side = -1; } else { side = 1; }
		
		GardenFlower flower = new GardenFlower(_anchorPoint, (side == -1) ? "flower.pluck.left" : "flower.pluck.right", r, xVal, _baseY, zVal, tilt, facing, _touchTranslator, _touchSpace, _ghostManager, _stemShape, _stemColor);
		_flowers.push(flower);
		_collisionTargets.push(flower.getCollisionObject());
		
		return flower;   
	}
	
	/**
	 * Stops at the first flower that claims the touch, so later flowers are not asked.
	 */
	public boolean usingTouch(TouchVector touch) {
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			if (flower.usingTouch(touch)) {  return true;  }
		}
		return false;
	}
	public boolean isFullyGrown() {  return _allObjectsGrown;  }
	/**
	 * Returns the same reused list each time, holding only active, unplucked flowers.
	 */
	public CustomArray<GardenCollisionObject> getGuitarCollisionTargets() {
		_collisionTargets.setLength(0);
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			if (flower.isActive() && !flower.isPlucked()) {
				_collisionTargets.push(flower.getCollisionObject());
			}
		}
		return _collisionTargets;
	}
	
	public void setTouchActive(boolean boo) {
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			flower.setTouchActive(boo);
		}
	}
	/**
	 * Counts flowers that step has reset and reconfigured after they completed.
	 */
	private int objDestroyCount;
	public boolean objectsHaveBeenDestroyed(int numObjects) {  return objDestroyCount >= numObjects;  }
	
	
	public void step(double newAddGrowth) {
		if (!_allObjectsGrown) {
      // Latches true on the first positive growth.
      hasBegunGrowing = hasBegunGrowing || newAddGrowth > 0;
			_pendingGrowth += newAddGrowth;
			if (_pendingGrowth > _flowers.getLength()) {  _pendingGrowth = _flowers.getLength();  }
			int ll = _flowers.getLength();
			_newItemGrowCounter.step();
			if (_newItemGrowCounter.getIsComplete()) {
				double addGrowth = Globals.min(_pendingGrowth, MAX_GROWTH_PER_STEP);
				_pendingGrowth -= addGrowth;
				_newItemGrowCounter.reset();
				// Stays true only when growth was available but every flower was already active;
				// in that case the pending growth is discarded below.
				boolean allFruitGrown = addGrowth > 0;
				if (addGrowth > 0) {
					for (int n = 0; n < ll; n++) {
						int i = (_growDir == 1) ? n : ll - 1 - n;
						GardenFlower object = _growSequence.get(i);
						if (!object.isActive())  {
							object.initGrow();
							Globals.fireSound("flower.grow");
							Globals.rollingSound("flower.grow.rolling", 1);
							addGrowth -= 1;
							allFruitGrown = false;
							// Returns at once after starting a flower, which skips the per-flower
							// stepping below for this call. Even fractional growth starts a whole
							// flower: pending 0.5 gives addGrowth 0.5, which becomes -0.5 after
							// one start.
							if (addGrowth <= 0) {  return;  }
						} else {
							// Active flowers passed on the walk to the next dormant one are
							// reminded of their growth.
							object.remindGrowth();  
						}
					}
				}
				if (allFruitGrown) {  _pendingGrowth = 0;  }  //  end if
			}  //  end if
		}
		// Recomputed from every flower on each call; flowers keep stepping after all have grown.
		_allObjectsGrown = true;
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			flower.step();
			if (!flower.isFullyGrown()) {  _allObjectsGrown = false;  }
			// Completed flowers are recycled in place with a fresh palette and shapes.
			if (flower.isComplete()) {
				flower.reset();
				configFlower(flower);
				objDestroyCount++;
			}
		}
	}
	
	public boolean isGrownToProg(double val) {
		int numGrown = 0;
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			if (flower.isFullyGrown()) {  numGrown++;  }
		}
		// For example, 3 of 4 grown gives 0.75, which passes for val 0.7.
		return ((double) numGrown / _flowers.getLength() >= val);
	}
	
	public void updateRender(ThreeDeeTransform trans) {
		_touchTranslator.updateTransform(trans);
		// Cleared once here because each flower's stem draws onto this shared shape.
		_stemShape.graphics.clear();
		int flowerCount = _flowers.getLength();
		for (int flowerIndex = 0; flowerIndex < flowerCount; flowerIndex++) {
			GardenFlower flower = _flowers.get(flowerIndex);
			flower.updateRender(trans);
		}
	}
	
	public GardenFlower getFlower(int n) {  return _flowers.get(n);  }
	
	public void setGrowDirection(int i) {  _growDir = i;  }
	
//  FLOWER MANAGER 
	
	
	
	
}
