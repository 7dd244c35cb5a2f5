/*
 * Full-screen viewer that pages through a list of image URLs, with one ImageGalleryPageFragment
 * per page, and lets the user save the current image or ask for its original. It talks to its
 * pages only through EventBus. It posts a sticky PageSelectedEvent on each page change and an
 * OriginalRequestEvent from the origin button. It receives PageUpdateEvent when a page switches to
 * its original URL, and SaveResultEvent from the background saver. Saving fetches the encoded
 * bytes through Fresco, writes them under the public Pictures folder and reports the outcome by
 * event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.widget.ToastUtil;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageGalleryActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * The same list object is handed to ImagePagerAdapter, so entries replaced in
     * onEventMainThread(PageUpdateEvent) are what the adapter reads for fragments it creates
     * later.
     */
    private ArrayList<String> imageUrls;

    private TextView pageText;

    /**
     * Zero-based index of the page on screen; set from the intent in onCreate and then by
     * onPageSelected, and read by the save thread and updatePageInfo.
     */
    private int currentIndex;

    private View saveButton;

    private View originButton;

    /**
     * When urls is non-null, url must be one of its entries or onCreate finishes at once; with
     * null urls the gallery shows url alone. context is cast to FragmentActivity for the
     * transition, so it must be an activity of that type.
     */
    public static void start(Context context, String url, ArrayList<String> urls) {
        Intent it = new Intent(context, ImageGalleryActivity.class);
        it.putExtra("com.duowan.bbs.URL", url);
        if (urls != null) {
            it.putStringArrayListExtra("com.duowan.bbs.URL_LIST", urls);
        }
        context.startActivity(it);
        ((FragmentActivity) context).overridePendingTransition(R.anim.translucent_zoom_in, R.anim.stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        // Registered before the early finish() checks below; onDestroy unregisters in every case.
        EventBus.getDefault().register(this);

        String url = getIntent().getStringExtra("com.duowan.bbs.URL");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        imageUrls = getIntent().getStringArrayListExtra("com.duowan.bbs.URL_LIST");
        if (imageUrls != null) {
            // indexOf uses String equality, so with duplicate URLs the first match is the starting
            // page; for url "b" in ["a","b","c"] currentIndex becomes 1.
            currentIndex = imageUrls.indexOf(url);
            if (currentIndex == -1) {
                finish();
                return;
            }
        } else {
            imageUrls = new ArrayList<String>();
            imageUrls.add(url);
            currentIndex = 0;
        }

        // Buttons
        pageText = (TextView) findViewById(R.id.image_gallery_page);
        saveButton = findViewById(R.id.image_gallery_save);
        saveButton.setOnClickListener(this);
        originButton = findViewById(R.id.btn_origin);
        originButton.setOnClickListener(this);

        // ViewPager ------------------------------
        ViewPager pager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;

                updatePageInfo();

                // Sticky, so fragments that register later still receive the latest selection and
                // set their isCurrent from it.
                EventBus.getDefault().postSticky(new PageSelectedEvent(currentIndex));
            }
        });
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex, false);

        // Posted here as well, so the first selection is known to the pages even when the listener
        // above has not been called.
        EventBus.getDefault().postSticky(new PageSelectedEvent(currentIndex));

        updatePageInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.translucent_zoom_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_gallery_save:
                // The save runs off the UI thread and reads imageUrls.get(currentIndex) when the
                // thread runs; the outcome arrives later as a SaveResultEvent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new ImageSaver().downloadImage(imageUrls.get(currentIndex));
                    }
                }).start();
                MobclickAgent.onEvent(this, "看大图_保存");
                break;

            case R.id.btn_origin:
                // Not sticky: only a fragment that is registered now, has this position and still
                // shows a thumbnail reacts by loading the original.
                EventBus.getDefault().post(new OriginalRequestEvent(currentIndex));
                MobclickAgent.onEvent(this, "看大图_原图");
                break;
        }
    }

    /**
     * onEventMainThread delivers on the main thread although ImageSaver posts from worker threads;
     * event.path is the target directory, not the file.
     */
    public void onEventMainThread(SaveResultEvent event) {
        if (event.success) {
            ToastUtil.makeText(this, getString(R.string.image_gallery_saved_to, event.path), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeText(this, getString(R.string.image_gallery_save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored URL is rewritten to its original form so the origin button hides for this page;
     * "p.jpg.thumb.jpg" becomes "p.jpg", and an original URL is left unchanged.
     */
    public void onEventMainThread(PageUpdateEvent event) {
        String imageUrl = imageUrls.get(event.position);
        imageUrls.set(event.position, ImageGalleryPageFragment.toOriginalUrl(imageUrl));
        updatePageInfo();
    }

    /**
     * With 5 URLs and currentIndex 2 the text reads "3/5", and a single image hides the counter;
     * the origin button shows only while the current URL ends in ".thumb.jpg".
     */
    private void updatePageInfo() {

        if (imageUrls.size() > 1) {
            pageText.setText(String.format("%d/%d", currentIndex + 1, imageUrls.size()));
            pageText.setVisibility(View.VISIBLE);
        } else {
            pageText.setVisibility(View.GONE);
        }

        // Original button
        originButton.setVisibility(
                ImageGalleryPageFragment.isThumbnail(imageUrls.get(currentIndex)) ?
                        View.VISIBLE : View.GONE);
    }

    /**
     * Posted by a fragment once the page at position loads a non-thumbnail URL.
     */
    static class PageUpdateEvent {
        final int position;

        public PageUpdateEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Posted sticky by the activity to mark which page is selected.
     */
    static class PageSelectedEvent {
        final int position;

        public PageSelectedEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Posted by the activity to ask the page at position to load its original.
     */
    static class OriginalRequestEvent {
        final int position;

        public OriginalRequestEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Outcome of a save; path holds the directory on success and null on failure.
     */
    static class SaveResultEvent {
        final boolean success;
        final String path;

        public SaveResultEvent(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }

    /**
     * Pages that leave the retained range can be destroyed and recreated, so getItem may run again
     * for a position and then reads the current, possibly upgraded, URL.
     */
    static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> urls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageGalleryPageFragment.newInstance(position, urls.get(position));
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }

    static class ImageSaver {

        /**
         * Fetches the encoded bytes rather than a decoded bitmap, so the file keeps the source
         * format. Callbacks run on the UI thread through UiThreadImmediateExecutorService, which
         * is why the file write moves to another thread.
         */
        void downloadImage(final String url) {
            ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
            final DataSource<CloseableReference<PooledByteBuffer>> source
                    = Fresco.getImagePipeline().fetchEncodedImage(request, null);
            source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Only a finished result is handled; intermediate results are ignored.
                    if (dataSource.isFinished()) {
                        final CloseableReference<PooledByteBuffer> reference = dataSource.getResult();
                        if (reference != null) {
                            final PooledByteBuffer image = reference.get();
                            if (image != null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            saveImage(url, image);
                                        } finally {
                                            // Closing the reference in finally releases the pooled
                                            // buffer after the write, whether or not it succeeded.
                                            CloseableReference.closeSafely(reference);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // A fetch failure reaches the activity as a save failure with no path.
                    EventBus.getDefault().post(new SaveResultEvent(false, null));
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        void saveImage(String url, PooledByteBuffer in) {

            // Saving needs mounted external storage; otherwise it fails at once.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                EventBus.getDefault().post(new SaveResultEvent(false, null));
                return;
            }

            File directory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "duowanbbs");

            // mkdirs returns false when the directory already exists, so isDirectory tells that
            // case apart from a real failure.
            if (!directory.mkdirs() && !directory.isDirectory()) {
                EventBus.getDefault().post(new SaveResultEvent(false, null));
                return;
            }

            // The name is 12 digits, two per field from year down to second, followed by the
            // extension of the URL's file name, e.g. ".jpg", if it has one. Two saves in the same
            // second with the same extension get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            String name = Uri.parse(url).getLastPathSegment();
            // lastIndexOf keeps only the last extension, so "a.jpg.thumb.jpg" yields ".jpg"; a
            // segment without a dot, or no segment, gives a bare timestamp.
            String filename = sdf.format(new Date()) + (name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
            File file = new File(directory, filename);

            if (!writeToFile(in, file)) {
                EventBus.getDefault().post(new SaveResultEvent(false, null));
                return;
            }

            // tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(AppContext.getInstance(), new String[] { file.toString() },
                    null,
                    null);

            // The directory path, not the file path, goes into the activity's message.
            EventBus.getDefault().post(new SaveResultEvent(true, directory.getAbsolutePath()));
        }

        /**
         * @param in encoded image bytes
         * @param dst file
         * @return true if successful, false if failed
         */
        boolean writeToFile(PooledByteBuffer in, File dst) {

            // Copies the buffer in 8192-byte chunks; any IOException while opening, reading,
            // writing or closing turns into a false result.
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new PooledByteBufferInputStream(in);
                os = new BufferedOutputStream(new FileOutputStream(dst));
                byte[] buffer = new byte[8192];
                int length;
                while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, length);
                }
                // Closing here flushes the BufferedOutputStream, so a flush error is caught below
                // and counts as a failure.
                os.close();
                is.close();
                return true;
            } catch (IOException e) {
                // Removes the partly written file so no truncated image is left behind.
                dst.delete();
                return false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
