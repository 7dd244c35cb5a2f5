/*
 * Builds one SpannableStringBuilder from a post's BBCode and shows it. setContent stores the
 * layout settings and then runs parse. parse walks the tags found by TAG, appends the text between
 * them, drops known tags and turns them into spans, and keeps unknown ones as text. Each image is
 * one placeholder character that carries an ImageSpan and an "img" LinkSpan. A bitmap not yet
 * cached is fetched through Fresco into the shared LruCache, and showImage swaps it in only while
 * contentVersion still matches. Taps reach the listener through LinkSpan.onClick.
 */
package com.duowan.bbs.util.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.IconSpan;
import com.duowan.bbs.widget.TouchableTextView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a post's BBCode: bold, italic, underlined, struck and coloured text, links, images (by
 * address or as attachments, loaded over HTTP), quotes and videos. Taps on links, images and
 * videos go to the OnBBCodeClickListener; taps elsewhere, and long presses, are the view's own.
 */
public class BBCodeView extends TouchableTextView {

    /** The image quality setting under which images are not loaded (SettingsPrefs). */
    private static final int IMAGE_SETTING_OFF = 3;

    /**
     * Group 1 is "/" for a closing tag, group 2 the name and group 3 the optional value after "=".
     * For example, "[color=#ff0000]" gives "", "color" and "#ff0000", and "[/b]" gives "/", "b"
     * and null. The value stops at the first "]", so it can never hold one.
     */
    private static final Pattern TAG = Pattern.compile("\\[(/?)([a-zA-Z]+)(?:=([^\\]]*))?\\]");


    /**
     * Static, so every BBCodeView shares it. It is keyed by image address, so a later content
     * showing the same address gets its bitmap at once. The limit counts bytes: 8 * 1024 * 1024 =
     * 8,388,608, so a 1000x1000 bitmap at 4 bytes a pixel (4,000,000 bytes) takes nearly half of
     * it.
     */
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Kept after setText, because showImage later edits this same builder's spans and sets it
     * again.
     */
    private SpannableStringBuilder content;
    /**
     * Filled by appendImage once for each image or found attachment, repeats included. Images
     * shown as links under the "off" setting are listed too.
     */
    private final ArrayList<String> imageUrls = new ArrayList<String>();
    /** Counts the contents set, so that an image loaded for an earlier content is dropped. */
    private int contentVersion;

    /**
     * Looked up by the text inside [attach]...[/attach]. When the map is null, or holds no entry
     * for that aid, the tag shows nothing.
     */
    private HashMap<String, BBCodeAttachments.AttachmentInfo> attachments;
    /**
     * Read by displaySize both while parsing and when a loaded bitmap arrives later, so late
     * images are sized to the current content's width.
     */
    private int width;
    private int imageScaleSize;
    private int quoteBgColor;
    private int videoPlayRes;
    private int quoteStartRes;
    private int quoteEndRes;
    /**
     * Compared with IMAGE_SETTING_OFF in appendImage.
     */
    private int imageSetting;
    /**
     * Read only when a LinkSpan is tapped; while it is null, taps on links, images and videos do
     * nothing.
     */
    private BBCodeAttachments.OnBBCodeClickListener listener;

    public BBCodeView(Context context) {
        super(context);
    }

    public BBCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentTextSize(int unit, float size) {
        setTextSize(unit, size);
    }

