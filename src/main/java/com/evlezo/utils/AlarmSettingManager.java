package com.evlezo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.evlezo.component.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import evdenix.me.base.component.IntentKey;

/**
 * The user's wake-up alarms. They are kept in the "AlarmSetting" preferences and each switched-on
 * alarm is set on the AlarmManager as a broadcast to AlarmReceiver (ACTION_ALARM_CONTENT) whose
 * data is ALARM_BASE_URI/id, so every alarm has its own PendingIntent.
 */
public class AlarmSettingManager {

	private static final String PREF_NAME = "AlarmSetting";
	private static final String KEY_ALARMS = "alarms";

	/** Rings once, at triggerMillis, and is then switched off. */
	public static final int MODE_ONCE = 0;
	/** Rings every day at hour:minute. */
	public static final int MODE_EVERYDAY = 1;

	public static class Alarm {
		public int id;
		public int hour;
		public int minute;
		public int mode = MODE_ONCE;
		public boolean enabled = true;
		public long soundId;
		public String soundName;
		public int colorPosition;
		/** The time a MODE_ONCE alarm rings at, fixed when it is saved switched on. */
		public long triggerMillis;
	}

	private final Context context;
	private final SharedPreferences pref;
	private final AlarmManager alarmManager;
	private List<Alarm> alarms = new ArrayList<>();

	public AlarmSettingManager(Context context) {
		this.context = context.getApplicationContext();
		pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		updateValue();
	}

	/**
	 * Reads the alarms again from the preferences.
	 */
	public void updateValue() {
		alarms = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(pref.getString(KEY_ALARMS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Alarm alarm = new Alarm();
				alarm.id = o.getInt("id");
				alarm.hour = o.getInt("hour");
				alarm.minute = o.getInt("minute");
				alarm.mode = o.getInt("mode");
				alarm.enabled = o.getBoolean("enabled");
				alarm.soundId = o.getLong("soundId");
				alarm.soundName = o.optString("soundName", null);
				alarm.colorPosition = o.getInt("colorPosition");
				alarm.triggerMillis = o.getLong("triggerMillis");
				alarms.add(alarm);
			}
		} catch (JSONException e) {
			alarms.clear();
		}
	}

	public List<Alarm> getAlarms() {
		return alarms;
	}

	/**
	 * True when a switched-on alarm is still to ring.
	 */
	public boolean haveNextAlarm() {
		long now = System.currentTimeMillis();
		for (Alarm alarm : alarms) {
			if (alarm.enabled && (alarm.mode == MODE_EVERYDAY || alarm.triggerMillis > now)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the alarm (id 0) or replaces the one with its id, and sets or cancels it.
	 */
	public void saveAlarm(Alarm alarm) {
		if (alarm.enabled) {
			alarm.triggerMillis = nextMillis(alarm.hour, alarm.minute);
		}
		if (alarm.id == 0) {
			for (Alarm a : alarms) {
				alarm.id = Math.max(alarm.id, a.id);
			}
			alarm.id++;
			alarms.add(alarm);
		} else {
			for (int i = 0; i < alarms.size(); i++) {
				if (alarms.get(i).id == alarm.id) {
					alarms.set(i, alarm);
				}
			}
		}
		save();
		setOrCancel(alarm);
	}

	/**
	 * Run when an alarm has rung and when the app starts: a one-time alarm whose time has passed is
	 * switched off, and every switched-on alarm is set again for its next time.
	 */
	public void updateAlarmIfNecessary() {
		updateValue();
		long now = System.currentTimeMillis();
		for (Alarm alarm : alarms) {
			if (alarm.enabled && alarm.mode == MODE_ONCE && alarm.triggerMillis <= now) {
				alarm.enabled = false;
			}
			setOrCancel(alarm);
		}
		save();
	}

	/**
	 * Cancels every alarm on the AlarmManager and forgets them (factory reset).
	 */
	public void cancelAlarm() {
		updateValue();
		for (Alarm alarm : alarms) {
			alarmManager.cancel(getAlarmPI(alarm));
		}
		alarms.clear();
		save();
	}

	private void setOrCancel(Alarm alarm) {
		PendingIntent pi = getAlarmPI(alarm);
		if (!alarm.enabled) {
			alarmManager.cancel(pi);
			return;
		}
		long millis = alarm.mode == MODE_ONCE ? alarm.triggerMillis : nextMillis(alarm.hour, alarm.minute);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pi);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pi);
			}
		} else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
		}
	}

	private PendingIntent getAlarmPI(Alarm alarm) {
		Intent intent = new Intent(context, AlarmReceiver.class)
				.setAction(IntentKey.ACTION_ALARM_CONTENT)
				.setData(Uri.withAppendedPath(IntentKey.ALARM_BASE_URI, String.valueOf(alarm.id)))
				.putExtra(IntentKey.EXTRA_ALARM_SOUND_ID, alarm.soundId)
				.putExtra(IntentKey.EXTRA_ALARM_SOUND_NAME, alarm.soundName)
				.putExtra(IntentKey.EXTRA_ALARM_COLOR_POSITION, alarm.colorPosition);
		return PendingIntent.getBroadcast(context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The next time after now that the clock shows hour:minute.
	 */
	private static long nextMillis(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DATE, 1);
		}
		return calendar.getTimeInMillis();
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Alarm alarm : alarms) {
				array.put(new JSONObject()
						.put("id", alarm.id)
						.put("hour", alarm.hour)
						.put("minute", alarm.minute)
						.put("mode", alarm.mode)
						.put("enabled", alarm.enabled)
						.put("soundId", alarm.soundId)
						.put("soundName", alarm.soundName)
						.put("colorPosition", alarm.colorPosition)
						.put("triggerMillis", alarm.triggerMillis));
			}
		} catch (JSONException e) {
			return;
		}
		pref.edit().putString(KEY_ALARMS, array.toString()).apply();
	}
}
