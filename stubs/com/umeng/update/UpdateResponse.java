/*
 * Stand-in for the umeng update SDK, which no package registry serves: the newer version that an
 * update check found, with its notes.
 */
package com.umeng.update;

public class UpdateResponse {

    public final String version;
    public final String notes;

    public UpdateResponse(String version, String notes) {
        this.version = version;
        this.notes = notes;
    }
}
