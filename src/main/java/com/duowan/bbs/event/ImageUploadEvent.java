package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;

/** The outcome of ForumApi.uploadImages, given to its callback. */
public class ImageUploadEvent {

    /** The answer to one picture's upload. */
    public static class Result extends Rsp.Variables {
        /** the attachment id the picture got */
        public String aid;
    }

    /** true when every picture was uploaded */
    public final boolean success;
    /** the attachment ids of the pictures, in the order they were given */
    public final ArrayList<String> uploadedAids;
    /** the answer to the last upload; null when the forum could not be reached */
    public final Rsp<Result> rsp;

    public ImageUploadEvent(boolean success, ArrayList<String> uploadedAids, Rsp<Result> rsp) {
        this.success = success;
        this.uploadedAids = uploadedAids;
        this.rsp = rsp;
    }
}
