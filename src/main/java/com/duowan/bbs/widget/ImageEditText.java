package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The body of a post, with its pictures shown in the text. A picture is one character carrying
 * an ImageSpan whose source is the picture's address ("file://" + path for a local picture). In
 * the message the forum keeps, a picture is its attachment: [attach]aid[/attach], as the thread
 * view shows it.
 */
public class ImageEditText extends EditText {

    /** the character that a picture stands on */
    private static final String IMAGE_CHAR = "\uFFFC";
    /** an attachment in a message, [attachimg]aid[/attachimg] or [attach]aid[/attach] */
    private static final Pattern ATTACH_PATTERN = Pattern.compile("\\[(attachimg|attach)\\](\\d+)\\[/\\1\\]");


    public ImageEditText(Context context) {
        super(context);
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts the picture at the cursor (at the end when there is none). */
    public void insertImage(String url) {
        int index = getSelectionStart();
        if (index < 0) {
            index = getEditableText().length();
        }
        getEditableText().insert(index, imageText(url));
    }

    /** Takes every picture with this address out of the text. */
    public void removeImage(String url) {
        Editable text = getEditableText();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            if (url.equals(span.getSource())) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.delete(start, end);
            }
        }
    }

    /**
     * The message to send: the text, with each picture written as its attachment, found by its
     * address in urlMap (address -> aid). A picture with no attachment there is left out.
     */
    public String getMessage(HashMap<String, String> urlMap) {
        final Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        StringBuilder message = new StringBuilder();
        int position = 0;
        for (ImageSpan span : spans) {
            message.append(text, position, text.getSpanStart(span));
            String aid = urlMap.get(span.getSource());
            if (aid != null) {
                message.append("[attach]").append(aid).append("[/attach]");
            }
            position = text.getSpanEnd(span);
        }
        message.append(text, position, text.length());
        return message.toString();
    }

    /**
     * Shows a message the forum keeps: each attachment found in aidMap (aid -> address) becomes
     * its picture; other text, and attachments not there, stay as they are.
     */
    public void setMessage(String message, HashMap<String, String> aidMap) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (message != null) {
            Matcher matcher = ATTACH_PATTERN.matcher(message);
            int position = 0;
            while (matcher.find()) {
                String url = aidMap.get(matcher.group(2));
                if (url != null) {
                    text.append(message, position, matcher.start());
                    text.append(imageText(url));
                    position = matcher.end();
                }
            }
            text.append(message, position, message.length());
        }
        setText(text);
    }

    /** The picture's character, with a grey box until the picture has loaded. */
    private SpannableString imageText(String url) {
        int size = getResources().getDimensionPixelSize(R.dimen.image_edit_text_pic_size);
        Drawable placeholder = new ColorDrawable(getResources().getColor(R.color.image_edit_text_placeholder));
        placeholder.setBounds(0, 0, size, size);
        SpannableString imageText = new SpannableString(IMAGE_CHAR);
        imageText.setSpan(new ImageSpan(placeholder, url), 0, IMAGE_CHAR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadImage(url, size);
        return imageText;
    }

    /**
     * Loads the picture through the image pipeline, at least size wide or high, then shows it, size
     * wide, in place of each grey box of its address still in the text.
     */
    private void loadImage(final String url, final int size) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(size, size)).build();
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        Bitmap bitmap = ((CloseableBitmap) dataSource.getResult().get()).getUnderlyingBitmap();
                        Editable text = getEditableText();
                        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
                            if (url.equals(span.getSource()) && !(span.getDrawable() instanceof BitmapDrawable)) {
                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                drawable.setBounds(0, 0, size, size * bitmap.getHeight() / Math.max(bitmap.getWidth(), 1));
                                int start = text.getSpanStart(span);
                                int end = text.getSpanEnd(span);
                                text.removeSpan(span);
                                text.setSpan(new ImageSpan(drawable, url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // the grey box stays
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }
}
