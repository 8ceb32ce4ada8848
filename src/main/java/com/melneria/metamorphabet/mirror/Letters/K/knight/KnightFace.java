/*
 * Draws a flat face with an eye and a pupil as children of this part, placing, scaling and turning
 * them each frame from the projected anchor. It also reports touches on the face shape.
 * initializeKnightFace builds the shapes, places the pupil with setLookback(0) and wires a touch
 * handler to onTouch, which sets hasBeenTouched and fires the supplied callback. setLookback
 * slides the pupil between the fore and back eye coordinates, and setTouchActive switches touch
 * handling on or off.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathRender;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class KnightFace extends ThreeDeePart
{
	private BezierPathRender _faceForm;
	private Shape _pupilForm;
	private BezierPathRender _eyeForm;
	private BlendedVector _eyePos;
	/**
	 * A point one unit along x from the anchor; its projection relative to the anchor's gives the
	 * face's on-screen turn.
	 */
	ThreeDeePoint normal;
	public boolean hasBeenTouched;

	private TouchHandler _touchHandler;
	private Invoker _onTouchCallback;

	public KnightFace()
	{
		// dummy constructor //
		}

	public KnightFace(ThreeDeePoint aPoint,  BezierPath faceBezier, BezierPath eyeBezier, Vector2d eyeForeCoords, Vector2d eyeBackCoords, Invoker onTouchCallback)
	{
		// The initializer runs here only for an exact KnightFace; a subclass must call
		// initializeKnightFace itself.
		if (getClass() == KnightFace.class) {
			initializeKnightFace(aPoint, faceBezier, eyeBezier, eyeForeCoords, eyeBackCoords, onTouchCallback);
		}
	}

	protected void initializeKnightFace(ThreeDeePoint aPoint,  BezierPath faceBezier, BezierPath eyeBezier, Vector2d eyeForeCoords, Vector2d eyeBackCoords, Invoker onTouchCallback)
	{
		super.initializeThreeDeePart(aPoint);

		normal = new ThreeDeePoint(anchorPoint,1.0,0,0);

		faceBezier.setDoWeighting(true);
		_faceForm = new BezierPathRender(faceBezier, 20);
		VertexData.setFirstVertexFracFromBezierPath(_faceForm.graphics, faceBezier);

		_pupilForm = Globals.makeCircle(22,0);

		eyeBezier.setDoWeighting(true);
		_eyeForm = new BezierPathRender(eyeBezier, 20);


		addChild(_eyeForm);
		addChild(_pupilForm);
		addChild(_faceForm);

		_eyePos = new BlendedVector(eyeForeCoords, eyeBackCoords);
		// Places the pupil at the fore eye coordinates, with scaleX 0.8, before the first frame.
		setLookback(0);

		hasBeenTouched = false;
		_onTouchCallback = onTouchCallback;
		// "onTouch" is looked up by name
		_touchHandler = new TouchHandler(_faceForm, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1));
		_touchHandler.setPickup(false);
		_touchHandler.setReserve(false);
		}

	/**
	 * Reached only through the name-based Invoker built in the initializer, so renaming it or
	 * changing its single TouchTracker parameter stops touch handling, even though no code calls
	 * it directly.
	 */
	private void onTouch(TouchTracker touch)
	{
		hasBeenTouched = true;
		_onTouchCallback.invokeAndClear();
		}

	public void setColors(int faceColr, int eyeColr, int pupilColr)
	{
		// Each bezier render gets updateRender right after its color change, while the pupil is a
		// plain Shape recolored through Globals.
		_faceForm.setColor(faceColr);
		_faceForm.updateRender();
		Globals.setObjectColor(_pupilForm, pupilColr);
		_eyeForm.setColor(eyeColr);
		_eyeForm.updateRender();
		}

	public void customRender(ThreeDeeTransform trans)
	{
		normal.customLocate(trans);
		this.setX(anchorPoint.vx);
		this.setY(anchorPoint.vy);
		// The face scales evenly by the anchor's depth on both axes.
		this.setScaleX(anchorPoint.depth);
		this.setScaleY(anchorPoint.depth);
		// The turn is the screen angle from the projected anchor to the projected normal,
		// converted to degrees and halved. A normal lying along +x on screen gives 0, and one at
		// 90 degrees gives a rotation of 45.
		this.setRotation(Math.atan2(normal.vy - anchorPoint.vy,normal.vx - anchorPoint.vx) / Math.PI * 180 * 0.5);
		}

	public void setLookback(double prog)
	{
		_eyePos.setProg(prog);
		// The pupil's scaleX is blended between 0.8 and 1.0 by the same prog that moves it from
		// eyeForeCoords toward eyeBackCoords.
		_pupilForm.setScaleX(Globals.blendFloats(0.8,1.0,prog));
		_pupilForm.setX(_eyePos.x);
		_pupilForm.setY(_eyePos.y);
		}

	public void setTouchActive(boolean boo)
	{
		_touchHandler.setActive(boo);
		}

}
