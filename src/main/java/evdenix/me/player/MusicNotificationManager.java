/*
 * Shows and refreshes the media-style playback notification of MusicService while the service runs
 * in the foreground. The constructor prepares one broadcast PendingIntent per control, limited to
 * this app's package, and clears leftover notifications. startNotification builds the first
 * notification, registers this object as a receiver and moves the service to the foreground. Each
 * new-song or new-state broadcast then rebuilds the notification from the service's last song and
 * playing flag, and stopNotification reverses the registration and the foreground state.
 */
package evdenix.me.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evlezo.activity.R;

/**
 * 音乐通知
 */
public class MusicNotificationManager extends BroadcastReceiver {
    /**
     * The receiver is registered only while the notification is started, and it listens for
     * ACTION_NEW_SONG and ACTION_NEW_STATE to rebuild the notification.
     */
    private static final String TAG = LogHelper.makeLogTag(MusicNotificationManager.class);
    /**
     * startForeground, notify and cancel all use this one id, so each rebuild replaces the shown
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 444;
    /**
     * All PendingIntents share this request code but remain distinct because their intent actions
     * differ, so FLAG_CANCEL_CURRENT on one does not cancel another.
     */
    private static final int REQUEST_CODE = 100;
    private final MusicService mService;
    private final NotificationManagerCompat mNotificationManager;
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    private final PendingIntent shuffleIntent;
    private final PendingIntent mCycleIntent;
    private final int mNotificationColor;
    /**
     * Prevents a second receiver registration and makes stopNotification a no-op when nothing was
     * started.
     */
    private boolean mStarted = false;

    public MusicNotificationManager(MusicService service) {
        mService = service;
        mNotificationColor = Color.DKGRAY;
        mNotificationManager = NotificationManagerCompat.from(service);
        String pkg = mService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        shuffleIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_SHUFFLE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mCycleIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_CYCLE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Removes any notification this app still shows before this manager posts its own.
        mNotificationManager.cancelAll();
    }

    public void startNotification() {
        if (!mStarted) {
            Notification notification = createNotification();
            // If no notification is built, nothing is registered and mStarted stays false, so a
            // later call tries again.
            if (notification != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(MusicIntentKey.ACTION_NEW_SONG);
                filter.addAction(MusicIntentKey.ACTION_NEW_STATE);
                mService.registerReceiver(this, filter);
                mService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops listening for new songs.
     * Has no effect if the notification was not started.
     */
    public void stopNotification() {
        if (mStarted) {
            // The flag is cleared first, so any notification built after this takes the
            // not-started path in setNotificationPlaybackState.
            mStarted = false;
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // Sits outside the try, so foreground state is dropped and the notification removed
            // even when unregistering threw.
            mService.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogHelper.d(TAG, "Received intent with action " + action);
        // Only ACTION_NEW_SONG and ACTION_NEW_STATE are registered. A null action would throw a
        // NullPointerException in a String switch.
        switch (action) {
            case MusicIntentKey.ACTION_NEW_SONG:
            case MusicIntentKey.ACTION_NEW_STATE:
                // Rebuilds the whole notification so the play/pause button and the text match the
                // service's current state.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
            default:
                LogHelper.w(TAG, "Unknown intent ignored. Action=", action);
                break;
        }
    }

    private Notification createNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService);

        notificationBuilder.addAction(
                R.drawable.ic_skip_previous_white_24dp,
                mService.getString(R.string.label_previous), mPreviousIntent);
        addPlayPauseAction(notificationBuilder);
        notificationBuilder.addAction(
                R.drawable.ic_skip_next_white_24dp,
                mService.getString(R.string.label_next), mNextIntent);
        // The artist goes in the title line and the song title in the content line.
        MusicInfo musicInfo = mService.getLastMusicInfo();
        // Actions are indexed in the order added: previous 0, play/pause 1, next 2. The compact
        // view shows play/pause and next.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(1, 2))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentTitle(musicInfo.getArtist())
                .setContentText(musicInfo.getTitle());
        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        LogHelper.d(TAG, "updatePlayPauseAction");
        String label;
        int icon;
        PendingIntent intent;
        // The button offers the opposite of the current state: pause while playing, play
        // otherwise.
        if (mService.isPlaying()) {
            label = mService.getString(R.string.label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = mPauseIntent;
        } else {
            label = mService.getString(R.string.label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label,
                intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // Only a started manager marks the notification ongoing; otherwise foreground state is
        // dropped and the builder is left as is.
        if (!mStarted) {
            LogHelper.d(TAG, "updateNotificationPlaybackState. cancelling notification!");
            mService.stopForeground(true);
            return;
        }

        // An ongoing notification cannot be swiped away by the user while playback is active.
        builder.setOngoing(true);
    }
}
