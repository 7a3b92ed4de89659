package com.melrera.fan360;

/**
 * Common base of the media content types the loader screens fetch (stories and videos).
 */
public class BaseContent {

    public BaseContent() {
    }
}
