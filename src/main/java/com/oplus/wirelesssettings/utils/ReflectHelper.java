/*
 * Wraps Java reflection for calling methods, reading and writing fields and building objects by
 * name, often reaching non-public members through setAccessible. Most helpers catch any failure,
 * log it and return null, so a null result cannot tell a failure apart from a member that really
 * gave null or a void method. Lookups differ: getDeclaredX sees only the exact class, getMethod,
 * getField and getConstructor see only public members, and the super-field helpers look only at
 * the immediate superclass. Helpers that call instance.getClass() before their try block throw
 * NullPointerException on a null instance.
 */
package com.oplus.wirelesssettings.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
    /**
     * Returns null at once for a null instance; the method must be declared on the runtime class
     * itself, so one inherited from a superclass is not found.
     */
    public static Object invokeNoArgMethod(Object instance, String methodName) {
        if (instance == null) {
            return null;
        }
        Class<? extends Object> cls = instance.getClass();
        try {
            Method method = cls.getDeclaredMethod(methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(instance, new Object[0]);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object invokeDeclaredMethod(Object instance, String methodName, Class<?>[] parameters, Object[] arguments) {
        Class<? extends Object> cls = instance.getClass();
        try {
            Method method = cls.getDeclaredMethod(methodName, parameters);
            method.setAccessible(true);
            return method.invoke(instance, arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object invokeMethodOfClass(Object instance, String className, String methodName, Class[] parameters, Object[] arguments) {
        try {
            // The method is looked up on the named class, so instance may be any object of that
            // class or a subclass, or null when the method is static.
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameters);
            method.setAccessible(true);
            return method.invoke(instance, arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object invokePublicMethod(Object instance, String methodName, Class<?>[] parameters, Object[] arguments) {
        Class<? extends Object> cls = instance.getClass();
        try {
            // getMethod also finds inherited public methods, and setAccessible lets the call
            // through when the declaring class itself is not public.
            Method method = cls.getMethod(methodName, parameters);
            method.setAccessible(true);
            return method.invoke(instance, arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameters, Object[] arguments) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameters);
            method.setAccessible(true);
            // The null receiver works only for static methods; an instance method makes invoke
            // throw, which is caught and gives null.
            return method.invoke(null, arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object getStaticField(Class<?> cls, String fieldName) {
        try {
            // Only fields declared on cls itself are found; a null cls throws inside the try and
            // also gives null.
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object getStaticFieldByName(String className, String fieldName) {
        try {
            // Class.forName failures are caught here, while lookup and read failures are already
            // caught inside getStaticField.
            return getStaticField(Class.forName(className), fieldName);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object getSuperField(Object instance, String fieldName) {
        Object value = null;
        // Only one level up is searched, so a field declared two classes up is not found and null
        // is returned.
        Class superClaz = instance.getClass().getSuperclass();
        if (superClaz != null) {
            try {
                Field field = superClaz.getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(instance);
            } catch (Exception e) {
                WirelessLogUtils.logError("ReflectHelper", "Exception reason=" + e);
            }
        }
        return value;
    }

    public static Object newInstance(Class<?> cls, Class<?>[] parameters, Object[] arguments) {
        Object result;
        try {
            // The parameter types must match a declared constructor exactly, which may be private;
            // an exception thrown by the constructor arrives wrapped and is logged like any other
            // failure.
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(parameters);
            declaredConstructor.setAccessible(true);
            result = declaredConstructor.newInstance(arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            result = null;
        }
        return result;
    }

    public static Object newInstanceByName(String className, Class<?>[] parameters, Object[] arguments) {
        try {
            // Class loading and construction failures both end in null.
            return newInstance(Class.forName(className), parameters, arguments);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            return null;
        }
    }

    public static Object newInstanceLogged(String className, Class[] parameters, Object[] arguments) {
        // Unlike the other helpers, this one logs through android.util.Log and can reach only
        // public constructors.
        Log.d("ReflectHelper", " newInstanceByConstructor : " + className);
        try {
            Constructor<?> declaredConstructor = Class.forName(className).getConstructor(parameters);
            declaredConstructor.setAccessible(true);
            return declaredConstructor.newInstance(arguments);
        } catch (ClassNotFoundException e) {
            Log.e("ReflectHelper", "newInstanceByConstructor ClassNotFoundException caught : " + e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            Log.e("ReflectHelper", "newInstanceByConstructor NoSuchMethodException caught : " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.e("ReflectHelper", "newInstanceByConstructor IllegalAccessException caught : " + e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            Log.e("ReflectHelper", "newInstanceByConstructor IllegalArgumentException caught : " + e.getMessage());
            return null;
        } catch (InstantiationException e) {
            Log.e("ReflectHelper","newInstanceByConstructor InstantiationException caught : " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("ReflectHelper", "newInstanceByConstructor exception caught : " + e.getMessage());
            return null;
        }
    }

    public static void setPublicField(Object instance, String fieldName, Object value) {
        Class<? extends Object> cls = instance.getClass();
        try {
            // getField finds only public fields, inherited ones included; a missing field or a
            // value of the wrong type is only logged, leaving the object unchanged.
            cls.getField(fieldName).set(instance, value);
        } catch (Exception e) {
            WirelessLogUtils.logError("ReflectHelper", "e = " + e);
        }
    }

    public static void setSuperField(Object instance, String fieldName, Object value) {
        Class superClaz = instance.getClass().getSuperclass();
        if (superClaz != null) {
            try {
                // Writes the field as declared on the immediate superclass, even when private;
                // failures such as a wrong value type are logged and the write is skipped.
                Field field = superClaz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(instance, value);
            } catch (Exception e) {
                WirelessLogUtils.logError("ReflectHelper", "e = " + e);
            }
        }
    }
}
