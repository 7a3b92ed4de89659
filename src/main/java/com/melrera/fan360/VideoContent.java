package com.melrera.fan360;

/**
 * Video content, as returned for a video id.
 */
public class VideoContent extends BaseContent {

    public VideoContent() {
    }
}
