package elreno.module.media;

import android.content.Context;
import android.content.Intent;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.Photo;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;

import java.util.ArrayList;

import elreno.module.video.ElrenoExoPlayerHelper;

/**
 * Helpers shared by the media screens.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /**
     * Opens the screen for loaded story or video content: a video plays in the full-screen player,
     * a story's photos open in the photo gallery under the story's title.
     */
    public static void showMediaContent(Context context, BaseContent content) {
        if (content instanceof VideoContent) {
            VideoContent video = (VideoContent) content;
            context.startActivity(ElrenoExoPlayerHelper.getFullScreenIntent(context, video.getUrl(), video.getId()));
        } else if (content instanceof StoryContent) {
            StoryContent story = (StoryContent) content;
            context.startActivity(new Intent(context, MediaPhotoViewActivity.class)
                    .putParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS, new ArrayList<>(story.getPhotos()))
                    .putExtra(MediaPhotoViewActivity.GALLERY_TITLE, story.getTitle()));
        }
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
