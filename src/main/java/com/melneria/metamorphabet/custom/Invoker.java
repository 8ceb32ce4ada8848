/*
 * Wraps a reflective method call so its arguments can be filled one at a time and the call fired
 * later. Each add method writes into the fixed-size rtnArgs at the cursor _numArgs. invokeAndClear
 * and invokeAndReturn reset the cursor before calling, so the next round of adds overwrites from
 * slot 0, while invoke leaves the cursor where it is. Every constructed Invoker joins the static
 * invokers list, and clearInvokers drops all that are not marked preserve.
 */
package com.melneria.metamorphabet.custom;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Invoker {
	public boolean preserve;
	private final String _methodName;
	private boolean _isStatic;
	private Object _hostObj;
	Method _method;
	Object[] rtnArgs;
	int _numArgs;
	static CustomArray<Invoker> invokers;
	private static void addInvoker(Invoker inv) {
		if (invokers == null) invokers = new CustomArray<Invoker>();
		invokers.add(inv);
	}
	public void clear() {
		_numArgs = 0;
	}
	public Invoker(Object hostObj, String methodName, boolean isStatic, int totalNumArgs) {
		_hostObj = hostObj;
		_isStatic = isStatic;
		_numArgs = 0;
		// For a static target, hostObj must be a Class, which is resolved again by name. The
		// method is the first declared one with this name and parameter count found walking up
		// from that class, and getDeclaredMethods order is unspecified among overloads.
		_method = JavaUtil.getMatchingMethod( isStatic ? getClassForName(((Class)_hostObj).getName()) : hostObj.getClass(), methodName, totalNumArgs);
		_methodName = methodName;
		rtnArgs = new Object[totalNumArgs];
		addInvoker(this);
	}
	public Invoker(Object hostObj, Method methodRef, boolean isStatic, int numArgs) {
		_hostObj = hostObj;
		_method = methodRef;
		_isStatic = isStatic;
		// Here the cursor starts at numArgs, equal to the array size, so clear() must run before
		// any add call.
		_numArgs = numArgs;
		_methodName = _method.getName();
		rtnArgs = new Object[_numArgs];
		addInvoker(this);
	}
	public void addUknownArgument(Object val) {
		rtnArgs[_numArgs] = val;
        _numArgs++;
	}
    public void addObj(Object val) {
        rtnArgs[_numArgs] = val;
        _numArgs++;
    }
	public void addFloat(double val) {
		rtnArgs[_numArgs] = val;
		_numArgs++;
	}
	public void addInt(int val) {
		rtnArgs[_numArgs] = val;
		_numArgs++;
	}
	public void addBool(boolean val) {
		rtnArgs[_numArgs] = val;
		_numArgs++;
	}
	public void invoke() {
		try {
			_method.invoke(_isStatic ? null : _hostObj, rtnArgs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

    }
	public void invokeAndClear() {
		try {
			_numArgs = 0;
			_method.invoke(_isStatic ? null : _hostObj, rtnArgs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public Object invokeAndReturn() {
		Object o = null;
		try {
			_numArgs = 0;
			o = _method.invoke(_isStatic ? null : _hostObj, rtnArgs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return o;
	}
	public static void clearInvoker(Invoker inv) {
		if (inv != null) {
			inv.clear();
			invokers.remove(inv);
		}
	}
	public static void clearInvokers() {
		Invoker invoker;
		int ll = invokers.size();
		// Iterates backwards so that removing by index does not skip the element that slides down.
		for (int n = ll - 1; n >= 0; n-- ) {
			invoker = invokers.get(n);
			if (!invoker.preserve) {
				invoker.clear();
				invokers.remove(n);
			}
		}
	}
	private Class getClassForName(String hostName) {
		Class c;
		try {
			c = Class.forName(hostName);
		} catch (ClassNotFoundException e) {
			Log.e(this.toString(), "METHOD ERROR");
			c = null;
		}
		return c;
	}
	/**
	 * Hosts compare by identity, methods by name only.
	 */
	public boolean doesMatch(Invoker obj) { return (obj != null && _hostObj == obj._hostObj && _methodName.equals(obj.getMethodName())); }
	private String getMethodName() { return _methodName; }
}
