/*
 * Single constant MITER, encoded as the boolean false.
 */
package com.melneria.metamorphabet.custom;

public class JointStyle {
    public static final boolean MITER = false;
}
