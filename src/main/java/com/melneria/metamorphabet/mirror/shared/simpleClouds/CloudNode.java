/*
 * Holds one puff of a cloud: a 3D position inherited from Vector3D plus a radius r. Each shorter
 * constructor passes 0 for the values it leaves out, and all of them end in the four-argument one.
 */
package com.melneria.metamorphabet.mirror.shared.simpleClouds;

import com.melneria.metamorphabet.custom.Vector3D;

public class CloudNode extends Vector3D {
	public double r;
	public CloudNode() {
		this(0, 0, 0, 0);
		}
	public CloudNode(double ir) {
		this(ir, 0, 0, 0);
		}
	public CloudNode(double ir, double ix) {
		this(ir, ix, 0, 0);
		}
	public CloudNode(double ir, double ix, double iy) {this(ir, ix, iy, 0);}
	public CloudNode(double ir, double ix, double iy, double iz) {
		// Initializes only when the runtime class is exactly CloudNode, so a subclass constructor
		// must call initializeCloudNode itself or this setup is skipped.
		if (getClass() == CloudNode.class) {
			initializeCloudNode(ir, ix, iy, iz);
			}
		}
	protected void initializeCloudNode() {
		initializeCloudNode(0, 0, 0, 0);
		}
	protected void initializeCloudNode(double ir) {
		initializeCloudNode(ir, 0, 0, 0);
		}
	protected void initializeCloudNode(double ir, double ix) {
		initializeCloudNode(ir, ix, 0, 0);
		}
	protected void initializeCloudNode(double ir, double ix, double iy) {
		initializeCloudNode(ir, ix, iy, 0);
		}
	protected void initializeCloudNode(double ir, double ix, double iy, double iz) {
		super.initializeVector3D(ix, iy, iz);
		//set parameters
		r = ir;
		}
	}
