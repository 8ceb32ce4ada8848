/*
 * Base for transforms that move a group of igloo dome bricks: it keeps the model and dome set by
 * initializeIglooTransform, and subclasses override initialize, step and cleanup, which do nothing
 * here. hideSharedSides gathers the units of the given bricks, gets each unit's two coordinates
 * from the dome, and for each pair of units adjacent along either coordinate removes their two
 * facing sides.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.transform;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooModel;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooBrick;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooBrickUnit;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooDomeBricks;

public class IglooTransform {
	protected IglooDomeBricks dome;
	protected IglooModel model;
	
	public IglooTransform() {
		//nothin!
	}
	public IglooTransform(IglooModel iModel, IglooDomeBricks iDome) {
		// The initializer runs only when this exact class is built, so a subclass constructor
		// calls its own initializer, which chains here, and the fields are not set twice.
		if (this.getClass() == IglooTransform.class) {
			initializeIglooTransform(iModel, iDome);
		}
	}

	protected void initializeIglooTransform(IglooModel iModel, IglooDomeBricks iDome) {
		dome = iDome;
		model = iModel;
	}

	public void initialize() {
	}

	public void cleanup() {
		
	}

	public void step() {
	}

	protected void hideSharedSides(CustomArray<IglooBrick> brickArr) {
		
		// Units from all bricks share one list, so neighbours are found across brick borders as
		// well as inside a brick.
		CustomArray<IglooBrickUnit> allUnits = new CustomArray<IglooBrickUnit>();
		int brickCount = brickArr.getLength();
		for (int b = 0; b < brickCount; b++) {
			IglooBrick brick = brickArr.get(b);
			
			CustomArray<IglooBrickUnit> units = brick.getUnits();
			for (int u = 0, unitCount = units.getLength(); u < unitCount; u++) {
				IglooBrickUnit unit = units.get(u);
				allUnits.push(unit);
			}
		}
		
		int numSides = dome.numSides;
		int numSegs = dome.numSegs;
		int count = allUnits.getLength();
		for (int i = 0; i < count; i++) {
			IglooBrickUnit unit = allUnits.get(i);
			IntArray coords = dome.getSegAndSideForUnit(unit);
			// Starting at i + 1 visits each unordered pair once, and both units of the pair are
			// updated together.
			for (int j = i + 1; j < count; j++) {
				IglooBrickUnit oUnit = allUnits.get(j);
				boolean shareBrick = (unit.parentBrick == oUnit.parentBrick);
				//check sides!
				IntArray oCoords = dome.getSegAndSideForUnit(oUnit);
				if (oCoords.get(0) == coords.get(0)) { //see if ok for sides
					// Adding numSides + 1 before the modulo keeps the operand positive and wraps
					// around the ring, so neighbours give 1 or -1; with numSides 8, second
					// coordinates 7 and 0 give (0 - 7 + 9) % 8 - 1 = 1.
					double lDiff = (oCoords.get(1) - coords.get(1) + numSides + 1) % numSides - 1;
					if (lDiff == 1) {
						unit.removeSide(2, !shareBrick);
						oUnit.removeSide(3, !shareBrick);
					} else if (lDiff == -1) {
						unit.removeSide(3, !shareBrick);
						oUnit.removeSide(2, !shareBrick);
					}
				} else if (oCoords.get(1) == coords.get(1)) { //see if ok for next to
					// There is no wrap here: only a plain difference of 1 or -1 in the first
					// coordinate counts as adjacent.
					double lDiff = oCoords.get(0) - coords.get(0);
					if (lDiff == 1) {
						unit.removeSide(4, !shareBrick);
						oUnit.removeSide(5, !shareBrick);
					} else if (lDiff == -1) {
						unit.removeSide(5, !shareBrick);
						oUnit.removeSide(4, !shareBrick);
					}
				}
			}
		}
	}

	public void setComplete() {
		
	}
}
