/*
 * Keeps a media-style notification in step with one attached VideoPlayer: c attaches or detaches
 * the player and registers a receiver for the button broadcasts, b builds the button row from the
 * show flags and the player's state and posts it, and handleAction turns a tapped button into a
 * player call and then reposts. Built-in and custom actions are created once in the constructor,
 * so buttons and filter are fixed for the controller's lifetime, while flag changes take effect on
 * the next b.
 */
package media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.player.PlayerEvent;
import app.player.VideoPlayer;
import player.PlayerState;

/**
 * The media notification of a player: title, text and picture from a NotificationInfoProvider,
 * and buttons (previous, rewind, play/pause, fast forward, next, stop) whose taps go back to the
 * player. The single-letter fields choose what it shows; b() rebuilds it after a change, c(player)
 * attaches it to a player (null removes it).
 */
public final class MediaNotificationController {
    /**
     * Intent actions of the built-in buttons; each is a PendingIntent action, a receiver filter
     * entry and a key in handleAction.
     */
    public static final String ACTION_PLAY = "de.zenrotec.dreamepg.player.notification.PLAY";
    public static final String ACTION_PAUSE = "de.zenrotec.dreamepg.player.notification.PAUSE";
    public static final String ACTION_PREVIOUS = "de.zenrotec.dreamepg.player.notification.PREVIOUS";
    public static final String ACTION_NEXT = "de.zenrotec.dreamepg.player.notification.NEXT";
    public static final String ACTION_REWIND = "de.zenrotec.dreamepg.player.notification.REWIND";
    public static final String ACTION_FAST_FORWARD = "de.zenrotec.dreamepg.player.notification.FAST_FORWARD";
    public static final String ACTION_STOP = "de.zenrotec.dreamepg.player.notification.STOP";
    /** Seconds a rewind or fast forward tap skips. */
    public static final int SKIP_SECONDS = 15;

    /** Supplies what the notification shows. */
    public interface NotificationInfoProvider {
        @Nullable
        PendingIntent getContentIntent();

        /**
         * Read on every b, so the title follows the current player state.
         */
        @NonNull
        CharSequence getContentTitle(@NonNull PlayerState playerState);

        @Nullable
        CharSequence getContentText(@NonNull PlayerState playerState);

        /**
         * Null leaves the notification without a large picture.
         */
        @Nullable
        Bitmap getLargeIcon(@NonNull PlayerState playerState);

        /** The notification was removed. */
        void onRemoved();
    }

    /** Told when the notification is posted or cancelled. */
    public interface NotificationListener {
        /**
         * Both callbacks default to nothing, so a listener overrides only the one it needs.
         */
        default void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        }

