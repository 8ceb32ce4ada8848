/*
 * Contract for anything reporting a numeric depth for depth sorting.
 */
package com.melneria.metamorphabet.custom;

public interface DepthObject {
	double getDepth();
}
