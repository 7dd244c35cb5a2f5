/*
 * Stand-in for Fresco's PooledByteBufferInputStream (see README): reads a PooledByteBuffer's bytes
 * from the start. Closing the stream leaves the buffer open; its reference closes it.
 */
package com.facebook.imagepipeline.memory;

import java.io.InputStream;

public class PooledByteBufferInputStream extends InputStream {

    private final PooledByteBuffer pooledByteBuffer;
    private int offset;

    public PooledByteBufferInputStream(PooledByteBuffer pooledByteBuffer) {
        this.pooledByteBuffer = pooledByteBuffer;
    }

    @Override
    public int available() {
        return pooledByteBuffer.size() - offset;
    }

    @Override
    public int read() {
        if (available() <= 0) {
            return -1;
        }
        byte[] one = new byte[1];
        pooledByteBuffer.read(offset++, one, 0, 1);
        return one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, int length) {
        int available = available();
        if (available <= 0) {
            return -1;
        }
        if (length <= 0) {
            return 0;
        }
        int count = pooledByteBuffer.read(offset, buffer, bufferOffset, Math.min(length, available));
        offset += count;
        return count;
    }
}
