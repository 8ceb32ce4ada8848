package com.melneria.metamorphabet.custom;

import android.util.Log;

import java.lang.reflect.Method;

public class JavaUtil {
	/**
	 * Returns the first declared method matching name and parameter count, searching subclass
	 * before superclass; null if none.
	 */
	public static Method getMatchingMethod(Class clazz, String methodName, int numArgs) {
		boolean methodFound = false;
		Method[] methods;
		Method method;
		// walk up the class hierarchy until a matching method is found or no superclass is left
		while (!methodFound && clazz != null) {
			try {
				methods = clazz.getDeclaredMethods();
				int ll = methods.length;
				for (int n = 0; n < ll; n++ ) {
					method = methods[n];
					if (methodName.equals(method.getName()) && numArgs == method.getParameterTypes().length ) {
						// Makes private and protected matches callable through reflection.
						method.setAccessible(true);
						return method;
					}
				}		
			} catch (Exception e) {
				Log.i("getMatchingMethod: ", "NO SUCH CLASS");
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}
}
