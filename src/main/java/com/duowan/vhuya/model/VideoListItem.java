package com.duowan.vhuya.model;

/**
 * One definition of a video and the address it plays from.
 */
public class VideoListItem {
    private String url;
    private String definition;

    public void setUrl( String url ) {
        this.url = url;
    }

    public void setDefinition( String definition ) {
        this.definition = definition;
    }
}
