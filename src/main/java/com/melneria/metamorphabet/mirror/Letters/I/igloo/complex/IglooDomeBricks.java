/*
 * Builds an igloo dome as a grid of brick units, one per segment and side of the outer lattice,
 * and groups neighbouring units that share a colour index into larger bricks. Each grouping stops
 * at the end of a segment row. setPaletteWithTint colours each unit, gives it its quad corners
 * from the inner and outer lattices, then hardens each brick. Rendering clears the shared outer
 * shell, locates and draws each brick, and then re-sorts depths.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooSection;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooDomeBricks extends IglooSection
{

    protected CustomArray<IglooBrickUnit> allBrickUnits;
    /**
     * Indexed [segment][side]: one unit per lattice cell.
     */
    protected CustomArray<CustomArray<IglooBrickUnit>> brickUnitMatrix;
    protected CustomArray<IglooBrick> allBricks;
    /**
     * Indexed [segment][brick index within that row], not by side, since one brick can span
     * several sides.
     */
    protected CustomArray<CustomArray<IglooBrick>> brickMatrix;
    protected Shape outerShell;

    protected CustomArray layerClips;

    protected ThreeDeeSleeveLattice _outerLattice, _innerLattice;

    public IglooDomeBricks()
    {
    }

    public IglooDomeBricks(ThreeDeePoint inAnchor, ThreeDeeSleeveLattice outerLattice, ThreeDeeSleeveLattice innerLattice)
    {
        if (this.getClass() == IglooDomeBricks.class)
            this.initializeIglooDomeBricks(inAnchor, outerLattice, innerLattice);
    }

    protected void initializeIglooDomeBricks(ThreeDeePoint inAnchor, ThreeDeeSleeveLattice outerLattice, ThreeDeeSleeveLattice innerLattice)
    {
        super.initializeIglooSection(inAnchor);

        layerClips = new CustomArray();

        brickUnitMatrix = new CustomArray<CustomArray<IglooBrickUnit>>();
        allBrickUnits = new CustomArray<IglooBrickUnit>();

        brickMatrix = new CustomArray<CustomArray<IglooBrick>>();
        allBricks = new CustomArray<IglooBrick>();

        outerShell = new Shape();
        this.addFgClip(outerShell);

        _innerLattice = innerLattice;
        _outerLattice = outerLattice;
        // Both lattices are re-anchored to this section, so their points move with it.
        _innerLattice.setAnchorPoint(anchorPoint);
        _outerLattice.setAnchorPoint(anchorPoint);

        // Grid size comes from the outer lattice only, and the inner lattice is assumed to match
        // it.
        numSegs = outerLattice.numSegs;
        numSides = outerLattice.numSides;

        int seg, side, i;
        for (seg = 0; seg < numSegs; seg ++)
        {
            CustomArray<IglooBrickUnit> row = new CustomArray<IglooBrickUnit>();
            brickUnitMatrix.set(seg, row);
            for (side = 0; side < numSides; side ++)
            {
                IglooBrickUnit brickUnit = new IglooBrickUnit(anchorPoint, outerShell);
                allBrickUnits.push(brickUnit);
                row.set(side, brickUnit);
            }
        }
        IglooBrick currBrick = null;
        int lastIndex = -1;
        for (seg = 0; seg < numSegs; seg ++)
        {
            CustomArray<IglooBrick> matrixRow = new CustomArray<IglooBrick>();
            brickMatrix.set(seg, matrixRow);
            for (side = 0; side < numSides; side ++)
            {
                int indx = this.getColorIndexForBrick(side, seg, 5);
                //enforce brick group ends at segment line, for clean segment transformations
                if (indx != lastIndex || side == 0)
                {
                    // At side 0 the previous brick was already pushed after its row's loop, so
                    // pushing it again would duplicate it.
                    if (side != 0)
                    {
                        allBricks.push(currBrick);
                        matrixRow.push(currBrick);
                    }
                    // The brick being closed is fused here. It is null only at the very first
                    // cell.
                    if (currBrick != null)
                        currBrick.fuseUnits();
                    currBrick = new IglooBrick(anchorPoint);
                    lastIndex = indx;
                }
                currBrick.addUnit(brickUnitMatrix.get(seg).get(side));
            }
            matrixRow.push(currBrick);
            allBricks.push(currBrick);
        }
        // The last brick is never followed by a new one, so it is fused after the loop.
        currBrick.fuseUnits();

        IglooBrickUnit brickUnit;
        int unitNum = allBrickUnits.getLength();
        for (i = 0; i < unitNum; i ++)
        {
            brickUnit = allBrickUnits.get(i);
            // Units, not bricks, are added as display parts, each with its own depth reference
            // used by updateDepths.
            addPart(brickUnit, brickUnit.getDepthRef());
        }
    }

    public void setPaletteWithTint(Palette pal, int fadeColor)
    {
        IntArray colrs = this.getColorArrayFromPalette(pal);
        IglooBrickUnit brickUnit;
        int numColrs = colrs.length;
        int seg, side, i;
        for (seg = 0; seg < numSegs; seg ++)
        {
            for (side = 0; side < numSides; side ++)
            {
                brickUnit = brickUnitMatrix.get(seg).get(side);
                // Colour choice uses the palette's actual size, whereas grouping used a fixed 5.
                // The two groupings agree only when the palette has 5 colours.
                brickUnit.setColor(colrs.get(this.getColorIndexForBrick(side, seg, numColrs)), fadeColor);
            }
        }

        CustomArray<ThreeDeePoint> pointsA, pointsB;
        int segA, segB, sideA, sideB;

        for (segA = 0; segA < numSegs; segA++)
        {
            // The quad spans row segA to segA+1, so the lattices are read one segment past the
            // last brick row.
            segB = segA + 1;
            for (sideA = 0; sideA < numSides; sideA++)
            {
                // Sides wrap around, so the last side's quad closes against side 0.
                sideB = (sideA + 1) % numSides;
                // Each face lists inner then outer points in the same segment order, and pointsA
                // and pointsB are the two side edges of one brick unit.
                pointsA = new CustomArray<ThreeDeePoint>(
                        new ThreeDeePoint[]
                        {
                            _innerLattice.getPoint(segB, sideA), _innerLattice.getPoint(segA, sideA),
                            _outerLattice.getPoint(segA, sideA), _outerLattice.getPoint(segB, sideA)
                        }
                );
                pointsB = new CustomArray<ThreeDeePoint>(
                        new ThreeDeePoint[]
                        {
                            _innerLattice.getPoint(segB, sideB), _innerLattice.getPoint(segA, sideB),
                            _outerLattice.getPoint(segA, sideB), _outerLattice.getPoint(segB, sideB)
                        }
                );
                brickUnit = brickUnitMatrix.get(segA).get(sideA);
                brickUnit.setSourcePoints(pointsA, pointsB);
            }
        }

        IglooBrick brick;
        int brickNum = allBricks.getLength();
        for (i = 0; i < brickNum; i++)
        {
            brick = allBricks.get(i);
            // Runs after every unit has its colour and points, because hardening depends on both.
            brick.harden();
            brick.setTransform(new ThreeDeeTransform());
        }
    }

    public IglooBrick getBrick(int segment, int indx)
    {
        return brickMatrix.get(segment).get(indx);
    }

    public CustomArray<IglooBrick> getAllBricksForSegment(int segment)
    {
        return brickMatrix.get(segment);
    }

    public CustomArray<IglooBrickUnit> getAllBricksUnitsForSegment(int segment)
    {
        return brickUnitMatrix.get(segment);
    }

    @SuppressWarnings("unchecked")
    public void customRender(ThreeDeeTransform trans)
    {
        // Units draw into this shared shell, so it is wiped once per frame before any brick
        // renders.
        outerShell.graphics.clear();

        IglooBrick brick;
        int brickNum = allBricks.getLength();
        int i;
        for (i = 0; i < brickNum; i++)
        {
            brick = allBricks.get(i);
            brick.customLocate(trans);
            brick.customRender(trans);
        }

        // Depths are refreshed after every brick has been located for this frame.
        this.updateDepths();
    }

    public CustomArray getAllBricks()
    {
        return allBricks.slice();
    }

    public IntArray getSegAndSideForUnit(IglooBrickUnit brickUnit)
    {
        int seg;
        // Linear search over rows. It returns (-1, -1) when the unit belongs to no row.
        for (seg = 0; seg < numSegs; seg ++)
        {
            CustomArray<IglooBrickUnit> row = brickUnitMatrix.get(seg);
            if (row.indexOf(brickUnit) != Globals.NOT_FOUND)
                return new IntArray(seg, row.indexOf(brickUnit));
        }
        return new IntArray(-1, -1);
    }

}
