package com.melrera.fan360;

import java.util.List;

/**
 * Story content, as returned for a story id: a titled set of photos.
 */
public class StoryContent extends BaseContent {

    private String title;

    private List<Photo> photos;

    public StoryContent() {
    }

    public String getTitle() {
        return title;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
