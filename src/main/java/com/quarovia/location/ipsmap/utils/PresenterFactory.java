/*
 * Finds the presenter class in the generic superclass of a view and creates a new instance of it.
 */
package com.quarovia.location.ipsmap.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Creates the presenter named by a view class's generic type argument, e.g. P of
 * BasePresenterActivity&lt;P&gt;.
 */
public class PresenterFactory {

    public static Object createPresenter(Object view, int typeArgIndex) {
        Class<?> cls = view.getClass();
        while (cls != null) {
            Type type = cls.getGenericSuperclass();
            // Walks up from the runtime class, so a view subclass that does not repeat the type
            // argument still finds it on an ancestor.
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[typeArgIndex];
                // A type variable at that index is not a Class, so the search goes on to the next
                // superclass.
                if (arg instanceof Class) {
                    try {
                        // Needs a public no-argument constructor; an index past the type arguments
                        // throws ArrayIndexOutOfBoundsException.
                        return ((Class<?>) arg).newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new IllegalStateException("cannot create presenter " + arg, e);
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalStateException("no presenter type on " + view.getClass());
    }
}
