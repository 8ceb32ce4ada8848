/*
 * Groups arbitrary objects for hit testing by looking up, once per object, a declared method named
 * hitTestPoint with three parameters. The lookup goes through JavaUtil.getMatchingMethod, which
 * searches the class and then its superclasses. The objects and their found methods sit in two
 * lists paired by index, so every addition goes through both lists. hitTestPoint calls each
 * object's method in insertion order and stops at the first true. Objects without such a method
 * are skipped, and reflection failures are printed and treated as a miss.
 */
package com.melneria.metamorphabet.custom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HitTestGroup {

    CustomArray<Object> _dispObjArr;
    CustomArray<Method> _methodArr;
    public HitTestGroup() {
        this(null);
    }
    public HitTestGroup(CustomArray dispObjArr) {
        if (this.getClass() == HitTestGroup.class) {
            initializeHitTestGroup(dispObjArr);
        }
    }
    protected void initializeHitTestGroup() {
        initializeHitTestGroup(null);
    }
    /**
     * A passed array is used directly, not copied, so later addObject calls also change the
     * caller's array.
     */
    protected void initializeHitTestGroup(CustomArray<Object> dispObjArr) {
        if (dispObjArr == null) {
            _dispObjArr = new CustomArray<Object>();
        } else {
            _dispObjArr = dispObjArr;
        }
        _methodArr = new CustomArray<Method>();

        int ll = _dispObjArr.getLength();
        for (int n = 0; n < ll; n++) {
            Object dispObj = _dispObjArr.get(n);
            Method method = JavaUtil.getMatchingMethod(dispObj.getClass(), "hitTestPoint", 3);
            _methodArr.push(method);
        }
    }
    public void addObject(Object obj) {
        _dispObjArr.add(obj);
        Method method = JavaUtil.getMatchingMethod(obj.getClass(), "hitTestPoint", 3);
        _methodArr.push(method);
    }
    public void addObjects(CustomArray<Object> objArr) {
        for (Object obj : objArr) {
            addObject(obj);
        }
    }
    public boolean hitTestPoint(double tx, double ty) { return hitTestPoint(tx, ty, true); }
    public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
        Object[] args = new Object[] { tx, ty, shapeFlag };
        int ll = _dispObjArr.getLength();
        for (int n = 0; n < ll; n++) {
            Object obj = _dispObjArr.get(n);
            Method meth = _methodArr.get(n);
            if (meth == null) {
                continue;
            }
            try {
                if ((Boolean) meth.invoke(obj, args)) {
                    return true;
                }
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch(IllegalAccessException e) {
                e.printStackTrace();
            } catch(InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
