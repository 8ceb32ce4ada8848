/*
 * Draws every kid of a swarm model as a SwooperRender and keeps each one layered in front of or
 * behind a central end object. Construction adds four children and creates one render per model
 * kid, with a random palette and a cycled hair type. updateRender steps each render, moves it
 * between the back and front containers as its depth crosses this part's anchor depth, and draws
 * shadows for kids in front. It then re-sorts both containers. addRender also sets each model's
 * paletteRef, which StarLayerDance reads.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.SpaceTheEnd;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class KidSwarmRender extends ThreeDeePart {
	
	private DepthContainer _aftContainer;
	private DepthContainer _foreContainer;
	private DepthContainer _midContainer;
	private SpaceTheEnd _theEnd;

	private int bgColor;
	private CustomArray<SwooperRender> _renders;
	private IntArray hairTypes;
	private Sprite _shadowMask;
	private int bodyColor;
	private int buttonColor;
	private Palette _workPal;
	
	public KidSwarmRender() { }
	public KidSwarmRender(ThreeDeePoint aPt, KidSwarmModel model, Palette pal, int bgColr, Sprite shadowMask, SpaceTheEnd theEnd) {
		if (getClass() == KidSwarmRender.class) {
			initializeKidSwarmRender(aPt, model, pal, bgColr, shadowMask, theEnd);
		}
	}
	protected void initializeKidSwarmRender(ThreeDeePoint aPt, KidSwarmModel model, Palette pal, int bgColr, Sprite shadowMask, SpaceTheEnd theEnd) {
		super.initializeThreeDeePart(aPt);
		bgColor = bgColr;
		_shadowMask = shadowMask;
		_theEnd = theEnd;
		
		_aftContainer = new DepthContainer();
		_foreContainer = new DepthContainer();
		_midContainer = new DepthContainer();
		// The children are added in this order: back kids, end object, middle clips, front kids.
		// updateRender moves kids only between the first and the last of these.
		addChild(_aftContainer);
		addChild(_theEnd);
		addChild(_midContainer);
		addChild(_foreContainer);
		
		int numSwarmites = model.numSwarmites;
		_renders = new CustomArray<SwooperRender>();
		hairTypes = KidHead.getHairTypes();
		_workPal = pal.copy();
		bodyColor = pal.getColor("body");
		buttonColor = pal.getColor("buttons");
		for (int n = 0;n<numSwarmites;n++) {
			addRender(model.getKidSwoopModel(n));
		}
	}
	public void addRender(SwooperModel model) {
		Palette kidPal = getRandomPalette(_workPal);
		int n = _renders.getLength();
		// Hair types cycle by render count: with 3 types, the fifth render (n 4) takes type 1.
		int hairType = hairTypes.get(n%hairTypes.length);

		SwooperRender kidRender = new SwooperRender(anchorPoint, model, hairType, kidPal, bgColor, _shadowMask);
		// The model gets its palette here. StarLayerDance reads the body color from paletteRef, so
		// this render set must be built before a star layer on the same model.
		model.configTouch(kidRender, this);
		model.paletteRef = kidPal;
		_renders.push(kidRender);
		_aftContainer.addPart(kidRender);
	}
	private Palette getRandomPalette(Palette pal) {
		Palette rtnPal = new Palette();
		Palette skinPal = pal.getPalette("skin");
		Palette hairPal = pal.getPalette("hair");
		// Skin, body and hair are each drawn at random from the working palette's sub-palettes.
		// Buttons are the body color blended halfway to white, so a black body gives mid grey
		// buttons.
		Palette bodyPal = pal.getPalette("bodyOld");
		rtnPal.addColor("skin", getAndRemoveColor(skinPal));
		int bodyColr = getAndRemoveColor(bodyPal);
		rtnPal.addColor("body", bodyColr);
		rtnPal.addColor("buttons", ColorTools.blend(bodyColr, 0xffffff, 0.5));
		rtnPal.addColor("hair", getAndRemoveColor(hairPal));
		return rtnPal;
	}
	private int getAndRemoveColor(Palette pal) {
		String key = ShortCuts.getRandomFromArray(pal.getAllKeys());
		int colr = pal.getColor(key);
		// Removing the drawn key means later kids pick from the colors that remain in that
		// sub-palette.
		pal.removeColor(key);
		return colr;
	}
	public void updateRender(ThreeDeeTransform trans, boolean drawShadowForms) {
		double midDepth = anchorPoint.depth;
		double shadowPlaneDepth = _theEnd.getShadowPlaneDepth();
		int renderCount = _renders.getLength();
		for (int r = 0; r < renderCount; r++) {
			SwooperRender swarmite = _renders.get(r);
			swarmite.stepAndUpdateRender(trans);
			double dpth = swarmite.anchorPoint.depth;
			// A kid counts as in front when its depth is greater than this part's anchor depth.
			boolean inFront = dpth > midDepth;
			// A kid switches container only when its side has changed and it is either being
			// dragged or its visible bounds miss the end object. An undragged kid that overlaps
			// the end object keeps its current layer until it clears the end object.
			if (((swarmite.getParent() == _aftContainer && inFront) || (swarmite.getParent() == _foreContainer && !inFront)) && (swarmite.isBeingDragged() || !_theEnd.checkBoundsHit(swarmite.getVizBounds()))) {
				swarmite.inFront = inFront;
				if (inFront && swarmite.getParent() == _aftContainer) {
					_aftContainer.removePart(swarmite);
					_foreContainer.addPart(swarmite);
				} else if (!inFront && swarmite.getParent() == _foreContainer) {
					_foreContainer.removePart(swarmite);
					_aftContainer.addPart(swarmite);
				}
			}
			// Shadows are drawn on the end object's shadow plane, and only for kids flagged in
			// front whose shadow bounds hit the end object.
			if (drawShadowForms && swarmite.inFront && _theEnd.checkBoundsHit(swarmite.getShadowVizBounds(shadowPlaneDepth))) {
				swarmite.drawShadow(shadowPlaneDepth);
			}
		};
		// Sorting after the loop puts both containers in depth order, including this frame's
		// moves.
		_aftContainer.updateDepths();
		_foreContainer.updateDepths();
	}
	public CustomArray<SwooperRender> getRenders() { return  _renders; }
	public void removeRenderAtIndex(int i) {
		SwooperRender render = _renders.get(i);
		// The render is taken out of whichever container currently holds it before it leaves the
		// list.
		if (render.getParent() == _foreContainer) {
			_foreContainer.removePart(render);
		} else {
			_aftContainer.removePart(render);
		}
		_renders.splice(i, 1);
	}
	public void addMiddleLayerObject(DisplayObject obj) { _midContainer.addBgClip(obj); }
}
