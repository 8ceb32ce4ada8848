/*
 * Holds shared static body measurements for the swooping figures: radii for each joint and body
 * part, and x or z offsets for some of them. configFromObjPosSet fills them from a named object
 * set, and every reader sees the same values. Until it runs, each field is 0.0.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class SwoopKidMetrics {
	
	public static double headR, headX, headZ;
	public static double torsoR, torsoX;
	public static double bellyR, bellyX, bellyZ;
	public static double pelvisR, pelvisX;
	
	public static double elbowR;
	public static double wristR;
	public static double kneeR;
	public static double ankleR;

	public SwoopKidMetrics() {
		if (getClass() == SwoopKidMetrics.class) {
			initializeSwoopKidMetrics();
		}
	}
	
	protected void initializeSwoopKidMetrics() {
	}
	
	/**
	 * Changes the set in place. Y is flipped and everything is scaled by 0.1 before any value is
	 * read, so the stored Z values carry both the flipped sign and the scale. Each radius is half
	 * of that object's actual width.
	 */
	public static void configFromObjPosSet(ObjPosSet objs) {
		objs.scaleY(-1);
		objs.scale(0.1);
		headR = objs.getObject("head").getActualWidth() / 2;
		headX = objs.getObject("head").x;
		headZ = objs.getObject("head").y;
		
		
		torsoR = objs.getObject("torso").getActualWidth() / 2;
		torsoX = objs.getObject("torso").x;
		
		bellyR = objs.getObject("belly").getActualWidth() / 2;
		bellyX = objs.getObject("belly").x;
		bellyZ = objs.getObject("belly").y;
		
		pelvisR = objs.getObject("pelvis").getActualWidth() / 2;
		pelvisX = objs.getObject("pelvis").x;
		
		
		elbowR = objs.getObject("elbow").getActualWidth() / 2;
		wristR = objs.getObject("wrist").getActualWidth() / 2;
		
		kneeR = objs.getObject("knee").getActualWidth() / 2;
		ankleR = objs.getObject("ankle").getActualWidth() / 2;
	}
	
	
}