    /**
     * Shows the BBCode. attachments are the post's, by aid; width is the width of the content in
     * pixels, to which images at least imageScaleSize wide are scaled (smaller ones keep their
     * size); lineSpacingAdd is added between lines and paragraphMargin after each paragraph;
     * quoteBgColor is the background of quotes, which begin and end with the drawables
     * quoteStartRes and quoteEndRes; videos show videoPlayRes. Under the image setting "off" an
     * image shows as a link to it.
     */
    public void setContent(String bbcode, HashMap<String, BBCodeAttachments.AttachmentInfo> attachments, int width,
                           int imageScaleSize, int lineSpacingAdd, int paragraphMargin, int quoteBgColor,
                           int videoPlayRes, int quoteStartRes, int quoteEndRes, int imageSetting,
                           BBCodeAttachments.OnBBCodeClickListener listener) {
        this.attachments = attachments;
        this.width = width;
        this.imageScaleSize = imageScaleSize;
        this.quoteBgColor = quoteBgColor;
        this.videoPlayRes = videoPlayRes;
        this.quoteStartRes = quoteStartRes;
        this.quoteEndRes = quoteEndRes;
        this.imageSetting = imageSetting;
        this.listener = listener;
        // Any load still running for the previous content now sees a different version and skips
        // showImage.
        contentVersion++;
        // Cleared so that getImageUrls lists only this content's images.
        imageUrls.clear();
        clearPressedSpan();

        content = new SpannableStringBuilder();
        // CRLF becomes a single "\n", so startBlock and ParagraphMarginSpan need only look for
        // "\n". A null bbcode shows as empty.
        parse(bbcode == null ? "" : bbcode.replace("\r\n", "\n"));
        // Trailing newlines, for example from a quote or a full-width image at the very end, are
        // trimmed. The last line then ends without "\n" and gets no paragraph margin.
        while (content.length() > 0 && content.charAt(content.length() - 1) == '\n') {
            content.delete(content.length() - 1, content.length());
        }
        // One span covers the whole text; ParagraphMarginSpan itself picks the lines that end a
        // paragraph.
        content.setSpan(new ParagraphMarginSpan(paragraphMargin), 0, content.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // lineSpacingAdd is added in pixels, and the multiplier 1.0 keeps the font's own line
        // height.
        setLineSpacing(lineSpacingAdd, 1.0f);
        // SPANNABLE keeps getText() a Spannable, which spanAt needs before any span can be tapped.
        setText(content, BufferType.SPANNABLE);
    }

    /** The addresses of the content's images, in the order they appear. */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Appends everything to content in one pass. position always marks the end of the input
     * already consumed.
     */
    private void parse(String bbcode) {
        // Tags opened but not yet closed, in opening order. A closing tag searches this list from
        // the newest entry.
        ArrayList<OpenTag> openTags = new ArrayList<OpenTag>();
        Matcher matcher = TAG.matcher(bbcode);
        int position = 0;
        while (matcher.find(position)) {
            String name = matcher.group(2).toLowerCase(Locale.US);
            boolean closing = matcher.group(1).length() > 0;
            String value = matcher.group(3);
            // An unknown bracketed name such as "[foo]" is appended as literal text, together with
            // the text before it.
            if (!isKnownTag(name)) {
                appendText(bbcode.substring(position, matcher.end()));
                position = matcher.end();
                continue;
            }
            appendText(bbcode.substring(position, matcher.start()));
            position = matcher.end();

            // A url with a value ("[url=address]text[/url]") is handled like a styling tag, so its
            // text may hold other tags. Every other raw tag, and url without a value, takes its
            // inner text as the address.
            if (!closing && isRawTag(name) && !(name.equals("url") && value != null)) {
                // The address is the text up to the closing tag.
                int end = bbcode.toLowerCase(Locale.US).indexOf("[/" + name + "]", position);
                // With no closing tag the opening tag is simply dropped, and the rest is parsed as
                // usual.
                if (end < 0) {
                    continue;
                }
                String raw = bbcode.substring(position, end).trim();
                // Skips "[/", the name and "]". For img: end + 3 + 3 lands just past "[/img]".
                position = end + name.length() + 3;
                appendRaw(name, value, raw);
            } else if (!closing) {
                // A quote starts on a new line. Its start offset is taken before the start icon,
                // so the background in closeTag covers both icons.
                if (name.equals("quote")) {
                    startBlock();
                    int start = content.length();
                    appendIcon(quoteStartRes);
                    content.append(' ');
                    openTags.add(new OpenTag(name, value, start));
                } else {
                    // Styling is applied only when the tag closes, over the range from this offset
                    // to the content's end at that moment.
                    openTags.add(new OpenTag(name, value, content.length()));
                }
            } else {
                // A closing tag ends the newest open tag with the same name, skipping any others.
                // So "[b][i]x[/b]" bolds x while i stays open. A closing tag with no opener is
                // dropped.
                for (int i = openTags.size() - 1; i >= 0; i--) {
                    if (openTags.get(i).name.equals(name)) {
                        OpenTag tag = openTags.remove(i);
                        closeTag(tag);
                        break;
                    }
                }
            }
        }
        // Text after the last tag. Tags still open at this point get no span.
        appendText(bbcode.substring(position));
    }

    /**
     * Known tags leave the text even when closeTag gives them no span, as with size, font or
     * table. matches() requires the whole name to match.
     */
    private static boolean isKnownTag(String name) {
        return isRawTag(name) || name.matches("b|i|u|s|color|quote|size|font|align|backcolor|p|list|indent|float"
                + "|table|tr|td|hide|free|sup|sub|left|center|right|hr");
    }

    /** Tags whose text is an address rather than content. */
    private static boolean isRawTag(String name) {
        return name.matches("url|img|attach|media|flash|video|email");
    }

    private void closeTag(OpenTag tag) {
        int start = tag.start;
        int end = content.length();
        // A quote always gets the end icon, a background over icons and text, and a newline, even
        // when it is empty.
        if (tag.name.equals("quote")) {
            content.append(' ');
            appendIcon(quoteEndRes);
            content.setSpan(new BackgroundColorSpan(quoteBgColor), start, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append('\n');
            return;
        }
        // An empty range, for example "[b][/b]", adds no span.
        if (start == end) {
            return;
        }
        Object span = null;
        if (tag.name.equals("b")) {
            span = new StyleSpan(Typeface.BOLD);
        } else if (tag.name.equals("i")) {
            span = new StyleSpan(Typeface.ITALIC);
        } else if (tag.name.equals("u")) {
            span = new UnderlineSpan();
        } else if (tag.name.equals("s")) {
            span = new StrikethroughSpan();
        } else if (tag.name.equals("color") && tag.value != null) {
            try {
                // parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name it knows, such as
                // "red".
                span = new ForegroundColorSpan(android.graphics.Color.parseColor(tag.value.trim()));
            } catch (IllegalArgumentException e) {
                // a colour Android does not know: the text keeps its colour
            }
        } else if (tag.name.equals("url")) {
            // value is never null here, because parse opens a url tag only when it has a value.
            span = new LinkSpan(tag.value.trim(), "url");
        }
        if (span != null) {
            content.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void appendRaw(String name, String value, String raw) {
        if (name.equals("url") || name.equals("email")) {
            int start = content.length();
            content.append(raw);
            // An email's link target is its text with "mailto:" in front. Both url and email
            // report the type "url".
            content.setSpan(new LinkSpan(name.equals("email") ? "mailto:" + raw : raw, "url"), start,
                    content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (name.equals("img")) {
            int imageWidth = 0;
            int imageHeight = 0;
            // "[img=640,480]" gives 640 and 480. A missing or unreadable size leaves 0 and 0,
            // which displaySize treats as unknown.
            if (value != null && value.contains(",")) {
                try {
                    imageWidth = Integer.parseInt(value.substring(0, value.indexOf(',')).trim());
                    imageHeight = Integer.parseInt(value.substring(value.indexOf(',') + 1).trim());
                } catch (NumberFormatException e) {
                    imageWidth = imageHeight = 0;
                }
            }
            appendImage(raw, imageWidth, imageHeight);
        } else if (name.equals("attach")) {
            // An unknown aid adds nothing to the content and no address to imageUrls.
            BBCodeAttachments.AttachmentInfo attachment = attachments != null ? attachments.get(raw) : null;
            if (attachment != null) {
                appendImage(attachment.url, attachment.width, attachment.height);
            }
        } else {
            // media, flash, video
            startBlock();
            int start = content.length();
            content.append('\uFFFC');
            Drawable play = getResources().getDrawable(videoPlayRes);
            play.setBounds(0, 0, play.getIntrinsicWidth(), play.getIntrinsicHeight());
            content.setSpan(new ImageSpan(play), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new LinkSpan(raw, "media"), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append('\n');
        }
    }

    /** An image shown where it appears: full width ones on a line of their own. */
    private void appendImage(final String url, int imageWidth, int imageHeight) {
        // The address is recorded before the setting check, so images shown as links also reach
        // getImageUrls.
        imageUrls.add(url);
        if (imageSetting == IMAGE_SETTING_OFF) {
            int start = content.length();
            content.append(getResources().getString(R.string.bbcode_image));
            content.setSpan(new LinkSpan(url, "img"), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        int[] size = displaySize(imageWidth, imageHeight);
        // An image that fills the content width goes on its own line; a narrower one stays inline
        // with the text.
        boolean block = size[0] >= width;
        if (block) {
            startBlock();
        }
        final int start = content.length();
        content.append('\uFFFC');
        // A cached bitmap shows at once at its real size, which replaces the size the tag
        // declared. Otherwise a grey placeholder at the declared size is shown while the load
        // runs.
        Bitmap bitmap = bitmaps.get(url);
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            size = displaySize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            drawable = new ColorDrawable(0xFFE0E0E0);
            load(url);
        }
        drawable.setBounds(0, 0, size[0], size[1]);
        // ALIGN_BOTTOM sits the image's bottom on the line's bottom, so a tall image raises the
        // line's height.
        content.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the same single character as the ImageSpan. showImage uses this span to find the
        // placeholder again by its address.
        content.setSpan(new LinkSpan(url, "img"), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (block) {
            content.append('\n');
        }
    }

    /** The size an image is shown at; an image of unknown size is shown full width, half as high. */
    private int[] displaySize(int imageWidth, int imageHeight) {
        // Unknown size: with width 1000 the image shows at 1000 x 500.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new int[]{width, width / 2};
        }
        // Scaled to full width keeping the ratio: 800x600 with width 400 gives 400 x 300. long
        // keeps imageHeight * width from overflowing. An image narrower than imageScaleSize and no
        // wider than the content keeps its size.
        if (imageWidth >= imageScaleSize || imageWidth > width) {
            return new int[]{width, (int) ((long) imageHeight * width / imageWidth)};
        }
        return new int[]{imageWidth, imageHeight};
    }

    /** Loads the image and puts it in place of its placeholder, if this content is still shown. */
    private void load(final String url) {
        // Taken now and compared when the result arrives on the UI thread.
        final int version = contentVersion;
        // UiThreadImmediateExecutorService runs the callbacks on the UI thread, where content and
        // contentVersion are also changed.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null).subscribe(
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        CloseableReference<CloseableImage> reference = dataSource.getResult();
                        try {
                            CloseableImage image = reference != null ? reference.get() : null;
                            Bitmap bitmap = image instanceof CloseableBitmap
                                    ? ((CloseableBitmap) image).getUnderlyingBitmap() : null;
                            if (bitmap == null) {
                                return;
                            }
                            // The bitmap is cached even when the content has changed since, so a
                            // later content with the same address shows it at once.
                            bitmaps.put(url, bitmap);
                            if (version == contentVersion) {
                                showImage(url, bitmap);
                            }
                        } finally {
                            // Closed on every path, including the early return when no bitmap was
                            // decoded.
                            CloseableReference.closeSafely(reference);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // the placeholder stays
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Runs on the UI thread for a content that is still current.
     */
    private void showImage(String url, Bitmap bitmap) {
        LinkSpan[] links = content.getSpans(0, content.length(), LinkSpan.class);
        for (LinkSpan link : links) {
            // Every placeholder with this address is swapped, so an image repeated in the post
            // fills in everywhere.
            if (!link.type.equals("img") || !link.data.equals(url)) {
                continue;
            }
            int start = content.getSpanStart(link);
            int end = content.getSpanEnd(link);
            // The placeholder span is removed first, so only the new ImageSpan draws that
            // character.
            ImageSpan[] images = content.getSpans(start, end, ImageSpan.class);
            for (ImageSpan image : images) {
                content.removeSpan(image);
            }
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            // The bitmap's real size is used here, so an image whose declared size was unknown or
            // wrong gets its true shape.
            int[] size = displaySize(bitmap.getWidth(), bitmap.getHeight());
            drawable.setBounds(0, 0, size[0], size[1]);
            content.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Setting the same builder again makes the view lay out the changed image sizes.
        setText(content, BufferType.SPANNABLE);
    }

    private void appendIcon(int drawableRes) {
        int start = content.length();
        content.append('\uFFFC');
        content.setSpan(new IconSpan(getContext(), drawableRes), start, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Ends the line, so that what follows starts a line of its own. */
    private void startBlock() {
        // No newline is added at the very start, or after an existing one, so blocks never create
        // empty lines.
        if (content.length() > 0 && content.charAt(content.length() - 1) != '\n') {
            content.append('\n');
        }
    }

    private void appendText(String text) {
        // "&amp;" is replaced last, so "&amp;lt;" shows as the text "&lt;" and not as "<".
        content.append(text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
    }

    /**
     * Taps on a link, image or video go to the listener (TouchableTextView's onTouchEvent); any
     * other touch is the view's. Only the content setContent set, a Spannable, has spans to tap.
     * An image is one character: the offset before or after it is the image.
     */
    @Override
    protected ClickableSpan spanAt(MotionEvent event) {
        return getText() instanceof Spannable ? super.spanAt(event) : null;
    }

    private static class OpenTag {
        final String name;
        final String value;
        /**
         * The content offset where the styled range begins; for a quote, this is before its start
         * icon.
         */
        final int start;

        OpenTag(String name, String value, int start) {
            this.name = name;
            this.value = value;
            this.start = start;
        }
    }

    /** A link, image or video of the content, with the address it leads to. */
    private class LinkSpan extends ClickableSpan {
        /**
         * The address given to the listener. For an image it also identifies the placeholders that
         * showImage replaces.
         */
        final String data;
        final String type;

        LinkSpan(String data, String type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onBBCodeClick(data, type);
            }
        }
    }

    /** Adds the margin below each paragraph's last line. */
    private static class ParagraphMarginSpan implements LineHeightSpan {
        private final int margin;

        ParagraphMarginSpan(int margin) {
            this.margin = margin;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
                                 Paint.FontMetricsInt fm) {
            // Only a line ending in "\n" closes a paragraph, so only such lines get the margin
            // below. fm is changed in place: a descent of 10 with a margin of 12 becomes 22.
            if (end > 0 && end <= text.length() && text.charAt(end - 1) == '\n') {
                fm.descent += margin;
                fm.bottom += margin;
            }
        }
    }
}
