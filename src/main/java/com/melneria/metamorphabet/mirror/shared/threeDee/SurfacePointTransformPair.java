/*
 * Pairs a 3D point with a ThreeDeeTransform so the two can be passed around together.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class SurfacePointTransformPair {
	//•••••••Vrbls•••••••
	public Point3d point;
	public ThreeDeeTransform transform;
	//•••••••Constructors & Initializers•••••••
	public SurfacePointTransformPair() {
		}
	public SurfacePointTransformPair(Point3d pt, ThreeDeeTransform trans) {
		super();
		if (getClass() == SurfacePointTransformPair.class) {
			initializeSurfacePointTransformPair(pt, trans);
			}
		}
	protected void initializeSurfacePointTransformPair(Point3d pt, ThreeDeeTransform trans) {
		// point comes from Point3d.match given the current field and pt, while transform keeps the
		// caller's reference.
		point = Point3d.match(point, pt);
		transform = trans;
		}
	}
