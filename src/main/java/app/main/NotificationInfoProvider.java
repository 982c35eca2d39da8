/*
 * Supplies the media notification's content. A tap opens activityClass to view uri as video. The
 * title, text and large icon are read from the static PlayerActivity.currentEvent on every call,
 * so they follow whichever event is current. The playerState argument is not used by any method.
 */
package app.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.epg.AppController;
import app.model.EpgEvent;
import media.MediaNotificationController;
import player.PlayerState;

public final class NotificationInfoProvider implements MediaNotificationController.NotificationInfoProvider {
    public final Context context;
    public final Class<?> activityClass;
    public final String uri;

    public NotificationInfoProvider(Context context, Class<?> activityClass, String uri) {
        this.context = context;
        this.uri = uri;
        this.activityClass = activityClass;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent()
    {
        final Intent fullscreenIntent = new Intent(context, activityClass);
        fullscreenIntent.setAction(Intent.ACTION_VIEW);
        final Uri parsedUri = Uri.parse(uri);
        fullscreenIntent.setDataAndType(parsedUri, "video/*");
        fullscreenIntent.putExtra("WINDOW_CLOSE", true);

        // No update or cancel flag is set; FLAG_IMMUTABLE is added only from Android 12 (S), where
        // mutability must be stated.
        int contentIntentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(context, 0, fullscreenIntent, contentIntentFlags);
    }

    @NonNull
    @Override
    public final CharSequence getContentTitle(@NonNull PlayerState playerState)
    {
        // With no current event the title is empty rather than null.
        EpgEvent event = PlayerActivity.currentEvent;
        if (event != null)
           return event.getTitle();
        return "";
    }

    @Nullable
    @Override
    public final CharSequence getContentText(@NonNull PlayerState playerState)
    {
        EpgEvent event = PlayerActivity.currentEvent;
        if (event != null)
            return event.getDescription();
        return "";
    }

    @Nullable
    @Override
    public final Bitmap getLargeIcon(@NonNull PlayerState playerState)
    {
        Bitmap icon = null;
        String ref = "";
        // With no current event, ref keeps its initial value and the picon lookup still runs. A
        // null service ref skips the lookup, and the method returns null.
        EpgEvent event = PlayerActivity.currentEvent;
        if (event != null)
            ref = event.getServiceRef();
        if (ref != null) {
            icon = AppController.getInstanceWithoutContext().getPicon(ref, false);
        }
        return icon;
    }

    /**
     * Nothing is kept per notification, so removal needs no cleanup.
     */
    @Override
    public final void onRemoved() {
        // Ignore
    }
}
