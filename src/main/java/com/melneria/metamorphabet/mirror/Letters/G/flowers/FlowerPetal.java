/*
 * Draws one petal as a 3D shape: customRender places its point set through the given transform and
 * redraws it with ChunkRenderer in the inner and outer colours. Set colours with setColors before
 * rendering. Deactivating a petal clears its drawing.
 */
package com.melneria.metamorphabet.mirror.Letters.G.flowers;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.threeDee.ChunkRenderer;

public class FlowerPetal extends DepthContainer {
	
	private ThreeDeePointSet _points;
	private int _innerColor;
	private int _outerColor;
	private ThreeDeeTransform _localTrans;
	private boolean _active;
	
	private ChunkRenderer _chunkRenderer;
	
	public FlowerPetal() {  super();  }
	
	/**
	 * For a subclass this does nothing; setup happens through initializeFlowerPetal.
	 */
	public FlowerPetal(ThreeDeePointSet ptSet) {  super();  if (getClass() == FlowerPetal.class) {  initializeFlowerPetal(ptSet);  }  }
	protected void initializeFlowerPetal(ThreeDeePointSet ptSet) {
 super.initializeDepthContainer();
		_points = ptSet;
		
		_localTrans = new ThreeDeeTransform();
		
		_chunkRenderer = new ChunkRenderer();
		
	}
	
	public void customRender(ThreeDeeTransform trans) {
		_points.customLocate(trans);
		// Cleared so that the previous frame's petal does not remain under the new one.
		graphics.clear();
		_chunkRenderer.renderShape3d(graphics, graphics, _points, _innerColor, _outerColor);
	}
	
	public void setActive(boolean b) {  
		_active = b;  
		if (!_active)  {
			graphics.clear();
		}  
	}
	public boolean isActive() {  return _active;  }
	
	public void setColors(int innerColr, int outerColr) {
		_innerColor = innerColr;
		_outerColor = outerColr;
	}
	
//  FLOWER PETAL
}
