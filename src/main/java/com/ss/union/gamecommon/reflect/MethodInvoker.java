/*
 * Wraps a class or an object so methods can be called on it reflectively and the calls chained.
 * forName and forClass make an invoker whose target is the Class object itself, and forObject
 * wraps an instance. call() first looks for a method with the exact runtime argument types, as a
 * public method and then declared in each superclass. If that fails, it accepts a looser match
 * that allows subtypes, boxing and null arguments. The result, or the same target for a void
 * method, comes back as a new invoker, and reflection failures are thrown as ReflectException.
 */
package com.ss.union.gamecommon.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class MethodInvoker {
    private final Class<?> type;
    private final Object target;

    // Stands in for the type of a null argument; matches any parameter type.
    private static class NullType {
    }

    public static MethodInvoker forName(String name) throws ReflectException {
        return forClass(loadClass(name));
    }

    public static MethodInvoker forClass(Class<?> type) {
        return new MethodInvoker(type);
    }

    public static MethodInvoker forObject(Object object) {
        // A null object gives an invoker typed as Object with a null target.
        return new MethodInvoker(object == null ? Object.class : object.getClass(), object);
    }

    /**
     * A public member of a public class is returned as is; any other object gets
     * setAccessible(true) if it is not yet accessible, and null gives null.
     */
    public static <T extends AccessibleObject> T makeAccessible(T object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Member) {
            Member member = (Member) object;
            if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return object;
            }
        }
        if (!object.isAccessible()) {
            object.setAccessible(true);
        }
        return object;
    }

    private MethodInvoker(Class<?> type) {
        // The Class object is the target; Method.invoke ignores the receiver for static methods.
        this(type, type);
    }

    private MethodInvoker(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public <T> T get() {
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller uses the
        // value.
        return (T) this.target;
    }

    public MethodInvoker call(String name, Object... args) throws ReflectException {
        // Types come from the arguments' runtime classes, so an int argument arrives as Integer
        // and misses an int parameter in the exact lookup; the similar-method fallback then
        // matches it through boxing.
        Class[] types = classTypes(args);
        try {
            Method method = findMethod(name, types);
            return invokeMethod(method, this.target, args);
        } catch (NoSuchMethodException e) {
            try {
                return invokeMethod(findSimilarMethod(name, types), this.target, args);
            } catch (NoSuchMethodException e2) {
                throw new ReflectException(e2);
            }
        }
    }

    private Method findMethod(String name, Class<?>[] types) throws NoSuchMethodException {
        Class targetClass = getType();
        try {
            // getMethod finds public methods, inherited ones included; the loop below also reaches
            // non-public methods declared anywhere up the superclass chain.
            return targetClass.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            do {
                try {
                    return targetClass.getDeclaredMethod(name, types);
                } catch (NoSuchMethodException e2) {
                    targetClass = targetClass.getSuperclass();
                }
            } while (targetClass != null);
            throw new NoSuchMethodException();
        }
    }

    private Method findSimilarMethod(String name, Class<?>[] types) throws NoSuchMethodException {
        Class targetClass = getType();
        // Returns the first compatible method, so with several matching overloads the one picked
        // depends on the order getMethods gives.
        for (Method method : targetClass.getMethods()) {
            if (matchesMethod(method, name, types)) {
                return method;
            }
        }
        do {
            for (Method method : targetClass.getDeclaredMethods()) {
                if (matchesMethod(method, name, types)) {
                    return method;
                }
            }
            targetClass = targetClass.getSuperclass();
        } while (targetClass != null);
        throw new NoSuchMethodException("No similar method " + name + " with params " + Arrays.toString(types) + " could be found on type " + getType() + ".");
    }

    private boolean matchesMethod(Method method, String name, Class<?>[] types) {
        return method.getName().equals(name) && matchesParams(method.getParameterTypes(), types);
    }

    private boolean matchesParams(Class<?>[] declaredParams, Class<?>[] actualParams) {
        if (declaredParams.length != actualParams.length) {
            return false;
        }
        for (int i = 0; i < actualParams.length; i++) {
            // Examples: declared int, actual Integer matches after boxing; declared String, actual
            // NullType matches; declared long, actual Integer fails, because Long is not
            // assignable from Integer.
            if (actualParams[i] != NullType.class && !boxed(declaredParams[i]).isAssignableFrom(boxed(actualParams[i]))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Identity and hashing follow the wrapped target, not the invoker or its type.
        return this.target.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MethodInvoker) {
            return this.target.equals(((MethodInvoker) obj).get());
        }
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(this.target);
    }

    private static MethodInvoker invokeMethod(Method method, Object target, Object... args) throws ReflectException {
        try {
            makeAccessible(method);
            // A void method keeps the same target in the new invoker so further calls can chain on
            // it.
            if (method.getReturnType() == Void.TYPE) {
                method.invoke(target, args);
                return forObject(target);
            }
            return forObject(method.invoke(target, args));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private static Class<?>[] classTypes(Object... args) {
        // A null varargs array, as from call(name, (Object[]) null), is treated as no arguments.
        if (args == null) {
            return new Class[0];
        }
        Class<?>[] result = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            result[i] = obj == null ? NullType.class : obj.getClass();
        }
        return result;
    }

    private static Class<?> loadClass(String name) throws ReflectException {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Class<?> getType() {
        return this.type;
    }

    /**
     * Maps each primitive type, void included, to its wrapper class; a non-primitive type is
     * returned unchanged and null stays null.
     */
    public static Class<?> boxed(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (!type.isPrimitive()) {
            return type;
        }
        if (Boolean.TYPE == type) {
            return Boolean.class;
        }
        if (Integer.TYPE == type) {
            return Integer.class;
        }
        if (Long.TYPE == type) {
            return Long.class;
        }
        if (Short.TYPE == type) {
            return Short.class;
        }
        if (Byte.TYPE == type) {
            return Byte.class;
        }
        if (Double.TYPE == type) {
            return Double.class;
        }
        if (Float.TYPE == type) {
            return Float.class;
        }
        if (Character.TYPE == type) {
            return Character.class;
        }
        if (Void.TYPE == type) {
            return Void.class;
        }
        return type;
    }
}
