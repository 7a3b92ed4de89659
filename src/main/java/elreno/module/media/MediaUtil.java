package elreno.module.media;

import android.content.Context;
import android.content.Intent;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.Photo;

import java.util.ArrayList;

import elreno.module.main.ElrenoLogger;

/**
 * Helpers shared by the media screens.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /**
     * Opens the screen for loaded story or video content. The app has no story or video screen,
     * and StoryContent and VideoContent carry no fields to open one with, so this only reports
     * the content it was given.
     */
    public static void showMediaContent(Context context, BaseContent content) {
        ElrenoLogger.showDebugMessage(context, "No screen shows " + content.getClass().getSimpleName());
    }

    /**
     * The result data of MediaPhotoViewActivity: the photos left in the gallery under
     * MediaPhotoViewActivity.PHOTO_CONTENTS, or no list when the whole gallery was deleted.
     */
    public static Intent generateGalleryUpdateIntent(ArrayList<Photo> photos) {
        Intent intent = new Intent();
        if (photos != null) {
            intent.putParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS, new ArrayList<>(photos));
        }
        return intent;
    }
}
