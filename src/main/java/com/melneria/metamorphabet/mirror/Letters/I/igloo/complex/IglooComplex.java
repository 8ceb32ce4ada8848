/*
 * Drives a hinged igloo that opens and shuts as a touch drag moves its side open or as a damped
 * angle oscillator swings it. Each step() takes the open angle either from the drag or from the
 * oscillator, clamps it, plays a rolling sound while it moves, and passes the angle to the
 * hinged-side transform. When the angle returns to exactly zero after being open, the shut
 * callback fires once. The dome bricks and the entrance share one slide point, which customRender
 * locates before the parts are drawn.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooModel;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.transform.IglooTransformHingedSide;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.simple.IglooEntranceSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class IglooComplex extends ThreeDeePart
{

    protected IglooModel frame;

    protected IglooDomeBricks dome;
    protected IglooEntranceSimple entrance;

    private SimpleAngleOscillator _hingeModel;
    private IglooTransformHingedSide _hingedTransform;
    /**
     * Current hinge angle, kept between 0 and the clamp ceiling (about 2.356) while dragging and
     * never below 0 otherwise.
     */
    private double _openAngle;
    private double _initDragAngle;
    private double _maxOpenOnDrag;
    /**
     * Starts true, so the shut callback cannot fire until the igloo has been open at least once.
     */
    private boolean _isClosed;

    private TouchHandler _touchHandler;

    private Invoker _onShutCallback;

    private ThreeDeePoint _slidePoint;

    private int _rollChannel;

    public IglooComplex()
    {
    }

    public IglooComplex(ThreeDeePoint inAnchor, Invoker onShutCallback)
    {
        // Only the exact class initializes here, so a subclass can run its own initializer without
        // initializing twice.
        if (this.getClass() == IglooComplex.class)
            this.initializeIglooComplex(inAnchor, onShutCallback);
    }

    protected void initializeIglooComplex(ThreeDeePoint inAnchor, Invoker onShutCallback)
    {
        // Must exist before buildForms, which hands it to the dome and entrance, but it can only
        // be anchored after the base part has set anchorPoint.
        _slidePoint = new ThreeDeePoint(null);

        super.initializeThreeDeePart(inAnchor);

        // buildForms reads this model's lattices, so it has to be created first.
        frame = new IglooModel();
        this.buildForms();

        _slidePoint.setAnchor(this.anchorPoint);

        // Built after buildForms because it needs the dome.
        _hingedTransform = new IglooTransformHingedSide(frame, dome);
        _hingedTransform.initialize();

        _openAngle = 0;
        _hingedTransform.setOpenAngle(_openAngle);
        // The oscillator starts at the closed angle. It does not loop, so it settles at its target
        // instead of cycling.
        _hingeModel = new SimpleAngleOscillator(_openAngle, 0, .01, .9);
        _hingeModel.setLooping(false);

        _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
        _isClosed = true;

        _onShutCallback = onShutCallback;

        _rollChannel = 0;
    }

    private void onTouch(TouchTracker touch)
    {
        // Records where this drag started so step() can add the drag offset to it, and resets the
        // peak angle reached during the drag.
        _initDragAngle = _openAngle;
        _maxOpenOnDrag = _openAngle;
    }

    private void onRelease(TouchTracker touch)
    {
        // a short tap nudges the hinge open
        if (_maxOpenOnDrag < Math.PI * .0625 && touch.getRelativeCoords().x < 5)
        {
            // Applies only when the hinge never passed about 0.196 rad during the touch and the
            // finger ended less than 5 units right of its start.
            _hingeModel.addLinearVel(.015);
        }
    }

    protected void buildForms()
    {
        dome = new IglooDomeBricks(_slidePoint, frame.domeLattice, frame.innerDomeLattice);
        this.addPart(dome);
        entrance = new IglooEntranceSimple(_slidePoint, frame.outerEntryLattice, frame.innerEntryLattice, false);
        this.addPart(entrance);
    }

    public void setPaletteWithTint(Palette pal, int tintColor)
    {
        entrance.setIglooPalette(pal.getPalette("entrance"));
        dome.setPaletteWithTint(pal.getPalette("brick"), tintColor);
    }

    public void step()
    {
        double lastPos = _hingeModel.getPos();
        if (_touchHandler.isEngaged())
        {
            // While dragging, the finger position sets the angle and the oscillator is kept in
            // step with it. For example, x = 50 gives openFactor 0.5, so the drag asks for about
            // 1.178 rad beyond the starting angle.
            double maxAng = 2.356194490192345;
            double openFactor = _touchHandler.getRelativeCoords().x / 100;
            double newDragAngle = openFactor * maxAng + _initDragAngle;
            _openAngle = Globals.max(0, Globals.min(maxAng, Globals.blendFloats(_openAngle, newDragAngle, .5)));
            _hingeModel.setPos(_openAngle, true);
            _maxOpenOnDrag = Globals.max(_maxOpenOnDrag, _openAngle);
            // Past 40% of the ceiling (about 0.942 rad) the oscillator aims fully open, and
            // otherwise shut, so on release it swings to whichever side is nearer.
            _hingeModel.setTarget(_openAngle > maxAng * .4 ? maxAng : 0);
        }
        else
        {
            _hingeModel.step();
            // The oscillator can overshoot below zero. Pinning both position and velocity at 0
            // keeps the side from swinging through the closed position.
            if (_hingeModel.getPos() < 0)
            {
                _hingeModel.setPos(0);
                _hingeModel.setVel(0);
            }
            _openAngle = _hingeModel.getPos();
        }
        if (Math.abs(_hingeModel.getVel()) > .0001)
        {
            // Sound strength follows the per-frame angle change. For example, a change of about
            // 0.0157 rad gives 0.1.
            Globals.rollingSoundWithChannel("igloo.open", Math.abs(_hingeModel.getPos() - lastPos) / Math.PI * 20, _rollChannel);
        }
        // Only an exact zero counts as shut, which the clamps in both branches can produce.
        if (_openAngle == 0)
        {
            if (!_isClosed)
            {
                _isClosed = true;
                _onShutCallback.invokeAndClear();
            }
        }
        else
            _isClosed = false;
        _hingedTransform.setOpenAngle(_openAngle);
        _hingedTransform.step();
    }

    @SuppressWarnings("unchecked")
    public void customRender(ThreeDeeTransform trans)
    {
        _slidePoint.customLocate(trans);
        dome.customLocate(trans);
        entrance.customLocate(trans);
        dome.customRender(trans);
        entrance.customRender(trans);
    }

    public double getTransformProg()
    {
        // Maps the angle to 0 when shut and 1 at the clamp ceiling. For example, 1.178 gives 0.5.
        return _openAngle / 2.356194490192345;
    }

    public void addContent(DisplayObject obj)
    {
        dome.addPart(obj);
    }

    public void setTransformComplete()
    {
        _hingedTransform.setComplete();
    }

    public void setTouchActive(boolean isActive)
    {
        _touchHandler.setActive(isActive);
    }
    
    public void setHingedSectionFade(double amt, int color) {
      // Every brick the hinged transform swings gets the same fade amount and colour.
      CustomArray<IglooBrick>swingBricks = _hingedTransform.getAllSwingBricks();
      int swingBrickNum = swingBricks.getLength();
      for (int i = 0; i < swingBrickNum; i++) {
        IglooBrick brick = swingBricks.get(i);
        brick.setFade(amt, color);
      }
    }

}
