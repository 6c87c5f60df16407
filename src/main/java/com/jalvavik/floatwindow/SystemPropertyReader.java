/*
 * Reads Android system properties by calling android.os.SystemProperties.get(String) through
 * reflection. The Method is resolved once during class initialization, trying Class.forName first
 * and then the system class loader. If either lookup fails, the Method stays null and every read
 * returns its fallback. getProperty trims the value and gives an empty string when nothing is
 * found; getPropertyOrDefault also treats a blank value as missing and returns the default.
 */
package com.jalvavik.floatwindow;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    /**
     * Resolved at class load and null when the class or its get method cannot be found.
     */
    private static final Method getPropertyMethod = findGetMethod(loadClassByName("android.os.SystemProperties"));

    private static Class<?> loadClassByName(String className) {
        Class<?> systemPropertyClazz = null;
        try {
            systemPropertyClazz = Class.forName(className);
            if (systemPropertyClazz == null) {
                throw new ClassNotFoundException();
            }
        } catch (ClassNotFoundException e) {
            try {
                systemPropertyClazz = ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e2) {
                // Class not available.
            }
        }
        return systemPropertyClazz;
    }

    private static Method findGetMethod(Class<?> systemPropertyClazz) {
        Method getProperty = null;
        if (systemPropertyClazz != null) {
            try {
                getProperty = systemPropertyClazz.getMethod("get", new Class<?>[]{String.class});
            } catch (Exception e) {
                // Failed to resolve method
            }
        }
        return getProperty;
    }

    public static String getProperty(String key) {
        String property = "";
        try {
            if (getPropertyMethod != null) {
                // The target method is static, so the receiver is null; any reflection failure
                // leaves the empty string.
                Object valueObj = getPropertyMethod.invoke(null, key);
                property = valueObj == null ? "" : trimOrEmpty(valueObj.toString());
            }
        } catch (Exception e) {
            // Failed to retrieve system property.
        }
        return property;
    }

    public static String getPropertyOrDefault(String key, String def) {
        String property = def;
        try {
            if (getPropertyMethod != null) {
                // A value of "  " trims to empty and becomes null, so def is returned; a
                // non-String result fails the cast and also leaves def.
                String value = nonEmptyOrNull((String) getPropertyMethod.invoke(null, key));
                property = valueOrDefault(value, def);
            }
        } catch (Exception e) {
            // Failed to retrieve system property.
        }
        return property;
    }

    private static String valueOrDefault(String value, String def) {
        return value != null ? value : def;
    }

    private static String nonEmptyOrNull(String value) {
        String trim = trimOrNull(value);
        return TextUtils.isEmpty(trim) ? null : trim;
    }


    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }


    private static String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }
}
