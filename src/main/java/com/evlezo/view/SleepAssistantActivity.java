/*
 * Lets the user pick an hour and minute on two cyclic wheels and turns that choice into the next
 * matching time of day. It sends the remaining whole minutes to the connected Bluetooth device as
 * a light-off countdown and sets a wakeup alarm for the same moment. The target is kept in
 * shutDownMillis and saved in preferences. When the screen reopens before that moment, init puts
 * the wheels at the target and starts countTask, which redraws hours, minutes and seconds every
 * second and closes the activity once the time passes. Turning a wheel shows a preview in the same
 * panel, and cancel clears the saved time and alarm and sends a zero countdown.
 */
package com.evlezo.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightOffData;
import com.evlezo.component.AlarmReceiver;
import com.evlezo.component.preferences.AppPreferences_;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.time.DateUtils;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_sleep_assistant)
public class SleepAssistantActivity extends BaseActivity {
	private static final String TAG = "TurnOffTimingActivity";
	private BluetoothHelper btHelper;
	/**
	 * Target time in epoch millis, shared by countTask and the OK and cancel handlers; 0 after a
	 * cancel.
	 */
	private long shutDownMillis;
	private BluetoothHelper brHelper;
	/**
	 * Set by countTask while it keeps rescheduling itself; the wheel listener reads it to know
	 * whether to resume live ticking after a preview.
	 */
	private boolean countingDown = false;
	@ViewById
	Button btnCancel, btnOk;
	@ViewById
	ImageButton imbActionLeft;
	@ViewById
	Toolbar barTitle;
	@ViewById
	WheelPicker wpkHour, wpkMinute;
	@ViewById
	TextView txvHour, txvMin, txvSec, txvTitle, txvTips;
	@ViewById
	View panelCountDown;
	@SystemService
	AlarmManager alarmManager;
	@Pref
	AppPreferences_ appPref;

