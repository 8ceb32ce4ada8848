/*
 * Runs one juggling scene by pairing a JuggleModel simulation with a JuggleRenderLetter that draws
 * it in 3D under a floor anchor set 1000 units below the given point. Each step advances the model
 * and returns waiting offscreen balls to play. It then positions and renders the scene, and reads
 * the rendered ball bounds to catch balls that have left the frame. The model stays paused while
 * any ball is in the offscreen list. Hands and balls are added to model and renderer in matching
 * order, so index n names the same ball in both.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.JuggleShadeHandler;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.BallState;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleBall;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleHand;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JugglePhase
{
    /**
     * Ball radius given to the model; also half the width of the random spread when a ball is
     * returned above a hand.
     */
    private final static double ballR = 50.0;
    /**
     * Depth of the floor anchor below the supplied point; getArmOffset and setOffset add it back
     * so callers work relative to that point.
     */
    private final static double juggleFloorZ = -1000.0;
    private final static double ballResetZ = 550.0;

    private JuggleModel juggleModel;
    private JuggleRenderLetter juggleRender;

    private ThreeDeePoint juggleFloorAnchor;
    private double juggleRoteOsc;
    private double juggleSystemScale;
    private DepthContainer _stageClip;

    /**
     * Balls found outside the frame after rendering, in the order they left; checkBounds pops the
     * most recent one first.
     */
    private CustomArray<JuggleBall> offscreenBalls;
    private ProgCounter retossCounter;

    private boolean _retossingOffscreenBalls;

    private int _bgColor;

    /**
     * Template copied for every returned ball; its x is overwritten on each toss, so only its
     * height and the other values set here carry over.
     */
    private BallState heldBallState;

    private boolean _ballPickedUpAndCaught;

    private Palette ballPalette;

    public JugglePhase()
    {
    }

    /**
     * Initializes only when built as exactly this class, so a subclass must call
     * initializeJugglePhase itself.
     */
    public JugglePhase(ThreeDeePoint aPt, double scl, DepthContainer stageClip, int bgColor, double armThickness, Palette ballPal, BezierPath armBezierPath, double handExt)
    {
        if (getClass() == JugglePhase.class)
        {
            initializeJugglePhase( aPt,  scl,  stageClip,  bgColor,  armThickness,  ballPal,  armBezierPath,  handExt);
        };
    };

    protected void initializeJugglePhase(ThreeDeePoint aPt, double scl, DepthContainer stageClip, int bgColor, double armThickness, Palette ballPal, BezierPath armBezierPath, double handExt)
    {
        juggleRoteOsc = 0;
        _bgColor = bgColor;

        juggleSystemScale = scl;
        ballPalette = ballPal;

        _stageClip = stageClip;

        juggleFloorAnchor = new ThreeDeePoint(aPt, 0.0, 0.0, juggleFloorZ);

        // The first argument is 1000 divided by the scale, e.g. 500 when scl is 2.
        juggleModel = new JuggleModel(1000 / juggleSystemScale, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.8, ballR);

        juggleRender = new JuggleRenderLetter(juggleFloorAnchor, juggleModel, juggleSystemScale, bgColor, armBezierPath, armThickness, handExt);

        offscreenBalls = new CustomArray();

        // Only the floor depth is divided by the scale, so the reset height is 550 + 1000 / scl:
        // 1550 at scale 1, 1050 at scale 2.
        heldBallState = new BallState(Point2d.getTempPoint(100, ballResetZ - juggleFloorZ / juggleSystemScale), Point2d.getTempPoint(), 0.0);
        // Stepped once per checkBounds call while a retoss is waiting, so its length sets the
        // pause between returned balls.
        retossCounter = new ProgCounter(60);
    }

    public void removeFromStage()
    {
        _stageClip.removePart(juggleRender);
    }

    public void setPalette(int indx, int frontColr, int sideColr, int innterColr, JuggleShadeHandler shadeHandler)
    {
        juggleRender.setHandPalette(indx, frontColr, sideColr, innterColr, _bgColor, shadeHandler);
    }

    public BezierPath getArmBezierPath()
    {
        return juggleRender.getArm(0).getCurrBezierPath();
    };

    /**
     * Arm 0's offset is measured from the floor anchor; adding the floor depth expresses it from
     * the supplied point instead. The object returned by the arm is itself modified.
     */
    public Point3d getArmOffset()
    {
        Point3d rawPos = juggleRender.getArm(0).getArmOffset();
        rawPos.z += juggleFloorZ;
        return rawPos;
    }

    public void setOffset(Point3d pt)
    {
        juggleFloorAnchor.setCoords(pt.x, pt.y, juggleFloorZ + pt.z);
    }

    public void begin()
    {
        _stageClip.addFgClip(juggleRender);
    }

    public void end()
    {
        _stageClip.removePart(juggleRender);
    }

    private void checkBounds()
    {
        // The offscreen list is left alone unless retossing was enabled through
        // setRetossingOffscreenBalls, but the pause below is still applied.
        if (offscreenBalls.getLength() > 0 && _retossingOffscreenBalls)
        {
            // return an offscreen ball above a random hand once the counter completes
            if (juggleModel.numBallsHeld() == 2 || offscreenBalls.getLength() >= 2)
            {
                // The counter advances only while the model reports two held balls or at least two
                // balls are offscreen; in any other case it is reset, so the wait starts over.
                retossCounter.step();
                if (retossCounter.getIsComplete())
                {
                    retossCounter.reset();
                    JuggleBall lastBall = offscreenBalls.pop();
                    lastBall.offscreen = false;
                    BallState ballState = heldBallState.copy();
                    // Picks hand 0 or 1 with equal odds, so at least two hands must exist. The
                    // ball lands within one radius of that hand: a hand at x 200 gives x between
                    // 150 and 250.
                    int handIndex = Globals.floor(Math.random() * 2);
                    JuggleHand targetHand = juggleModel.getHand(handIndex);
                    double targetPosX = targetHand.getPos().x - ballR + Math.random() * (ballR * 2);
                    ballState.setPos(Point2d.getTempPoint(targetPosX, ballState.getPos().y));
                    lastBall.setState(ballState);
                };
            } else {
                retossCounter.reset();
            };
        };
        // The pause lifts only once every offscreen ball has been returned.
        juggleModel.setJugglePaused(offscreenBalls.getLength() > 0 ? true : false);
    }

    private void checkBoundsPostRender()
    {
        JuggleBall ball;
        // Relies on renderer ball n and model ball n being the same ball, which holds because
        // addBall adds to both in turn.
        int ballCount = juggleModel.getBallCount();
        for (int n = 0; n < ballCount; n ++)
        {
            ball = juggleModel.getBall(n);
            JuggleBallThreeDee juggleBall = juggleRender.getBall(n);
            Rectangle displBounds = FrameBounds.getDisplayObjectRect(juggleBall.getForm());
            // A ball counts as offscreen when its display rect passes one of three margin tests
            // against the frame's bottom, left and right edges; the top is not tested, so a high
            // throw stays in play. A ball already in the list is never added twice.
            if (offscreenBalls.indexOf(ball) == Globals.NOT_FOUND &&
                    (displBounds.y - displBounds.height > FrameBounds.height ||
                    displBounds.x + displBounds.width < 0 ||
                    displBounds.x - displBounds.width > FrameBounds.width))
            {
                offscreenBalls.push(ball);
                ball.offscreen = true;
                ball.setVel(Point2d.getTempPoint()); // stop the offscreen ball's motion in the simulation
            };
        };
    };

    public void addRightHand()
    {
        // The right hand sits at model x -200 and the left at +200.
        addHand(-200);
    };

    public void addLeftHand()
    {
        addHand(200);
    };

    public void addNewBall()
    {
        int numBalls = juggleModel.numBalls();
        // The first and third balls start between -300 and -100, the second and any fourth or
        // later between 100 and 300.
        double ballX = (numBalls == 0 || numBalls == 2 ? -300 : 100) + Math.random() * 200;

        addBall(ballX);
    };

    private void addHand(double px)
    {
        JuggleHand handObj = juggleModel.addHand(px, 0);
        juggleRender.addHand(handObj);
    };

    private void addBall(double px)
    {
        // New balls start at height 550 in model units, unlike returned balls, which use
        // heldBallState's scaled height.
        JuggleBall ballObj = juggleModel.addBall(px, ballResetZ);
        juggleRender.addBall(ballObj, ballPalette);
    };

    public void step(ThreeDeeTransform baseTrans)
    {
        juggleRoteOsc += 0.005;

        ThreeDeeTransform juggleTrans = baseTrans.cloneThis();

        // checkBounds runs before locating so a returned ball is drawn at its new place, and
        // checkBoundsPostRender runs last because it reads the bounds produced by this render.
        juggleModel.step();
        checkBounds();
        juggleFloorAnchor.customLocate(juggleTrans);
        juggleRender.customLocate(juggleTrans);
        juggleRender.customRender(juggleTrans);
        checkBoundsPostRender();
    }

    public boolean ballPickedUpAndCaught()
    {
        return _ballPickedUpAndCaught;
    }

    public void resetBallPickedUpAndCaught()
    {
        _ballPickedUpAndCaught = false;
    }

    public void setRetossingOffscreenBalls(boolean value)
    {
        _retossingOffscreenBalls = value;
    }

    public void removeArm(int i)
    {
        juggleRender.removeArm(i);
    }

    public boolean armIsStill(int i)
    {
        JuggleHand hand = juggleModel.getHand(i);
        // An arm counts as still when its hand is within 0.5 model units of its base position.
        return Point2d.distanceBetween(hand.getPos(), hand.getBasePos()) < 0.5;

    }

    public boolean ballBeingDragged()
    {
        CustomArray<JuggleBall> balls = juggleModel.getBalls();
        int ballCount = balls.getLength();
        for (int k = 0; k < ballCount; k ++)
        {
            JuggleBall ball = balls.get(k);
            if (ball.isDragging())
            {
                return true;
            }
        }
        return false;
    }

    public int numOffscreenBalls()
    {
        return offscreenBalls.getLength();
    }

    public void initFinalTosses()
    {
        juggleModel.initFinalTosses();
    }

    /**
     * Each call also flags every ball in the offscreen list as inactive; the list itself is not
     * cleared.
     */
    public void stepFinalTosses(int maxIndx)
    {
        juggleModel.stepFinalTosses(maxIndx);

        int count = offscreenBalls.getLength();
        for (int b = 0; b < count; b ++)
        {
            offscreenBalls.get(b).inactive = true;
        }
    }

    public boolean finalTossesComplete()
    {
        return juggleModel.allBallsInactive();
    }

    public boolean isJuggling()
    {
        return juggleModel.isJuggling();
    }

    public JuggleRenderLetter getRender()
    {
        return juggleRender;
    }

    /**
     * Also reruns initFinalTosses, so each stepFinalBreak call restarts the final tosses before
     * stepping them with a maximum index of 2.
     */
    public void breakCycles()
    {
        juggleModel.breakCycles();
        initFinalTosses();
    }

    public boolean finalBreakComplete()
    {
        return finalTossesComplete();
    }

    public void stepFinalBreak()
    {
        breakCycles();
        stepFinalTosses(2);
    }

    public void throttleArmRender(int i, double maxProg)
    {
        getRender().getArm(i).setMaxRenderProg(maxProg);
    }

    public boolean armIsFree(int n)
    {
        return juggleModel.armIsFree(n);
    }

    public boolean allBallsIntroed()
    {
        // True only with exactly three balls; a fourth would make it false.
        return juggleModel.getBalls().getLength() == 3;
    }

    public boolean allBallsCaughtOnce()
    {
        // Returns true when there are no balls.
        CustomArray<JuggleBall> balls = juggleModel.getBalls();
        int ballCount = balls.getLength();
        for (int k = 0; k < ballCount; k ++)
        {
            JuggleBall ball = balls.get(k);
            if (!ball.firstCatchFlag)
            {
                return false;
            }
        }
        return true;
    }

}
