/*
 * Keeps listeners in a concurrent map by key and builds one dynamic proxy of the listener
 * interface. Every call on the proxy is repeated on each stored listener, so callers notify
 * everyone through all() without a loop of their own.
 */
package com.lorvevel.libbase;

import com.lorvevel.liblogger.LorvevelLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of a manager, kept by key; all() is one listener that hands every call to each
 * of them in turn (a listener that throws is logged and the others still get the call).
 */
public class ListenerFanout<T> {
    /**
     * Concurrent, so adding or removing listeners while a call is being fanned out does not throw.
     * Iteration order is not the order in which listeners were added.
     */
    private final Map<String, T> mListeners = new ConcurrentHashMap<>();
    private final T mAll;

    @SuppressWarnings("unchecked")
    public ListenerFanout(Class<T> type) {
        mAll = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods such as equals or toString run on this fanout itself, not on the
            // listeners.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (T l : mListeners.values()) {
                try {
                    // An exception thrown by a listener arrives wrapped in
                    // InvocationTargetException; its cause is logged and the loop goes on.
                    method.invoke(l, args);
                } catch (InvocationTargetException e) {
                    LorvevelLogger.getInstance().e(e.getCause());
                }
            }
            // Every call returns null, so the interface must have only void methods; a primitive
            // return type would fail on unboxing.
            return null;
        });
    }

    public final void addListener(String key, T listener) {
        // Null keys and null listeners are ignored, and a repeated key replaces the earlier
        // listener.
        if (key != null && listener != null) mListeners.put(key, listener);
    }

    public final void removeListener(String key) {
        if (key != null) mListeners.remove(key);
    }

    public final void clearListener() {
        mListeners.clear();
    }

    public final T all() {
        return mAll;
    }
}