        /**
         * c passes false here, as it cancels the notification itself.
         */
        default void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        }
    }

    /** Adds buttons of its own and handles their taps. */
    public interface CustomActionReceiver {
        /**
         * The returned keys become receiver filter actions in c and the values extra buttons after
         * the built-in ones; the default map adds none.
         */
        default Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
            return Collections.emptyMap();
        }

        /**
         * Gets any registered action that is not a built-in one.
         */
        default void onCustomAction(VideoPlayer player, String action, Intent intent) {
        }
    }

    public final Context context;
    public final String channelId;
    public final int notificationId;
    public final NotificationInfoProvider infoProvider;
    public final NotificationListener notificationListener;
    public final CustomActionReceiver customActionReceiver;
    /**
     * Fixed at construction, so custom buttons cannot be added later.
     */
    public final Map<String, NotificationCompat.Action> customActions;
    public final int smallIconResId;
    public final NotificationCompat.Action playAction;
    public final NotificationCompat.Action pauseAction;
    public final NotificationCompat.Action stopAction;
    public final NotificationCompat.Action rewindAction;
    public final NotificationCompat.Action fastForwardAction;
    public final NotificationCompat.Action previousAction;
    public final NotificationCompat.Action nextAction;
    public final NotificationManagerCompat notificationManager;
    /**
     * Forwards every received intent to handleAction.
     */
    public final BroadcastReceiver receiver;

    /** Priority of the notification. */
    public int C = NotificationCompat.PRIORITY_LOW;
    /** Shows the next button. */
    public boolean x;
    /** Shows the previous button. */
    public boolean z;
    /** Shows the play/pause button. */
    public boolean u;
    /** Shows the rewind button. */
    public boolean w;
    /** Shows the fast forward button. */
    public boolean y;
    /** Shows the playing time as a chronometer (for a recording). */
    public boolean A;
    /** Colours the notification. */
    public boolean B = true;
    /** Shows the stop button. */
    public boolean H = true;

    /**
     * The attached player; while null, b and handleAction do nothing.
     */
    public VideoPlayer player;
    /**
     * Lets c register once and unregister only when registered, as unregistering an unregistered
     * receiver throws IllegalArgumentException.
     */
    public boolean receiverRegistered;

    public MediaNotificationController(Context context, String channelId, int notificationId, NotificationInfoProvider infoProvider,
                                       NotificationListener notificationListener, CustomActionReceiver customActionReceiver,
                                       int smallIconResId, int playIconResId, int pauseIconResId, int stopIconResId,
                                       int rewindIconResId, int fastForwardIconResId, int previousIconResId, int nextIconResId) {
        // Falls back to the passed context only when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.infoProvider = infoProvider;
        this.notificationListener = notificationListener;
        this.customActionReceiver = customActionReceiver;
        this.smallIconResId = smallIconResId;
        this.notificationManager = NotificationManagerCompat.from(this.context);
        playAction = action(playIconResId, "Play", ACTION_PLAY);
        pauseAction = action(pauseIconResId, "Pause", ACTION_PAUSE);
        stopAction = action(stopIconResId, "Stop", ACTION_STOP);
        rewindAction = action(rewindIconResId, "Rewind", ACTION_REWIND);
        fastForwardAction = action(fastForwardIconResId, "Fast forward", ACTION_FAST_FORWARD);
        previousAction = action(previousIconResId, "Previous", ACTION_PREVIOUS);
        nextAction = action(nextIconResId, "Next", ACTION_NEXT);
        // Created once with the notification id as instance id; c later adds their keys to the
        // receiver's filter.
        customActions = customActionReceiver != null ? customActionReceiver.createCustomActions(this.context, notificationId)
                : Collections.<String, NotificationCompat.Action>emptyMap();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                handleAction(intent);
            }
        };
    }

    public NotificationCompat.Action action(int icon, String title, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_IMMUTABLE is set only on API 23 and up, where it exists; FLAG_UPDATE_CURRENT
        // refreshes extras of an existing intent with the same identity.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // All buttons share the request code notificationId; their PendingIntents stay distinct
        // because the intent actions differ.
        return new NotificationCompat.Action(icon, title, PendingIntent.getBroadcast(context, notificationId, intent, flags));
    }

    /** Attaches the notification to player; null removes it. */
    public void c(VideoPlayer player) {
        // Attaching the same player again, or detaching when none is attached, does nothing, so
        // onRemoved fires once per detach.
        if (this.player == player)
            return;
        if (player == null) {
            this.player = null;
            notificationManager.cancel(notificationId);
            if (receiverRegistered) {
                context.unregisterReceiver(receiver);
                receiverRegistered = false;
            }
            if (notificationListener != null)
                notificationListener.onNotificationCancelled(notificationId, false);
            // The provider hears of removal after the receiver is gone and the listener has been
            // told.
            infoProvider.onRemoved();
            return;
        }
        this.player = player;
        // Switching from one player to another keeps the existing registration and only reposts.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[]{ACTION_PLAY, ACTION_PAUSE, ACTION_PREVIOUS, ACTION_NEXT, ACTION_REWIND, ACTION_FAST_FORWARD, ACTION_STOP})
                filter.addAction(action);
            for (String action : customActions.keySet())
                filter.addAction(action);
            // On API 33 and up the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= 33)
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        b();
    }

    /** Builds the notification again and posts it. */
    public void b() {
        if (player == null)
            return;
        PlayerState state = player.state;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        // Index of play/pause in the action list, needed for the compact view; -1 while that
        // button is hidden.
        int playPauseIndex = -1;
        if (z)
            actions.add(previousAction);
        if (w)
            actions.add(rewindAction);
        if (u) {
            // Example: previous and play/pause shown, rewind hidden, gives index 1.
            playPauseIndex = actions.size();
            // The button offers the opposite of the current state: pause while playing, play
            // otherwise.
            actions.add(state.playing ? pauseAction : playAction);
        }
        if (y)
            actions.add(fastForwardAction);
        if (x)
            actions.add(nextAction);
        if (H)
            actions.add(stopAction);
        // Custom buttons always come after the built-in ones, in the map's iteration order.
        actions.addAll(customActions.values());
        for (NotificationCompat.Action action : actions)
            builder.addAction(action);
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // With play/pause hidden, the compact view shows no buttons.
        if (playPauseIndex >= 0)
            style.setShowActionsInCompactView(playPauseIndex);
        // Ongoing while playing, so it cannot be swiped away then, and alerting only once keeps
        // reposts silent. The when time is now minus the position: at 90000 ms played the
        // chronometer starts from 1:30, and it is shown only while A is set and the player is
        // playing.
        builder.setStyle(style)
                .setSmallIcon(smallIconResId)
                .setContentTitle(infoProvider.getContentTitle(state))
                .setContentText(infoProvider.getContentText(state))
                .setLargeIcon(infoProvider.getLargeIcon(state))
                .setContentIntent(infoProvider.getContentIntent())
                .setPriority(C)
                .setColorized(B)
                .setOngoing(state.playing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(A && state.playing)
                .setUsesChronometer(A && state.playing)
                .setWhen(System.currentTimeMillis() - state.positionMs);
        Notification notification = builder.build();
        try {
            // If posting is refused with SecurityException, the listener is not told.
            notificationManager.notify(notificationId, notification);
        } catch (SecurityException e) {
            // Notifications not permitted
            return;
        }
        if (notificationListener != null)
            notificationListener.onNotificationPosted(notificationId, notification, state.playing);
    }

    /** A tap on a button: the player's owner gets the action; seeking and stopping act on the player. */
    public void handleAction(Intent intent) {
        VideoPlayer current = player;
        // Taps arriving after detach, and intents without an action, are dropped.
        if (current == null || intent.getAction() == null)
            return;
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            current.dispatchAction(PlayerEvent.ACTION_PLAY);
        } else if (ACTION_PAUSE.equals(action)) {
            current.dispatchAction(PlayerEvent.ACTION_PAUSE);
        } else if (ACTION_NEXT.equals(action)) {
            current.dispatchAction(PlayerEvent.ACTION_NEXT);
        } else if (ACTION_PREVIOUS.equals(action)) {
            current.dispatchAction(PlayerEvent.ACTION_PREV);
        } else if (ACTION_REWIND.equals(action)) {
            // Rewind skips back SKIP_SECONDS and fast forward ahead by the same amount.
            current.skipSeconds(-SKIP_SECONDS, false, 0);
        } else if (ACTION_FAST_FORWARD.equals(action)) {
            current.skipSeconds(SKIP_SECONDS, true, 0);
        } else if (ACTION_STOP.equals(action)) {
            current.stopMedia();
        } else if (customActionReceiver != null) {
            customActionReceiver.onCustomAction(current, action, intent);
        }
        // Reposts after every handled action, so the buttons match the player's state at that
        // moment.
        b();
    }
}
