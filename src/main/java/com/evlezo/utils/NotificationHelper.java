/*
 * Keeps one helper per application context, created lazily under a lock. On Android O and later
 * the constructor registers the high-importance channel, with vibration and lights, before any
 * notification is built. getImportantNotification returns a builder tied to that channel on O and
 * later, or a plain builder on older versions. getManager exposes the NotificationManager for
 * posting and cancelling.
 */
package com.evlezo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evlezo.activity.R;

/**
 * Builds notifications that must be noticed (the ringing alarm). From Android O they go through a
 * high-importance channel.
 */
public class NotificationHelper {

	private static final String IMPORTANT_CHANNEL_ID = "important";

	private static NotificationHelper instance;

	private final Context context;
	private final NotificationManager manager;

	private NotificationHelper(Context context) {
		this.context = context.getApplicationContext();
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(IMPORTANT_CHANNEL_ID,
					this.context.getString(R.string.alarmChannel), NotificationManager.IMPORTANCE_HIGH);
			channel.enableVibration(true);
			channel.enableLights(true);
			// Creating a channel whose id already exists does not reset the settings the user
			// chose for it, so running this again on a new instance keeps them.
			manager.createNotificationChannel(channel);
		}
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		// The stored application context is compared by identity with the caller's; a different
		// one rebuilds the helper and its channel.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	public Notification.Builder getImportantNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O on, a notification without a channel is not shown, so this builder carries
			// the channel id.
			return new Notification.Builder(context, IMPORTANT_CHANNEL_ID);
		}
		return new Notification.Builder(context);
	}

	public NotificationManager getManager() {
		return manager;
	}
}
