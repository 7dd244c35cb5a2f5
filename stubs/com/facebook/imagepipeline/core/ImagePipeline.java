/*
 * Stand-in for Fresco's ImagePipeline. The served Fresco builds don't load images under this host
 * (see README), so this one fetches the image over HTTP or from a local file on a background thread,
 * decodes it with BitmapFactory, smaller when the request has resize options (or keeps its bytes,
 * for an encoded fetch), and hands it to the data source's
 * subscribers on the executors they gave. It keeps no memory or disk cache: every fetch reads the
 * address again.
 */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ImagePipeline {

    /**
     * Loads and decodes the request's image. The data source finishes with the decoded image, or
     * fails when the address can't be read or holds no image BitmapFactory can decode.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest imageRequest,
                                                                            Object callerContext) {
        final FetchDataSource<CloseableReference<CloseableImage>> dataSource = new FetchDataSource<CloseableReference<CloseableImage>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(imageRequest.getSourceUri(), imageRequest.getResizeOptions());
                if (bitmap != null) {
                    dataSource.finish(CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap)));
                } else {
                    dataSource.finish(null);
                }
            }
        }).start();
        return dataSource;
    }

    /**
     * Loads the request's image undecoded, as the bytes the address gives, e.g. to save it. The data
     * source finishes with the bytes, or fails when the address can't be read.
     */
    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(final ImageRequest imageRequest,
                                                                              Object callerContext) {
        final FetchDataSource<CloseableReference<PooledByteBuffer>> dataSource
                = new FetchDataSource<CloseableReference<PooledByteBuffer>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = loadBytes(imageRequest.getSourceUri());
                if (bytes != null) {
                    dataSource.finish(CloseableReference.of(new PooledByteBuffer(bytes)));
                } else {
                    dataSource.finish(null);
                }
            }
        }).start();
        return dataSource;
    }

    /** Whether the image of the address is in the disk cache: this pipeline keeps none, so never. */
    public DataSource<Boolean> isInDiskCache(Uri uri) {
        FetchDataSource<Boolean> dataSource = new FetchDataSource<Boolean>();
        dataSource.finish(Boolean.FALSE);
        return dataSource;
    }

    /** Drops the image of the address from the caches; this pipeline keeps none, so nothing is kept. */
    public void evictFromCache(Uri uri) {
    }

    /** Drops every image from the memory and disk caches; this pipeline keeps none, so nothing is kept. */
    public void clearCaches() {
    }

    /**
     * Decodes the image, halving its size while both sides stay no smaller than the resize
     * options; null when it can't be read or decoded.
     */
    private static Bitmap decode(Uri uri, ResizeOptions resizeOptions) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (resizeOptions != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = open(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                int sampleSize = 1;
                while (bounds.outWidth / (sampleSize * 2) >= resizeOptions.width
                        && bounds.outHeight / (sampleSize * 2) >= resizeOptions.height) {
                    sampleSize *= 2;
                }
                options.inSampleSize = sampleSize;
            }
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return new URL(uri.toString()).openStream();
    }

    private static byte[] loadBytes(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The data source of one fetch; a null result means the fetch failed. */
    private static class FetchDataSource<T> implements DataSource<T> {

        private final List<DataSubscriber<T>> subscribers = new ArrayList<>();
        private final List<Executor> executors = new ArrayList<>();
        private boolean finished;
        private T result;

        @Override
        public synchronized boolean isFinished() {
            return finished;
        }

        @Override
        public synchronized T getResult() {
            return result;
        }

        @Override
        public void subscribe(DataSubscriber<T> dataSubscriber, Executor executor) {
            synchronized (this) {
                if (!finished) {
                    subscribers.add(dataSubscriber);
                    executors.add(executor);
                    return;
                }
            }
            notify(dataSubscriber, executor);
        }

        void finish(T result) {
            List<DataSubscriber<T>> toNotify;
            List<Executor> toRun;
            synchronized (this) {
                this.result = result;
                finished = true;
                toNotify = new ArrayList<>(subscribers);
                toRun = new ArrayList<>(executors);
                subscribers.clear();
                executors.clear();
            }
            for (int i = 0; i < toNotify.size(); i++) {
                notify(toNotify.get(i), toRun.get(i));
            }
        }

        private void notify(final DataSubscriber<T> dataSubscriber, Executor executor) {
            final boolean failed = getResult() == null;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (failed) {
                        dataSubscriber.onFailure(FetchDataSource.this);
                    } else {
                        dataSubscriber.onNewResult(FetchDataSource.this);
                    }
                }
            });
        }
    }
}
