/*
 * Assembles a simple igloo from a dome and an entrance that share one anchor point and the
 * lattices of an IglooModel frame. It passes each a sub-palette and renders both.
 * initializeIglooSimple creates the frame before calling buildForms, which subclasses override to
 * swap in other dome and entrance types.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.simple;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooSimple extends ThreeDeePart
{
	
	protected IglooDomeSimple dome;
	protected IglooEntranceSimple entrance;
	protected IglooModel frame;
	
	public IglooSimple()
	{
	}
	
	public IglooSimple(ThreeDeePoint aPoint)
	{
		if (getClass() == IglooSimple.class)
		{
			initializeIglooSimple(aPoint);
		}
	}
	protected void initializeIglooSimple(ThreeDeePoint aPoint)
	{
		super.initializeThreeDeePart(aPoint);
		
		// The frame must exist before buildForms, which reads its lattices.
		frame = new IglooModel();
		
		buildForms();
		
	}
	
	protected void buildForms()
	{
		dome = new IglooDomeSimple(anchorPoint, frame.domeLattice);
		addPart(dome);
		
		
		// Rotation is not allowed here, so the entry sleeve stays a single part.
		entrance = new IglooEntranceSimple(anchorPoint, frame.outerEntryLattice, frame.innerEntryLattice, false);
		addPart(entrance);
	}
	
	public void setPalette(Palette pal)
	{
		dome.setIglooPalette(pal.getPalette("brick"));
		entrance.setIglooPalette(pal.getPalette("entrance"));
		
	}
	
	public void setScale(double scl)
	{
		frame.setScale(scl);
	}
	
	public void customRender(ThreeDeeTransform trans)
	{
		
		// Both parts are located before either is rendered.
		dome.customLocate(trans);
		entrance.customLocate(trans);
		
		dome.customRender(trans);
		entrance.customRender(trans);
	}
	
	
}
