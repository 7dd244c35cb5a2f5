/*
 * A mutable bean of a video's base fields, filled through its setters. Getters exist only for vid,
 * title and channelId; videoId and sourceName can be set but are not read back through this class.
 */
package com.duowan.vhuya.model;

/**
 * A video's base info (r=play/baseinfo), read by the stats reports.
 */
public class VideoBaseInfo {
    private String vid;
    private String videoId;
    private String title;
    private String channelId;
    private String sourceName;

    public String getVid() {
        return vid;
    }

    public void setVid( String vid ) {
        this.vid = vid;
    }

    public void setVideoId( String videoId ) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId( String channelId ) {
        this.channelId = channelId;
    }

    public void setSourceName( String sourceName ) {
        this.sourceName = sourceName;
    }
}
