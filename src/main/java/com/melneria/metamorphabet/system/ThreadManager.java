/*
 * Drives the app's periodic update cycle. initLoop stores the alphabet, view controller and
 * renderer in static fields. runLoop then starts a java.util.Timer that calls updateGame at a
 * fixed rate. initLoop must run first, because updateGame dereferences the stored alphabet and
 * controller. The thread-based loops measure time with System.nanoTime, catch up on missed updates
 * in fixed steps, and read the shared running and paused flags.
 */
package com.melneria.metamorphabet.system;

import android.util.Log;

import com.melneria.metamorphabet.custom.StepManager;
import com.melneria.metamorphabet.mirror.Main.Alphabet;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.render.ViewController;
import com.melneria.metamorphabet.render.ViewRenderer;

import java.util.Timer;
import java.util.TimerTask;

public class ThreadManager {

	private static Alphabet _alphabet;
	private static ViewController _viewController;
	private static ViewRenderer _view;

	/**
	 * runLoop sets running to true and paused to false; the while-based loops exit once running is
	 * false and skip all work while paused is true.
	 */
	static boolean running, paused;

	/**
	 * In the while-based loops, fps takes the value of frameCount each time a new whole second of
	 * update time begins, and frameCount is then reset.
	 */
	static int frameCount, fps;

	public static void initLoop(Alphabet alphabet, ViewController viewController, ViewRenderer view) {
		_alphabet = alphabet;
		_viewController = viewController;
		_view = view;
	}

