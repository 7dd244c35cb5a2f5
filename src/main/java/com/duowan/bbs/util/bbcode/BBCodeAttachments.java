package com.duowan.bbs.util.bbcode;

/** What BBCodeView needs besides the BBCode: the post's attachments, and who hears its taps. */
public class BBCodeAttachments {

    /** An attachment of a post, which an [attach]aid[/attach] tag shows. */
    public static class AttachmentInfo {
        public String aid;
        /** the address the image is loaded from */
        public String url;
        /** the image's size in pixels, 0 when unknown */
        public int width;
        public int height;
    }

    /** Hears taps on the links, images and videos of the content. */
    public interface OnBBCodeClickListener {
        /**
         * data is the address tapped; type is "url" for a link, "img" for an image and "media"
         * for a video.
         */
        void onBBCodeClick(String data, String type);
    }
}
