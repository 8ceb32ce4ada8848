/*
 * Hosts the OpenGL ES 2 surface and turns Android touch events into TouchVector objects scaled by
 * the display scale. Active pointers are tracked in two parallel lists: pointer IDs in
 * touchIndices and vectors in touchVectors at the same position, and every add or remove changes
 * both. Move events only store a pending nextX/nextY, and processNewCoords later copies these into
 * each vector's coordinates. Holding four touches in the four screen corners resets the activity
 * to the menu.
 */
package com.melneria.metamorphabet.render;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;
import com.melneria.metamorphabet.system.MetamorphabetActivity;
import com.melneria.metamorphabet.system.MultiSampleConfigChooser;

import java.util.ArrayList;

public class ViewController extends GLSurfaceView {
	
	private final MetamorphabetActivity _contextRef;
	IntArray touchIndices;
	CustomArray<TouchVector> touchVectors;
	
	public ViewController(MetamorphabetActivity context) {
		super(context);
		_contextRef = context;
		touchIndices = new IntArray();
		touchVectors = new CustomArray<TouchVector>();
		setEGLContextClientVersion(2);
		// Multisampling is skipped only when the device model string matches the SDK x86
		// emulator's name; there the default config is kept.
		if (!Build.MODEL.toLowerCase().equals("android sdk built for x86")) {
			setEGLConfigChooser(new MultiSampleConfigChooser());
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touch positions are divided by DISPLAY_SCALE; with a scale of 2, a raw x of 300 becomes
		// 150.
		double touchScl = 1 / AlphabetSettings.DISPLAY_SCALE;
		int evtIndex = e.getActionIndex();
		int totalAction = e.getActionMasked();
		int pointerId = e.getPointerId(evtIndex);
		TouchVector vec;
		switch (totalAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				vec = new TouchVector(e.getX(evtIndex) * touchScl, e.getY(evtIndex) * touchScl);
				// The pending position starts equal to the current one, so a processNewCoords call
				// before any move leaves the touch in place.
				vec.nextX = vec.x;
				vec.nextY = vec.y;
				vec.logPos();
				touchIndices.push(pointerId);
				touchVectors.push(vec);
				TouchManager.onPendingTouch(vec);
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Finds the list position of the lifted pointer and removes it from both lists at
				// that position to keep them aligned.
				int touchIndx = touchIndices.indexOf(pointerId);
				TouchManager.onPendingTouchEnd(touchVectors.get(touchIndx));
				touchVectors.remove(touchIndx);
				touchIndices.remove(touchIndx);
			break;
			case MotionEvent.ACTION_MOVE:
				int size = e.getPointerCount();
				for (int n = 0; n < size; n++) {
					int pointerIndx = e.getPointerId(n);
					int trackIndx = touchIndices.indexOf(pointerIndx);
					vec = touchVectors.get(trackIndx);
					vec.nextX = e.getX(n) * touchScl;
					vec.nextY = e.getY(n) * touchScl;
				}
			break;
			// A cancelled gesture ends every tracked touch.
			case MotionEvent.ACTION_CANCEL:
				// Walks backwards so each removal leaves the lower, not-yet-visited positions
				// unchanged.
				for (int n = touchVectors.size() - 1; n >= 0; n--) {
					TouchManager.onPendingTouchEnd(touchVectors.get(n));
					touchVectors.remove(n);
					touchIndices.remove(n);
				}
			break;
		}
		// four fingers in the four corners return to the menu
		if (touchVectors.getLength() == 4) {
			// Each corner is a 50 by 50 box tested with strict bounds; on an 800 by 600 frame the
			// top-right box is x in (750, 800) and y in (0, 50). When the frame is wider and
			// taller than 100 the boxes do not overlap, so the four touches must be one per
			// corner.
			double margin = 50;
			if (touchWithinCoords(0, 0, margin, margin, touchVectors)
					&& touchWithinCoords(FrameBounds.width - margin, 0, margin, margin, touchVectors) 
					&& touchWithinCoords(FrameBounds.width - margin, FrameBounds.height - margin, margin, margin, touchVectors) 
					&& touchWithinCoords(0, FrameBounds.height - margin, margin, margin, touchVectors)) {
				_contextRef.resetToMenu();
			}
		}
		return true;
	}
	
	private boolean touchWithinCoords (double tx, double ty, double tw, double th, ArrayList<TouchVector> touchArr) { 
		for (TouchVector touch : touchArr) {
			Globals.trace(touch.x, touch.y);
			if (touch.x > tx && touch.x < tx + tw
				&& touch.y > ty && touch.y < ty + th) {
				return true;
			}
		}
		return false;
	}
	
	public void processNewCoords () {
		TouchVector touchVector;
		int ll = touchVectors.size();
			// The size is re-read at each step, and an out-of-range get ends the method, so the
			// list may shrink while this runs.
			for (int n = 0; n < ll; n++, ll = touchVectors.size()) {
				try{
					touchVector = touchVectors.get(n);
				} catch (IndexOutOfBoundsException e) {
					return;
				}
				touchVector.setCoords(touchVector.nextX, touchVector.nextY);
			}
	}
	
	public void updateTouchVectorLogs () {
		for (int n = 0; n < touchVectors.size(); n++) {
			TouchVector touchVector;
			touchVector = touchVectors.get(n);
			
			touchVector.logPos();
		}
			
	}
	
}
