package com.melrera.fan360;

/**
 * Story content, as returned for a story id.
 */
public class StoryContent extends BaseContent {

    public StoryContent() {
    }
}
