/*
 * Stand-in for Fresco's PooledByteBuffer (see README): the encoded bytes of an image, as the
 * stand-in pipeline read them, readable until closed.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public class PooledByteBuffer implements Closeable {

    private byte[] bytes;

    public PooledByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The number of bytes. */
    public synchronized int size() {
        return bytes.length;
    }

    /**
     * Copies up to length bytes from offset into buffer at bufferOffset; returns how many it
     * copied, fewer when the end is near.
     */
    public synchronized int read(int offset, byte[] buffer, int bufferOffset, int length) {
        int count = Math.min(length, bytes.length - offset);
        System.arraycopy(bytes, offset, buffer, bufferOffset, count);
        return count;
    }

    @Override
    public synchronized void close() {
        bytes = null;
    }
}
