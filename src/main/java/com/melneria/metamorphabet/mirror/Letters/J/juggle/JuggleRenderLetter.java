/*
 * Draws a JuggleModel in 3D, with one arm part for each model hand and one striped ball part for
 * each model ball. These are kept in lists whose indices match the model's, so addHand and addBall
 * must be called in the model's order. Arm outlines are built once from a Bézier half-profile. Arm
 * aft containers go into a back layer, while arms, hand sides and balls share a dynamic layer that
 * is depth-sorted after each render. A coordinate translator is refreshed every render with an
 * extra quarter turn about Z and handed to each ball.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.JuggleShadeHandler;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.ballForms.JuggleBallForm;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.ballForms.JuggleBallFormStripes;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleBall;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleHand;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JuggleRenderLetter extends ThreeDeePart
{
    
    /**
     * Never shrinks: removeArm only hides an arm, so indices stay aligned with the model's hands.
     */
    private CustomArray<JuggleArmThreeDee> _arms;
    private CustomArray<JuggleBallThreeDee> _balls;
    private JuggleModel _model;
    /**
     * Three copies of the same symmetric outline whose y values differ: zero, the full scaled
     * profile height, and half of it.
     */
    private PointArray _handPointsFlat;
    private PointArray _handPointsShut;
    private PointArray _handPointsOpen;
    private double _scl;
    private double _armThickness;
    private int _fadeColor;
    private double _handExt;
    private DepthContainer dynamicLayer;
    private DepthContainer backArmLayer;
    private CoordTranslator3DRoteZPlane _touchTranslator;

    public JuggleRenderLetter()
    {
    
    }

    public JuggleRenderLetter(ThreeDeePoint aPoint, JuggleModel model, double scl, int fadeColr, BezierPath handBez, double armThickness, double handExt)
    {
        // Initializes only when built as exactly this class; a subclass must call
        // initializeJuggleRenderLetter itself.
        if (getClass() == JuggleRenderLetter.class)
        {
            initializeJuggleRenderLetter( aPoint,  model,  scl,  fadeColr,  handBez,  armThickness,  handExt);
        };
    };

    protected void initializeJuggleRenderLetter(ThreeDeePoint aPoint, JuggleModel model, double scl, int fadeColr, BezierPath handBez, double armThickness, double handExt)
    {
        super.initializeThreeDeePart(aPoint);
        
        _model = model;
        _scl = scl;
        _fadeColor = fadeColr;
        
        _balls = new CustomArray();
        
        _arms = new CustomArray();
        _handPointsFlat = new PointArray();
        _handPointsShut = new PointArray();
        _handPointsOpen = new PointArray();
        _armThickness = armThickness;
        
        handBez.setDoWeighting(false);
        PointArray rawHandPts = BezierUtil.getPointsFromBezierLoop(handBez, 3, false);
        _handExt = handExt;
        // Scales x so the last sampled profile point reaches half the arm thickness, and y by a
        // third of that ratio. For example, thickness 40 and a last x of 10 give xRatio 2 and
        // yRatio 2/3, so a point (5, 3) becomes (±10, 0) flat, (±10, 2) shut and (±10, 1) open.
        double xRatio = (armThickness / 2) / rawHandPts.get(rawHandPts.length - 1).x;
        double yRatio = xRatio / 3;
        int p, n = rawHandPts.getLength();
        // mirror each half-profile point to build the flat, shut and open hand outlines
        for (p = 0; p < n; p ++)
        {
            CGPoint pt = rawHandPts.get(p);
            _handPointsFlat.push(Point2d.getTempPoint(pt.x * xRatio, 0));
            // Pushing each point at the back and its mirror at the front builds one outline that
            // runs from the mirrored last point through both first points to the original last
            // point.
            _handPointsFlat.splice(0, 0, Point2d.getTempPoint(-pt.x * xRatio, 0));
            _handPointsShut.push(Point2d.getTempPoint(pt.x * xRatio, pt.y * yRatio));
            _handPointsShut.splice(0, 0, Point2d.getTempPoint(-pt.x * xRatio, pt.y * yRatio));
            _handPointsOpen.push(Point2d.getTempPoint(pt.x * xRatio, pt.y * yRatio / 2));
            _handPointsOpen.splice(0, 0, Point2d.getTempPoint(-pt.x * xRatio, pt.y * yRatio / 2));
        };
        
        backArmLayer = new DepthContainer();
        // The back layer is added before the dynamic layer and holds only the arms' aft
        // containers, which are never depth-sorted with the balls.
        addChild(backArmLayer);
        
        dynamicLayer = new DepthContainer();
        addChild(dynamicLayer);
        
        _touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint, false);
        _touchTranslator.setSeedZ(1000.0);
    };
    
    public void addHand(JuggleHand handObj)
    {
        JuggleArmThreeDee handRender = new JuggleArmThreeDee(anchorPoint, handObj, _scl, _fadeColor, _handPointsFlat, _handPointsShut, _handPointsOpen, _handExt, _armThickness);
        _arms.push(handRender);
        dynamicLayer.addPart(handRender);
        
        // The aft container goes to the back layer, while the arm itself and each hand side are
        // sorted in the dynamic layer.
        backArmLayer.addBgClip(handRender.aftContainer);
        
        CustomArray<JuggleHandSide> handSides = handRender.getHandSides();
        int s, m = handSides.getLength();
        for (s = 0; s < m; s ++)
        {
            JuggleHandSide side = handSides.get(s);
            dynamicLayer.addPart(side);
        };
    }
    
    public void addBall(JuggleBall ballObj, Palette pal)
    {
        JuggleBallForm ballForm = new JuggleBallFormStripes(anchorPoint, ballObj.r * _scl);
        double initRoteDir = 0;
        double initRote = 0;
        // Palette and starting orientation depend on how many balls already exist: the first gets
        // "a", the second "b" and the third "c"; a fourth or later keeps the form's default
        // palette and zero orientation.
        if (_balls.getLength() == 2)
        {
            ballForm.setPalette(pal.getPalette("c"));
            initRoteDir = Math.PI / 4;
            initRote = Math.PI / 4;
        }
            else if (_balls.getLength() == 0)
            {
            ballForm.setPalette(pal.getPalette("a"));
            initRoteDir = Math.PI / 3;
            initRote = -Math.PI / 8;
        }
            else if (_balls.getLength() == 1)
            {
            ballForm.setPalette(pal.getPalette("b"));
            initRoteDir = Math.PI / 3;
            initRote = Math.PI / 4;
        }
        
        
        JuggleBallThreeDee ballRender = new JuggleBallThreeDee(anchorPoint, _touchTranslator, ballObj, ballForm, _scl);
        ballRender.setOrientation(initRoteDir, initRote);
        
        dynamicLayer.addPart(ballRender);

        _balls.push(ballRender);
    }
    
    public void customRender(ThreeDeeTransform trans)
    {
        
        // Works in the shared global temp transform, so its contents hold only until other code
        // reuses it; the extra quarter turn about Z reaches only the translator, not the arms and
        // balls.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(Math.PI / 2));
        _touchTranslator.updateTransform(Globals.tempThreeDeeTransform);

        int h, m = _arms.getLength();
        for (h = 0; h < m; h ++)
        {
            JuggleArmThreeDee hand = _arms.get(h);
            // Hidden arms, such as those passed to removeArm, are neither located nor rendered.
            if (hand.getVisible())
            {
                hand.customLocate(trans);
                hand.customRender(trans);
            };
        };
        
        int n;
        for (n = 0; n < _balls.getLength(); n ++)
        {
            JuggleBallThreeDee ball = _balls.get(n);
            // -1 means no hand is linked to this ball, so stepRotate gets null; otherwise it gets
            // the arm at that index, which a removed arm still occupies.
            int indx = _model.getHandIndexForBall(n);
            ball.stepRotate(indx == -1 ? null : _arms.get(indx));
            ball.customLocate(trans);
            ball.customRender(trans);
        };
        // The depth sort runs last, once every arm and ball has its new position.
        dynamicLayer.updateDepths();
    };
    
    public void setHandPalette(int indx, int frontColr, int sideColr, int innerColr, int fadeColr,com.melneria.metamorphabet.mirror.Letters.J.JuggleShadeHandler shadeHandler)
    {
        // Passes the side colour before the front colour, in the order setColors takes them.
        JuggleArmThreeDee hand = _arms.get(indx);
        hand.setColors(sideColr, frontColr, innerColr, fadeColr, shadeHandler);
    };
    
    public JuggleArmThreeDee getArm(int i)
    {
        return _arms.get(i);
    };
    
    public void removeArm(int i)
    {
        // The arm stays in _arms, hidden, so later indices and getHandIndexForBall lookups still
        // map onto the right entries.
        JuggleArmThreeDee handRender = _arms.get(i);
        handRender.setVisible(false);
        dynamicLayer.removePart(handRender);
        backArmLayer.removePart(handRender.aftContainer);
        
        CustomArray<JuggleHandSide> handSides = handRender.getHandSides();
        int s, m = handSides.getLength();
        for (s = 0; s < m; s ++)
        {
            JuggleHandSide side = handSides.get(s);
            dynamicLayer.removePart(side);
        }
    };
    
    public JuggleBallThreeDee getBall(int i)
    {
        return _balls.get(i);
    }
}
