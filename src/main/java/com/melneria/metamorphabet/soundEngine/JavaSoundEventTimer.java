/*
 * Its constructor takes a length, an Invoker and a repeat flag, and keeps none of them.
 */
package com.melneria.metamorphabet.soundEngine;

import com.melneria.metamorphabet.custom.Invoker;

public class JavaSoundEventTimer {

    public JavaSoundEventTimer (double length, Invoker inv, boolean doRepeat) {
    }

}
