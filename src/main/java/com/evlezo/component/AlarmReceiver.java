/*
 * Reacts to broadcasts from scheduled alarms and timers. For an alarm it chooses how sound is
 * produced from the sound-name extra, posts an insistent high-priority notification under the
 * fixed id 123, sets the light to a color chosen by position and sends it over Bluetooth, calls
 * AlarmSettingManager, and opens AlarmDialog if the app is in the foreground. The other actions
 * disconnect every Bluetooth device, switch the light off and stop music, or mark the fan off.
 * Light and fan state are shared objects from AppApplication, so changes made here are seen by the
 * rest of the app.
 */
package com.evlezo.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightMode;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.utils.AlarmSettingManager;
import com.evlezo.utils.NotificationHelper;
import com.evlezo.view.AlarmDialog;

import evdenix.me.base.component.AppApplication;
import evdenix.me.player.MusicService;

/**
 * Handles four actions: an alarm going off, automatic disconnect, sleep timeout and fan
 * timeout. Any other action, or a null one, is ignored.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Without this guard the equals calls below would throw on a broadcast that has no action.
		if (action == null) return;
		if (action.equals("com.evlezo.activity.actions.ACTION_ALARM_CONTENT")) {
			// Missing extras default to 0; soundId 0 means no custom track, which later decides
			// both the notification's tap action and the dialog's showExtra flag.
			long soundId = intent.getLongExtra("com.evlezo.activity.extras.EXTRA_ALARM_SOUND_ID", 0);
			int colorposition = intent.getIntExtra("com.evlezo.activity.extras.EXTRA_ALARM_COLOR_POSITION", 0);
			String soundname = intent.getStringExtra("com.evlezo.activity.extras.EXTRA_ALARM_SOUND_NAME");
			// The comparison runs on the resource string, so a null sound name gives false here
			// and the default-tone case still vibrates.
			boolean isSilent = context.getString(R.string.AlarmMusicSilent)
					.equals(soundname);
			boolean vibrate = isSilent ? false : true;
			Uri ringtoneUri = null;
			Intent stopIntent = new Intent(context, MusicService.class)
					.setAction("com.evlezo.activity.actions.ACTION_ALARM_STOP_MUSIC");
			// Null or the default name uses the system alarm tone through the notification, the
			// silent name uses no sound, and any other name is treated as a track MusicService
			// plays by soundId; the two non-track branches send the stop action to MusicService
			// instead.
			if (soundname == null
					|| soundname.equals(context
							.getString(R.string.AlarmMusicDefault))) {
				ringtoneUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
				context.startService(stopIntent);
			} else if (soundname.equals(context
					.getString(R.string.AlarmMusicSilent))) {
				context.startService(stopIntent);
			} else {
				context.startService(new Intent(context, MusicService.class)
						.setAction("com.evlezo.activity.actions.ACTION_ALARM_PLAY_MUSIC")
						.putExtra("com.evlezo.activity.extras.EXTRA_ALARM_SOUND_ID", soundId));
			}
			LogUtils.i(TAG, "收到了闹钟的广播了, 声音种类为" + soundname);
			NotificationHelper helper = NotificationHelper.getInstance(context);
			Notification.Builder builder = helper.getImportantNotification();
			builder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.alarmNotification))
					.setSmallIcon(R.drawable.ic_launcher).setOnlyAlertOnce(false)
					.setOngoing(false).setLights(0xffffff, 1000, 500)
					.setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
			// Only the default-tone branch set a URI, so a silent alarm or a track alarm gets no
			// notification sound.
			if (ringtoneUri != null) {
				builder.setSound(ringtoneUri);
				LogUtils.i(TAG, "设置闹钟为默认声音");
			}
			// With a custom track, tapping the notification sends the stop action to MusicService;
			// request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every alarm.
			if (soundId != 0) {
				Intent pintent = new Intent(context, MusicService.class)
						.setAction("com.evlezo.activity.actions.ACTION_ALARM_STOP_MUSIC");
				builder.setContentIntent(PendingIntent.getService(context, 0,
						pintent, PendingIntent.FLAG_UPDATE_CURRENT));
				LogUtils.i(TAG, "设置闹钟为播放音乐");
			}
			if (vibrate) {
				LogUtils.i(TAG, "设置闹钟为打开震动");
				// Pattern: no delay, vibrate 1000 ms, pause 500 ms.
				builder.setVibrate(new long[] { 0, 1000, 500 });
			}
			Notification notification = builder.build();
			// FLAG_INSISTENT makes the sound and vibration repeat until the notification is
			// cancelled or the notification shade is opened.
			notification.flags |= Notification.FLAG_INSISTENT;
			NotificationManager nm = NotificationHelper.getInstance(context)
					.getManager();
			// Cancelling id 123 before posting replaces any alarm notification still on screen
			// with a new one, so it alerts again.
			nm.cancel(123);
			nm.notify(123, notification);
			// Runs after the notification is posted, so the light changes even if the dialog below
			// is not shown.
			doOpenLight(colorposition, context);
			new AlarmSettingManager(context).updateAlarmIfNecessary();
			if (AppUtils.isAppForeground()) {
				// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required;
				// showExtra is true only when a custom track is playing.
				context.startActivity(new Intent(context, AlarmDialog.class)
						.putExtra("showExtra", soundId != 0)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else if (action.equals("com.evlezo.activity.actions.ACTION_DISCONNECT_AUTO")) {
			Toast.makeText(context, "Disconnect All", Toast.LENGTH_SHORT).show();
			AppApplication.getBtHelper(context).disconnectAll();
		} else if (action.equals("com.evlezo.activity.actions.ACTION_SLEEP_TIMEOUT")) {
			// The local broadcast reaches only receivers registered in this process, which are
			// expected to turn the light off; music is stopped with the same action the alarm
			// uses.
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent("com.evlezo.activity.actions.ACTION_LIGHT_ON_OFF").putExtra(
							"com.evlezo.activity.actions.EXTRA_LIGHT_ON_OFF", false));
			context.startService(new Intent(context, MusicService.class)
					.setAction("com.evlezo.activity.actions.ACTION_ALARM_STOP_MUSIC"));
		} else if (action.equals("com.evlezo.activity.actions.ACTION_FAN_TIMEOUT")) {
			// The fan has switched itself off at the end of the countdown it was sent.
			AppApplication.getFanData(context).setOn(false);
		}
	}

	/**
	 * Maps the alarm color position to a light state: 1, 2 and 3 give full red, green or blue in
	 * RGB mode; 4 gives WY mode with yellow percent 1; 5 and any other value, including the 0 of a
	 * missing extra, give WY with yellow percent 0. The shared LightData is changed in place,
	 * switched on and then sent, so the app's own light state shows the alarm color afterwards.
	 */
	private void doOpenLight(int colortype, Context context) {
		BluetoothHelper btHelper = AppApplication.getBtHelper(context);
		LightData lightData = AppApplication.getLightData(context);
		switch (colortype) {
		case 1:
			lightData.setLightType(LightType.TYPE_RGB);
			lightData.setLightMode(LightMode.NORMAL);
			// (byte) 255 stores the bit pattern 0xFF, which Java reads as -1.
			lightData.setDataValue(UserDataAttr.RED, (byte) 255);
			lightData.setDataValue(UserDataAttr.GREEN, (byte) 0);
			lightData.setDataValue(UserDataAttr.BLUE, (byte) 0);
			break;
		case 2:
			lightData.setLightType(LightType.TYPE_RGB);
			lightData.setLightMode(LightMode.NORMAL);
			lightData.setDataValue(UserDataAttr.RED, (byte) 0);
			lightData.setDataValue(UserDataAttr.GREEN, (byte) 255);
			lightData.setDataValue(UserDataAttr.BLUE, (byte) 0);
			break;
		case 3:
			lightData.setLightType(LightType.TYPE_RGB);
			lightData.setLightMode(LightMode.NORMAL);
			lightData.setDataValue(UserDataAttr.RED, (byte) 0);
			lightData.setDataValue(UserDataAttr.GREEN, (byte) 0);
			lightData.setDataValue(UserDataAttr.BLUE, (byte) 255);
			break;
		case 4:
			lightData.setLightType(LightType.TYPE_WY);
			lightData.setLightMode(LightMode.NORMAL);
			lightData.setYellowPercent(1);
			break;
		case 5:
			lightData.setLightType(LightType.TYPE_WY);
			lightData.setLightMode(LightMode.NORMAL);
			lightData.setYellowPercent(0);
			break;
		default:
			lightData.setLightType(LightType.TYPE_WY);
			lightData.setLightMode(LightMode.NORMAL);
			lightData.setYellowPercent(0);
			break;
		}
		lightData.setOn(true);
		btHelper.sendLightData(lightData);
	}
}
