/*
 * Simulates and draws one egg, a 3-D oval with disc spots, that falls, bounces, rolls and can be
 * dragged. Each frame, step integrates velocity, lets the collider push the position out of the
 * letter outline, and then handles the floor, bouncing and the rocking back upright. Velocity is
 * re-derived from the distance actually moved, so the collider's corrections carry into the next
 * frame. customRender then spins the oval and spots by rote and applies the drag swell. Screen y
 * grows downward here, the floor lies at -getYRadius(), and the 3-D z axis is set to -pos.y.
 */
package com.melneria.metamorphabet.mirror.Letters.E.egg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Egg extends ThreeDeePart
{
	private ThreeDeeTransform renderTrans;
	private CustomArray<ThreeDeeDisc> spots;
	private ThreeDeeOval form;
	public double rote;
	public double roteVel;
	public CGPoint pos;
	private CGPoint vel;
	private double _r;
	private double _r2;
	private double grav;
	private double bounceDecay;
	private double rollDecay;

	private static double[][] speckData = new double[][] {{0.3913, 0.9175, 0.0719}, { -0.3577, -0.0435, -0.9328}, {0.2669, 0.4393, 0.8578}, { -0.4107, -0.839, -0.3568}, {0.9825, 0.0444, 0.1808}, {0.5427, -0.4859, -0.6851},
			{0.473, -0.8707, 0.1348}, { -0.6329, -0.5277, 0.5665}, {0.2116, -0.4377, 0.8739}, { -0.9926, 0.0064, -0.1209}, {0.5554, 0.4308, -0.7113}, { -0.4298, 0.7912, -0.435}, { -0.599, 0.5744, 0.558}};
	private static final int NUM_SPECKS = 13;

	CGPoint _dragCoords;
	private CGPoint dragOffset;

	private double _dragScl;
	private ProgCounter _dragSwellCounter;

	private LetterColliderOval collider;
	public Egg() { }
	public Egg(ThreeDeePoint aPoint, double r, double initRote, Palette pal)
	{
		if (getClass () == Egg.class)
		{
			initializeEgg(aPoint, r, initRote, pal);
		}
	}
	protected void initializeEgg(ThreeDeePoint aPoint, double r, double initRote, Palette pal)
	{
		super.initializeThreeDeePart(aPoint);
		_r = r;
		_r2 = 1.3 * r;
		double spotR = (r) / 6.0;
		double stretch = _r2 / _r;

		int spotColr = pal.getColor("spot");

		spots = new CustomArray<ThreeDeeDisc>();
		ThreeDeeDisc spot;
		Vector3D posVec;
		Vector3D orientVec;
		for (int n = 0; n < NUM_SPECKS; n ++) {
			posVec = new Vector3D(speckData[n][0], speckData[n][1], speckData[n][2]);
			orientVec = posVec.cloneThis();
			// Each table row is used as a direction and scaled to 0.98·r; x is then stretched by
			// _r2/_r to lie on the oval's long axis.
			Globals.setVector3dLength(posVec, 0.98 * r);
			posVec.x *= stretch;
			// The normal's x is divided by the stretch rather than multiplied, because a surface
			// normal scales inversely to the shape it sits on.
			orientVec.x /= stretch;
			spot = new ThreeDeeDisc(anchorPoint, spotR, orientVec);
			spot.setAX(posVec.x);
			spot.setAY(posVec.y);
			spot.setAZ(posVec.z);
			addFgClip(spot);
			spots.push(spot);
			spot.oneSided = true;
			spot.setColor(spotColr);
		}
		// Because step subtracts grav, a negative value adds 0.15 to vel.y each frame, which pulls
		// the egg toward the floor in this y-down frame.
		grav = -0.15;
		bounceDecay = 0.65;
		rollDecay = 0.996;

		pos = Point2d.match(pos, Point2d.getTempPoint());
		vel = Point2d.match(vel, Point2d.getTempPoint());
		collider = new LetterColliderOval(_r, _r2);
		dragOffset = Point2d.match(dragOffset, Point2d.getTempPoint());

		form = new ThreeDeeOval(anchorPoint, _r, _r2);
		addPart(form);
		form.setColor(pal.getColor("base"));
		rote = initRote;
		roteVel = 0;
		renderTrans = new ThreeDeeTransform();

		_dragSwellCounter = new SoftCounter(1, 0.01, 0.99);
		_dragScl = 1;

		updateDepths();
	}

	@Override
	public boolean hitTestPoint(double tx, double ty)
	{
		return hitTestPoint(tx, ty, false);
	}
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag)
	{
		CGPoint localCoords = Point2d.subtract(globalToLocal(Point2d.getTempPoint(tx, ty)), anchorPoint.vPoint());
		// A generous hit area: anything within 2.5 times the long radius of the anchor counts as a
		// hit.
		return (Point2d.getMag(localCoords) < _r2 * 2.5);
	}

	public double getRadius()
	{
		return _r;
	}

	public void setPos(double ix, double iy)
	{
		pos.x = ix;
		pos.y = iy;
		
		collider.setInitPos(ix, iy);

		setAX(pos.x);
		setAZ(-pos.y);
	}

	public void onDragBegin(CGPoint dragCoords)
	{
		dragOffset.x = dragCoords.x - form.anchorPoint.vx;
		dragOffset.y = dragCoords.y - form.anchorPoint.vy;
	}
	public void updateDragCoords(CGPoint dragCoords)
	{
		// Each call shrinks the grab offset by 10%, so the egg eases under the finger; for example
		// (10,0) becomes (9,0). On phones y also gains 2 per call.
		dragOffset = Point2d.match(dragOffset, Point2d.scale(dragOffset, 0.9));
		
		if (Globals.isPhoneOrPod) {
			dragOffset.y += 2;
			
		}
		
		_dragCoords = Point2d.match(_dragCoords, Point2d.subtract(dragCoords, dragOffset));
	}

	@Override
	public double getDepth()
	{
		return anchorPoint.depth;
	}

	public void step(BezierPath currLetterSkin, boolean isDragging)
	{
		CGPoint lastPos = Point2d.copy(pos);

		_dragSwellCounter.booStep(isDragging);
		// The size swell adds 0.3 times the eased counter progress to 1, and the collider's spokes
		// grow with it.
		_dragScl = 1 + 0.3 * Curves.scurve(_dragSwellCounter.getProg());
		collider.updateSpokeLengths(_r * _dragScl, _r2 * _dragScl);
		if (isDragging) {
			// The egg chases the drag point at half the gap per frame, capped at a speed of 20.
			CGPoint newVel = Point2d.getTempPoint( (_dragCoords.x - anchorPoint.vx) / 2.0, (_dragCoords.y - anchorPoint.vy) / 2.0);
			double velMax = 20;
			if (Point2d.getMag(newVel) > velMax) {
				newVel = Point2d.setMag(newVel, velMax);
			}
			vel = Point2d.match(vel, Point2d.blend(newVel, vel, 0.5));
			pos.x += vel.x;
			pos.y += vel.y;
		}
		else {
			vel.y -= grav;
			vel = Point2d.match(vel, Point2d.scale(vel, 0.98));
			pos.x += vel.x;
			pos.y += vel.y;
		}

		collider.setRote(rote);
		if (currLetterSkin != null)
		{
			collider.moveToPos(pos.x, pos.y, currLetterSkin);
		}
		else
		{
			collider.pos = Point2d.match(collider.pos, Point2d.copy(pos));
		}

		pos.x = collider.pos.x;
		pos.y = collider.pos.y;
		// Velocity is taken from the real displacement, so a push from the collider becomes
		// momentum.
		vel.x = (pos.x - lastPos.x);
		vel.y = (pos.y - lastPos.y);

		double floorR = getYRadius();
		boolean isRolling = false;
		if (pos.y > - floorR) {
			if (isDragging) {
				pos.y = -floorR;
				roteVel = - vel.x / floorR;
				vel.y = pos.y - lastPos.y;
				isRolling = true;
			}
			else {
				// The overshoot past the floor is reflected and scaled by bounceDecay: with floorR
				// 10 and pos.y −7, the overshoot is 3 and the new y is −10 − 3·0.65 = −11.95.
				pos.y = -floorR + (-floorR - pos.y) * bounceDecay;
				// Rolling without slipping: the spin equals the horizontal speed divided by the
				// contact radius.
				roteVel = - vel.x / floorR;
				vel.x *= rollDecay;
				vel.y *= - bounceDecay;

				// nudge the egg away from the frame edges
				CGPoint globalPos = ObjPosData.localToFrameSpace(this, form.anchorPoint.vPoint());
				if (globalPos.x > FrameBounds.width - 25)
				{
					vel.x -= 0.1;
				}
				else if (globalPos.x < 25)
				{
					vel.x += 0.1;
				}

				Globals.fireSoundWithVol("egg.bounce", Globals.zeroToOne(Math.abs(vel.y) * 0.1));
			}
		}

		if (!isDragging && pos.y < 0.01) {
			// push the egg sideways so that it rolls back upright
			double uprightAccel;
			// The direction of the push depends on rote's quadrant, and its strength 0.02·|cos
			// rote| drops to zero when the egg lies on its side; for example rote 0.3 gives about
			// −0.019.
			if (rote < - Math.PI / 2 || (rote > 0 && rote < Math.PI / 2)) {
				uprightAccel = -0.02 * Math.abs(Math.cos(rote));
			}
			else {
				uprightAccel = 0.02 * Math.abs(Math.cos(rote));
			}
			vel.x += uprightAccel;
		}

		rote += roteVel;
		roteVel *= 0.95;

		// Wraps rote into [−π, π] so the quadrant test above stays valid; a single correction is
		// enough while roteVel stays small.
		if (rote > Math.PI) { rote -= 2 * Math.PI; }
		if (rote < - Math.PI) { rote += 2 * Math.PI; }

		if (isRolling)
		{
			pos.y = - getYRadius();
			Globals.rollingSound("egg.roll", Globals.zeroToOne(Math.abs(vel.x) * 0.1));
		}

		setAX(pos.x);
		setAZ( - pos.y);
	}

	public double getYRadius()
	{
		// Half-height of the oval at angle rote: rote 0 gives _r and rote π/2 gives _r2, which is
		// 1.3·_r.
		double sq = _r2 / _r;
		return Globals.pyt(Math.sin(rote) * sq, Math.cos(rote)) * _r;
	}

	public LetterColliderOval getCollider()
	{
		return collider;
	}

	public void customRender(ThreeDeeTransform trans)
	{
		form.customLocate(trans);
		renderTrans.matchTransform(trans);
		// The spots are placed with the rotated transform, so they turn with the oval.
		renderTrans.insertRotation(Globals.roteY(rote));
		form.customRender(renderTrans);
		ThreeDeeDisc spot;

		int spotCount = spots.getLength();
		for (int i = 0; i < spotCount; i++) {
			spot = spots.get(i);
			spot.customLocate(renderTrans);
			spot.customRender(renderTrans);
		}
		ShortCuts.scaleDisplayObjectFromPoint(this, anchorPoint.vPoint(), _dragScl);
	}

	public void setVel(double velX, double velY)
	{
		vel.x = velX;
		vel.y = velY;
	}
}
