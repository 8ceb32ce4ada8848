/*
 * Holds a value with repeatable and required flags; the three-argument constructor sets them only
 * for an exact AttentionTarget, otherwise they stay 0 and false.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.attention;

public class AttentionTarget  {
	public double value;
	public boolean repeatable;
	public boolean required;
	public AttentionTarget() {
	}

	public AttentionTarget(double val,boolean repVal,boolean req) {
		if (getClass() == AttentionTarget.class) {
			initializeAttentionTarget(val,repVal,req);
		}
	}

	protected void initializeAttentionTarget(double val,boolean repVal,boolean req) {
		value = val;
		repeatable = repVal;
		required = req;
	}

}
