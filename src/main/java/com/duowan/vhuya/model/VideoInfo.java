/*
 * Mutable beans for a video's play info. VideoInfo holds a cover, an EmbedCode and a list of
 * RateItem; RateItem and TranscodeInfo both extend FileInfo, which holds the file fields they
 * share. The player reads the item list, then an item's transcode and that transcode's address
 * list, while the picker reads an item's name and id. Sizes, widths, heights and durations are all
 * kept as Strings.
 */
package com.duowan.vhuya.model;

import java.util.List;

/**
 * A video's play info (r=play/video): its cover, embed code and one item per definition.
 */
public class VideoInfo {
    private String cover;
    private EmbedCode embedCode;
    private List< RateItem > items;

    public void setCover( String cover ) {
        this.cover = cover;
    }

    public void setEmbedCode( EmbedCode embedCode ) {
        this.embedCode = embedCode;
    }

    public List< RateItem > getItems() {
        return items;
    }

    public void setItems( List< RateItem > items ) {
        this.items = items;
    }

    /**
     * Holds three forms of the video (swf, html, url) through setters only; this class gives no
     * getters for them.
     */
    public static class EmbedCode {
        private String swf;
        private String html;
        private String url;

        public void setSwf( String swf ) {
            this.swf = swf;
        }

        public void setHtml( String html ) {
            this.html = html;
        }

        public void setUrl( String url ) {
            this.url = url;
        }
    }

    /**
     * What a definition and its transcoded file both tell of the file.
     */
    static class FileInfo {
        /**
         * Left package-private: a private superclass field is not inherited, and RateItem.getId
         * reads it by its simple name.
         */
        String transcodeId;
        private String videoName;
        private String size;
        private String width;
        private String height;
        private String duration;
        private String path;

        public void setTranscodeId( String transcodeId ) {
            this.transcodeId = transcodeId;
        }

        public void setVideoName( String videoName ) {
            this.videoName = videoName;
        }

        public void setSize( String size ) {
            this.size = size;
        }

        public void setWidth( String width ) {
            this.width = width;
        }

        public void setHeight( String height ) {
            this.height = height;
        }

        public void setDuration( String duration ) {
            this.duration = duration;
        }

        public void setPath( String path ) {
            this.path = path;
        }
    }

    /**
     * One definition of the video. The picker shows its task name and keys it by its transcode id.
     */
    public static class RateItem extends FileInfo {
        private String vid;
        private String taskId;
        private String taskName;
        private String status;
        private String canPlay;
        private String format;
        private String definition;
        private String bitrate;
        private String cover;
        private String md5;
        /**
         * The transcoded file is a separate FileInfo, with its own transcodeId, size and path
         * apart from the item's.
         */
        private TranscodeInfo transcode;

        public String getName() {
            return taskName;
        }

        /**
         * The id is the transcodeId inherited from FileInfo and set through setTranscodeId, not
         * taskId or vid.
         */
        public String getId() {
            return transcodeId;
        }

        public String getDefinition() {
            return definition;
        }

        /**
         * May be null when never set; VhuyaPlayerView.selectRate plays the first address in it.
         */
        public TranscodeInfo getTranscode() {
            return transcode;
        }

        public void setTranscode( TranscodeInfo transcode ) {
            this.transcode = transcode;
        }

        public void setVid( String vid ) {
            this.vid = vid;
        }

        public void setTaskId( String taskId ) {
            this.taskId = taskId;
        }

        public void setTaskName( String taskName ) {
            this.taskName = taskName;
        }

        public void setStatus( String status ) {
            this.status = status;
        }

        public void setCanPlay( String canPlay ) {
            this.canPlay = canPlay;
        }

        public void setFormat( String format ) {
            this.format = format;
        }

        public void setDefinition( String definition ) {
            this.definition = definition;
        }

        public void setBitrate( String bitrate ) {
            this.bitrate = bitrate;
        }

        public void setCover( String cover ) {
            this.cover = cover;
        }

        public void setMd5( String md5 ) {
            this.md5 = md5;
        }
    }

    /**
     * Adds only the list of play addresses to the shared FileInfo fields.
     */
    public static class TranscodeInfo extends FileInfo {
        private List< String > urls;

        public List< String > getUrls() {
            return urls;
        }

        public void setUrls( List< String > urls ) {
            this.urls = urls;
        }
    }
}