	@AfterViews
	void init() {
		btHelper = AppApplication.getBtHelper(getContext());

		Calendar calendar = Calendar.getInstance();

		shutDownMillis = appPref.shutDownMillis().get();
		// A saved time already in the past counts as no countdown, so cancel stays disabled and
		// the wheels open at the current time.
		if (shutDownMillis > System.currentTimeMillis()) {
			postInMain(countTask);
			calendar.setTimeInMillis(shutDownMillis);
			btnCancel.setEnabled(true);
		} else {
			btnCancel.setEnabled(false);
		}

		brHelper = AppApplication.getBtHelper(context);

		initWheelPicker(wpkHour, true, true);
		initWheelPicker(wpkMinute, true, true);

		List<String> hours = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.valueOf(i));
		}
		List<String> minutes = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			minutes.add(String.valueOf(i));
		}

		wpkHour.setData(hours);
		// Lists start at 0, so an item position equals its value, e.g. position 14 is "14", and
		// the wheels can be set straight from Calendar fields.
		wpkHour.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
		wpkHour.setOnItemSelectedListener(listener);
		wpkMinute.setData(minutes);
		wpkMinute.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
		wpkMinute.setOnItemSelectedListener(listener);

		initTxvTips();
	}


	@Override
	protected void onDestroy() {
		// Removes countTask and any other pending posts so no callback touches views after the
		// activity is destroyed.
		getMainHandler().removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initWheelPicker(WheelPicker wkp, boolean isContinual, boolean isBold) {
		wkp.setItemTextColor(ContextCompat.getColor(getContext(), R.color.white));
		wkp.setVisibleItemCount(5);
		wkp.setIndicator(true);
		wkp.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.white));
		wkp.setSameWidth(true);
		wkp.setCurtain(false);
		wkp.setAtmospheric(true);
		wkp.setItemTextSize(SizeUtils.dp2px(22));
		if (isBold) {
			wkp.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (isContinual) {
			wkp.setCyclic(true);
		}
	}

	private void initTxvTips() {
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Places the tips text at 3.7/5 of the screen width, e.g. 799.2 px on a 1080 px wide
		// screen.
		txvTips.setY((float) (widthPixels * 3.7 / 5));
	}

	@Click
	void imbActionLeftClicked() {
		finish();
	}

	@Click
	void btnCancelClicked() {
		// Cancel and OK both need a connected device; without one, only a toast is shown.
		if (btHelper.hasDeviceConnected()) {
			new MaterialDialog.Builder(getContext())
					.content(R.string.cancelCountDownConfirm)
					.theme(Theme.LIGHT)
					.positiveText(R.string.yes)
					.negativeText(R.string.no)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// Stops the ticking before the display is reset to zero.
							getMainHandler().removeCallbacksAndMessages(null);
							txvHour.setText("00");
							txvMin.setText("00");
							txvSec.setText("00");
							panelCountDown.setVisibility(View.GONE);
							shutDownMillis = 0;
							countingDown = false;
							appPref.shutDownMillis().remove();
							// This matches the alarm set in btnOkClicked because getSleepTimeoutPI
							// builds the same action, receiver and request code.
							alarmManager.cancel(getSleepTimeoutPI(context));

							LightOffData lightOffData = new LightOffData();
							lightOffData.setCountDownMin(0);
							brHelper.sendData(lightOffData.getPackageData());

							btnCancel.setEnabled(false);
							txvTips.setVisibility(View.GONE);
						}
					})
					.show();
		} else {
			toast(R.string.connectDeviceFirst);
		}
	}

	@Click
	void btnOkClicked() {
		if (btHelper.hasDeviceConnected()) {
			Calendar selectCalendar = updateSelectedCalendar();
			Calendar calendar = Calendar.getInstance();
			long targetMillis = selectCalendar.getTimeInMillis();
			long nowTimeMillis = calendar.getTimeInMillis();
			targetMillis = adjustTargetMillis(targetMillis, nowTimeMillis);
			// selectCalendar is created before calendar, so the target's sub-minute part is at
			// most now's. adjustTargetMillis adds the gap plus 5 ms, leaving an exact count of
			// minutes plus 5 ms. For example, parts of 30200 and 30210 gain 15 ms, and integer
			// division gives the full minute count.
			int countDownMin = (int) ((targetMillis - nowTimeMillis) / (1000 * 60));
			LogUtils.i(TAG, countDownMin);

			LightOffData lightOffData = new LightOffData();
			lightOffData.setCountDownMin(countDownMin);
			brHelper.sendData(lightOffData.getPackageData());

			shutDownMillis = targetMillis;

			// Uses set below KITKAT, setExact from KITKAT, and setExactAndAllowWhileIdle from M so
			// the alarm can still fire while the device is idle.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
				}
			} else {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
			}

			// The activity finishes right away, and onDestroy removes this post. The saved
			// preference is what lets the countdown resume when the screen reopens.
			postInMain(countTask);
			appPref.shutDownMillis().put(shutDownMillis);
			btnCancel.setEnabled(true);
			toast(R.string.sleepAssistantDone);
			finish();
		} else {
			toast(R.string.connectDeviceFirst);
		}
	}

	/**
	 * Preview only: stops the live ticking, computes the time to the wheel choice from now and
	 * shows hours and minutes with seconds at "00". For example, at 22:10 choosing 23:00 shows
	 * "00" "50".
	 */
	private WheelPicker.OnItemSelectedListener listener = (wkp, data, position) -> {
		getMainHandler().removeCallbacks(this.countTask, null);
		panelCountDown.setVisibility(View.VISIBLE);
		Calendar selectCalendar = updateSelectedCalendar();
		Calendar calendar = Calendar.getInstance();
		DateUtils.truncate(calendar, Calendar.MINUTE);

		txvSec.setText("00");
		long targetMillis = selectCalendar.getTimeInMillis();
		long nowTimeMillis = calendar.getTimeInMillis();
		targetMillis = adjustTargetMillis(targetMillis, nowTimeMillis);
		updateCountDownText(targetMillis, nowTimeMillis, false);

		// If a countdown was running, live ticking against shutDownMillis resumes 2 s after the
		// last wheel change.
		if (countingDown) {
			postInMainDelayed(this.countTask, 2000);
		}
	};

	/**
	 * Builds today's date at the chosen hour and minute. Any time not after now moves to the next
	 * day, e.g. at 22:10 choosing 22:05 gives tomorrow at 22:05, so the distance is never
	 * negative.
	 */
	private Calendar updateSelectedCalendar() {
		int hour = wpkHour.getCurrentItemPosition();
		int minute = wpkMinute.getCurrentItemPosition();

		Calendar selectCalendar = Calendar.getInstance();
		Calendar nowCalendar = Calendar.getInstance();

		selectCalendar.set(Calendar.HOUR_OF_DAY, hour);
		selectCalendar.set(Calendar.MINUTE, minute);

		DateUtils.truncate(selectCalendar, Calendar.MINUTE);
		DateUtils.truncate(nowCalendar, Calendar.MINUTE);

		if (selectCalendar.compareTo(nowCalendar) <= 0) {
			selectCalendar.add(Calendar.DATE, 1);
		}
		DateUtils.truncate(selectCalendar, Calendar.MINUTE);
		return selectCalendar;
	}

	private void updateCountDownText(long targetMillis, long nowTimeMillis, boolean showSec) {
		txvHour.setText(getHourStr(targetMillis, nowTimeMillis));
		txvMin.setText(getMinStr(targetMillis, nowTimeMillis));
		if (showSec) {
			txvSec.setText(getSecStr(targetMillis, nowTimeMillis));
		}
	}

	private long adjustTargetMillis(long targetMillis, long nowTimeMillis) {
		long nowTimeMillisAfterM = nowTimeMillis % (60 * 1000);
		long targetMillisAfterM = targetMillis % (60 * 1000);
		// Only moves the target forward, by the sub-minute gap plus 5 ms. Integer minute division
		// then cannot land one minute short.
		if (targetMillisAfterM <= nowTimeMillisAfterM) {
			targetMillis += (nowTimeMillisAfterM - targetMillisAfterM + 5);
		}

		return targetMillis;
	}

	private String getHourStr(long targetMillis, long nowTimeMillis) {
		// Float division followed by the int cast truncates, e.g. 90 minutes 5 ms gives 1.5 and
		// shows "01".
		int hour = (int) ((targetMillis - nowTimeMillis) / (float) (1000 * 60 * 60));
		return String.format(Locale.getDefault(), "%02d", hour);
	}

	private String getMinStr(long targetMillis, long nowTimeMillis) {
		// Minutes within the hour, e.g. 90 minutes shows "30".
		int min = (int) ((targetMillis - nowTimeMillis) / (float) (1000 * 60) % 60);
		if (min == 60) {
			min = 0;
		}
		return String.format(Locale.getDefault(), "%02d", min);
	}

	private String getSecStr(long targetMillis, long nowTimeMillis) {
		// Seconds within the minute, e.g. 125.4 s shows "05".
		int sec = (int) ((targetMillis - nowTimeMillis) / (float) (1000) % 60);
		return String.format(Locale.getDefault(), "%02d", sec);
	}

	/**
	 * Redraws the countdown against shutDownMillis with seconds and reposts itself every second
	 * until the target passes, then closes the activity.
	 */
	private final Runnable countTask = new Runnable() {
		public void run() {
			long nowTimeMillis = System.currentTimeMillis();
			panelCountDown.setVisibility(View.VISIBLE);
			txvTips.setVisibility(View.VISIBLE);
			updateCountDownText(shutDownMillis, nowTimeMillis, true);

			if (System.currentTimeMillis() < shutDownMillis) {
				countingDown = true;
				postInMainDelayed(countTask, 1000);
			} else {
				countingDown = false;
				finish();  //结束计时，关闭app
			}
		}
	};

	/**
	 * Request code 0 and FLAG_UPDATE_CURRENT give an equal PendingIntent on every call, so the
	 * cancel in btnCancelClicked matches the alarm that btnOkClicked set. The broadcast goes to
	 * AlarmReceiver with the sleep-timeout action.
	 */
	public static PendingIntent getSleepTimeoutPI(Context context) {
		String action = "com.evlezo.activity.actions.ACTION_SLEEP_TIMEOUT";
		Intent intent = new Intent(AppApplication.getContext(), AlarmReceiver.class);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

}