	public static void runLoop() {
		running = true;
		paused = false;

		// The period 1000/60 is integer division, giving 16 ms, or about 62.5 ticks per second,
		// and the first tick runs at once; the Timer is held only in this local.
		Timer gameLoop = new Timer();
		gameLoop.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				updateGame();
			}
		}, 0, 1000/60);
	}

	/**
	 * Runs gameLoop on a new thread, which keeps going until running becomes false.
	 */
	private static void runGameLoop() {
		Thread loop = new Thread() {
			@Override
			public void run() {
				gameLoop();
			}
		};
		loop.start();
	}

	private static void gameLoop() {
		//for time measurement, must be nanosecond for accuracy
		double lastUpdateTime = System.nanoTime(), lastRenderTime;
	    // One update step is about 16,666,667 ns, that is 1/60 of a second.
	    final double TIME_BETWEEN_UPDATES = 1000000000.0 / 60;
	    // At most five catch-up updates run per pass before the render check.
	    final int MAX_UPDATES_BEFORE_RENDER = 5;
	    
	    double startTime = System.nanoTime();
	    int lastSecondTime = (int) (lastUpdateTime / 1000000000);
	    
	    boolean updateFlag = true;	//ensures that the view renders immediately after the last update
	    
	    while (running) {
	        double nowTime = System.nanoTime();
	        int updateCount = 0;
	        
	        if (!paused) {
	    		//update
	    		while(nowTime - lastUpdateTime > TIME_BETWEEN_UPDATES && updateCount < MAX_UPDATES_BEFORE_RENDER) {
	    			updateGame();
	    			updateFlag = true;
	    			// Advancing by a fixed step rather than jumping to nowTime keeps leftover time
	    			// for the next pass: a 40 ms gap gives two updates and leaves about 6.7 ms.
	    			lastUpdateTime += TIME_BETWEEN_UPDATES;
	    			
	    			updateCount++;
	    		}
	    		
	    		//must be buggin if too much time has passed since update
	    		if(nowTime - lastUpdateTime > TIME_BETWEEN_UPDATES)	{
	    			// After five updates, if more than one step is still owed, lastUpdateTime is
	    			// pulled to one step before now, so the next pass runs one update instead of
	    			// replaying the whole backlog.
	    			lastUpdateTime = nowTime - TIME_BETWEEN_UPDATES;
	    		}
	
	    		// Interpolation factor for motion
	    		float interpolation = Math.min(1.0f, (float) ((nowTime - lastUpdateTime) / TIME_BETWEEN_UPDATES ));
	
				// updateRender runs once per pass only after at least one update, or on the first
				// pass, since the flag starts true.
				if (updateFlag) {
					updateRender();
					updateFlag = false;
				}
	    		
	
	    		//check FPS
	    		lastRenderTime = nowTime;
	    		// The second boundary is taken from lastUpdateTime, not nowTime, so fps rolls over
	    		// on simulated-update seconds.
	    		int thisSecond = (int) (lastUpdateTime / 1000000000);
	    		if (thisSecond > lastSecondTime) {
	    			fps = frameCount;
	    			frameCount = 0;
	    			lastSecondTime = thisSecond;
	    		}
	
	    		//wait until the current frame period has elapsed
	    		while (nowTime - lastRenderTime < TIME_BETWEEN_UPDATES && nowTime - lastUpdateTime < TIME_BETWEEN_UPDATES) {
	    			// Sleeps in 1 ms slices until a full step has passed since either the render
	    			// or the last update, because the && ends the wait when either gap reaches a
	    			// step; any exception from sleep is ignored.
	    			Thread.yield();
	    			try {
	    				Thread.sleep(1);
	    			} catch(Exception e) {} 
	    			nowTime = System.nanoTime();
	    		}
	    	}
	    }
	}

	/**
	 * Repeats gameLoop's steps line for line.
	 */
	private static void gameLoopComplex() {
	    //for time measurement, must be nanosecond for accuracy
	    double lastUpdateTime = System.nanoTime(), lastRenderTime;
	    final double TIME_BETWEEN_UPDATES = 1000000000.0 / 60;
	    final int MAX_UPDATES_BEFORE_RENDER = 5;
	    
	    double startTime = System.nanoTime();
	    int lastSecondTime = (int) (lastUpdateTime / 1000000000);
	    
	    boolean updateFlag = true;	//ensures that the view renders immediately after the last update
	    
	    while (running) {
	        double nowTime = System.nanoTime();
	        int updateCount = 0;
	        
	        if (!paused) {
	    		//update
	    		while(nowTime - lastUpdateTime > TIME_BETWEEN_UPDATES && updateCount < MAX_UPDATES_BEFORE_RENDER) {
	    			updateGame();
	    			updateFlag = true;
	    			lastUpdateTime += TIME_BETWEEN_UPDATES;
	    			
	    			updateCount++;
	    		}
	    		
	    		//must be buggin if too much time has passed since update
	    		if(nowTime - lastUpdateTime > TIME_BETWEEN_UPDATES)	{
	    			lastUpdateTime = nowTime - TIME_BETWEEN_UPDATES;
	    		}
	
	    		// Interpolation factor for motion
	    		float interpolation = Math.min(1.0f, (float) ((nowTime - lastUpdateTime) / TIME_BETWEEN_UPDATES ));
	
				if (updateFlag) {
					updateRender();
					updateFlag = false;
				}
	    		
	
	    		//check FPS
	    		lastRenderTime = nowTime;
	    		int thisSecond = (int) (lastUpdateTime / 1000000000);
	    		if (thisSecond > lastSecondTime) {
	    			fps = frameCount;
	    			frameCount = 0;
	    			lastSecondTime = thisSecond;
	    		}
	
	    		//wait until the current frame period has elapsed
	    		while (nowTime - lastRenderTime < TIME_BETWEEN_UPDATES && nowTime - lastUpdateTime < TIME_BETWEEN_UPDATES) {
	    			Thread.yield();
	    			try {
	    				Thread.sleep(1);
	    			} catch(Exception e) {} 
	    			nowTime = System.nanoTime();
	    		}
	    	}
	    }
	}
	
	/**
	 * Queued touches are processed before any stepping so that this tick sees the newest input; a
	 * render is requested only after the alphabet has stepped; every tick writes an info log line.
	 */
	private static void updateGame() {
		Log.i("thread", "+ step");
		TouchManager.processPendingTouches();
		TouchManager.step();
		StepManager.step();
		_alphabet.step();
		_viewController.requestRender();
		_viewController.updateTouchVectorLogs();
	}
	private static void updateRender() {
	}

}
