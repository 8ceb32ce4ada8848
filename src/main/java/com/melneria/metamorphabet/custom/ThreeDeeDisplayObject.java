/*
 * Marker interface that adds nothing beyond DepthObject's members.
 */
package com.melneria.metamorphabet.custom;

public interface ThreeDeeDisplayObject extends DepthObject {

}
