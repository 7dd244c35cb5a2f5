/*
 * Stand-in for Fresco's CloseableReference (see README): holds a Closeable until it is closed.
 */
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

public class CloseableReference<T extends Closeable> implements Closeable {

    private T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return new CloseableReference<T>(value);
    }

    /** The value, or null once the reference is closed. */
    public synchronized T get() {
        return value;
    }

    @Override
    public void close() {
        T closing;
        synchronized (this) {
            closing = value;
            value = null;
        }
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
