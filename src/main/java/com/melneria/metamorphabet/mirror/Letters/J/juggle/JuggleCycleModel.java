/*
 * Draws the juggling cycle as a grey ring, and while juggling adds a dot for each ball in play,
 * placed around the ring by its cycle progress.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleModel;

public class JuggleCycleModel {

	private JuggleModel _juggleManager;
	public JuggleCycleModel() {
		}
	public JuggleCycleModel(JuggleModel juggleManager) {
		if (getClass() == JuggleCycleModel.class) {
			initializeJuggleCycleModel(juggleManager);
			}
		}
	protected void initializeJuggleCycleModel(JuggleModel juggleManager) {
		_juggleManager = juggleManager;
		}
	public void renderToGraphics(Graphics g, double ix, double iy, double ir) {
		// Clearing first makes each call a full redraw.
		g.clear();
		g.lineStyle(3.0, 0x333333);
		g.drawCircle(ix, iy, ir);
		g.lineStyle();
		if (_juggleManager.isJuggling()) {
			int numBalls = _juggleManager.getBallCount();
			for (int n = 0; n < numBalls; n++) {
				if (_juggleManager.ballInPlay(n)) {
					double prog = _juggleManager.getProgForBall(n);
					// Progress maps to one full turn: 0.25 gives π/2 and 1.0 gives 2π, back at the
					// start.
					double ang = prog * Math.PI * 2;
					CGPoint pos = Point2d.add(Point2d.rotate(Point2d.getTempPoint(ir), ang), Point2d.getTempPoint(ix, iy));
					// Ball n is filled with the n-th of three colours: red, green, blue.
					IntArray colors = new IntArray(0xFF0000, 0x00FF00, 0x0000FF);
					g.beginFill(colors.get(n));
					g.drawCircle(pos.x, pos.y, 10.0);
					}
				}
			}
		}
	}
