/*
 * Registers the app's default notification channel and builds the custom-layout ongoing
 * notification for radio playback. buildRadioNotification posts to the channel id from
 * getDefaultChannelId, so on API 26 and later setupNotificationChannels must have created that
 * channel before such a notification is shown. The remote view's play/pause and close buttons send
 * EXTRA_ACTION values to RadioService. Tapping the body opens HomeTabActivity and carries the
 * current episode when there is one.
 */
package elreno.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import elreno.OS;
import elreno.module.main.HomeTabActivity;
import elreno.module.media.view.RadioService;
import elreno.util.imageLoader.ImageLoaderWrapper;

public final class NotificationUtil {

    /**
     * Intent extra key under which the EpisodeDescriptor is put on the HomeTabActivity launch
     * intent. The receiving side must read the same key.
     */
    public static final String EPISODE_EXTRA_KEY = "episodeExtra";
    
    /**
     * Does nothing below API 26, where channels do not exist. Above that, it registers one channel
     * at default importance, with localized name and description.
     */
    public static void setupNotificationChannels(final Context context) {
        if(OS.hasOreoLevel26()){
            // Create the NotificationChannel
            final String NChannelId = getDefaultChannelId(context);
            final CharSequence name = context.getString(R.string.elreno_default_channel_name);
            final String description = context.getString(R.string.elreno_default_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel NChannel = new NotificationChannel(NChannelId, name, importance);
            NChannel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(NChannel);
            }
        }
    }

    /**
     * The channel id comes from a string resource, so channel creation and the notification
     * builder stay on the same id.
     */
    public static String getDefaultChannelId(final Context context){
        return context.getString(R.string.default_notification_channel);
    }

    public static Notification buildRadioNotification(final Context context, final boolean isPlaying, final boolean isBuffering, final boolean isFirstNotification, final Broadcast broadcast, final EpisodeDescriptor episodeDesc) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.radio_notification_control);

        // The title is looked up by name, not by R constant. When a build defines no
        // brand_radio_card_title, getIdentifier returns 0 and the layout's own title text is kept.
        int titleId = context.getResources().getIdentifier("brand_radio_card_title", "string", context.getPackageName());
        if (titleId != 0) { ///// Title //////////////////
            view.setTextViewText(R.id.title, context.getResources().getString(titleId));
        }

        /////// Play/Pause ///////////
        final Intent playPauseIntent = new Intent(context, RadioService.class);
        // Buffering counts as playing, so while a stream loads the button already shows stop, and
        // a tap sends ACTION_PAUSE instead of ACTION_PLAY.
        if(isPlaying || isBuffering){
            view.setImageViewResource(R.id.playPause, R.drawable.ic_stop);
            playPauseIntent.putExtra("EXTRA_ACTION", "ACTION_PAUSE");
        } else {
            view.setImageViewResource(R.id.playPause, R.drawable.ic_play);
            playPauseIntent.putExtra("EXTRA_ACTION", "ACTION_PLAY");
        }

        final Intent closeIntent = new Intent(context, RadioService.class);
        closeIntent.putExtra("EXTRA_ACTION", "ACTION_KILL");

        // loadImageSync returns the bitmap on the calling thread, so this build waits until the
        // thumbnail has loaded.
        if (episodeDesc != null && episodeDesc.imageUrl != null) { ///// Episode Thumbnail Image //////////
            Bitmap imageBitMap = ImageLoaderWrapper.getLoader(context).loadImageSync(episodeDesc.imageUrl);

            view.setImageViewBitmap(R.id.notificationIcon, imageBitMap);
        } else { // Default to the branded app icon
            // With no episode image, the icon falls back to brand_app_icon, or to app_icon when no
            // branded variant exists.
            int idx = ResourceUtil.getBrandedResourceIdByName(context, "app_icon", ResourceUtil.ResourceType.DRAWABLE);
            view.setImageViewResource(R.id.notificationIcon, idx);
        }

        // broadcast is dereferenced here, so callers must pass a non-null Broadcast.
        view.setTextViewText(R.id.radioDisplay, broadcast.display);
        view.setTextViewText(R.id.radioDescription, broadcast.description);

        //////////////////////// Play/Pause ///////////////////////
        final PendingIntent playPausePending = PendingIntent.getService(context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.playPause, playPausePending);

        //////////////////// Close Notification ///////////////////////
        final PendingIntent closePending = PendingIntent.getService(context, 0, closeIntent, PendingIntent.FLAG_ONE_SHOT);
        view.setOnClickPendingIntent(R.id.closeNotification, closePending);

        ///////////// OPEN APP INTENT ///////////////////
        final Intent intent = new Intent(context, HomeTabActivity.class);

        if (episodeDesc != null) {
            intent.putExtra(EPISODE_EXTRA_KEY, episodeDesc);
        }

        // The builder targets the same channel id that setupNotificationChannels registers.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, getDefaultChannelId(context));
        b.setShowWhen(false);
        b.setContent(view);
        // Only the first post alerts the user. Repeated rebuilds for play, pause or buffering
        // changes update the notification silently, and ongoing keeps the user from swiping it
        // away.
        b.setOnlyAlertOnce(true);
        b.setOngoing(true);

        //////////// Launch App ////////////
        final PendingIntent intentPending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(intentPending);

        b.setSmallIcon(R.drawable.broadcast_icon);
        // Ticker text is set only for the first notification. Later rebuilds pass an empty string.
        b.setTicker(isFirstNotification?context.getString(R.string.radio_notifications_controls):"");

        return b.build();
    }
}
