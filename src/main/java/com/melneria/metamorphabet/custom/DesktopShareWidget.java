/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.melneria.metamorphabet.custom;

public class DesktopShareWidget {
}
