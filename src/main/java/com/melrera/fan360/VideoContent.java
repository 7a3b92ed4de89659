package com.melrera.fan360;

/**
 * Video content, as returned for a video id.
 */
public class VideoContent extends BaseContent {

    private String id;

    private String url;

    public VideoContent() {
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
