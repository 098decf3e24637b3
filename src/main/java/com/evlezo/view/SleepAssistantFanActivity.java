/*
 * Lets the user pick a fan shut-off time on two cyclic hour and minute wheels, then counts down to
 * it. Confirming sends the remaining whole minutes to the device as FanOffData, schedules a wakeup
 * alarm broadcast for that moment and saves the target in preferences. Cancelling removes all
 * three and sends zero minutes. On start, a saved target that is still in the future resumes the
 * countdown. countTask redraws from shutDownFanMillis each second and reposts itself until the
 * target passes. Moving a wheel stops it to preview the new choice and, if it had been ticking,
 * restarts it two seconds later.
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
import com.evlezo.bluetooth.data.FanOffData;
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
public class SleepAssistantFanActivity extends BaseActivity {
	private static final String TAG = "SleepAssistantFanActivity";

	/**
	 * Used only to check whether a device is connected; brHelper does the sending.
	 */
	private BluetoothHelper btHelper;
	/**
	 * Sends the FanOffData packets in both the confirm and the cancel paths.
	 */
	private BluetoothHelper brHelper;
	@ViewById
	Toolbar barTitle;
	@ViewById
	TextView txvTitle;
	@ViewById
	ImageButton imbActionLeft;
	@ViewById
	WheelPicker wpkHour;
	@ViewById
	WheelPicker wpkMinute;
	@ViewById
	Button btnCancel;
	@ViewById
	Button btnOk;
	/**
	 * Epoch milliseconds of the pending shut-off, or 0 after cancelling; countTask counts down to
	 * this value, and it is the value stored in preferences.
	 */
	private long shutDownFanMillis;
	@SystemService
	AlarmManager alarmManager;
	@Pref
	AppPreferences_ appPref;
	@ViewById
	TextView txvHour;
	@ViewById
	TextView txvMin;
	@ViewById
	TextView txvSec;
	@ViewById
	View panelCountDown;
	@ViewById
	TextView txvTips;
	/**
	 * Set by countTask while it keeps rescheduling itself, and cleared when it ends or is
	 * cancelled; the wheel listener uses it to decide whether to restart the ticking after a
	 * preview.
	 */
	private boolean countingDown = false;

	private WheelPicker.OnItemSelectedListener listener = new WheelPicker.OnItemSelectedListener() {
		@Override
		public void onItemSelected(WheelPicker picker, Object data, int position) {
			// Stops the running countdown so it does not overwrite the preview drawn below.
			getMainHandler().removeCallbacks(countTask, null);

			panelCountDown.setVisibility(View.VISIBLE);
			Calendar timeSelected = updateSelectedCalendar();
			Calendar timeNow = Calendar.getInstance();
			DateUtils.truncate(timeNow, Calendar.MINUTE);
			// The preview works in whole minutes, so the seconds field is shown as zero.
			txvSec.setText("00");
			long targetMillis = timeSelected.getTimeInMillis();
			long nowMillis = timeNow.getTimeInMillis();
			targetMillis = adjustTargetMillis(targetMillis, nowMillis);
			// Passing false leaves the seconds field alone, keeping the "00" set above.
			updateCountDownText(targetMillis, nowMillis, false);
			if (countingDown) {
				// Resumes the live countdown to the saved target two seconds after the preview.
				postInMainDelayed(countTask, 2000);
			}
		}
	};

	@AfterViews
	void init() {
		txvTitle.setText(R.string.fanTimer);
		txvTips.setText(R.string.FanSleepAssistantCenterTips);
		btHelper = AppApplication.getBtHelper(getContext());
		Calendar calendar = Calendar.getInstance();
		// A stored target still ahead of now means a countdown set earlier is still pending:
		// resume it, point the wheels at its time and allow cancelling. Otherwise the wheels start
		// at the current time.
		shutDownFanMillis = appPref.shutDownFanMillis().get();
		if (shutDownFanMillis > System.currentTimeMillis()) {
			postInMain(countTask);
			calendar.setTimeInMillis(shutDownFanMillis);
			btnCancel.setEnabled(true);
		} else {
			btnCancel.setEnabled(false);
		}
		brHelper = AppApplication.getBtHelper(context);
		initWheelPicker(wpkHour, true, true);
		initWheelPicker(wpkMinute, true, true);

		// Each list index equals its value, so updateSelectedCalendar can use a wheel position
		// directly as the hour or minute.
		List<String> hours = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.valueOf(i));
		}
		List<String> minutes = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			minutes.add(String.valueOf(i));
		}
		wpkHour.setData(hours);
		wpkHour.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
		wpkHour.setOnItemSelectedListener(listener);
		wpkMinute.setData(minutes);
		wpkMinute.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
		wpkMinute.setOnItemSelectedListener(listener);
		initTxvTips();
	}

	@Override
	protected void onDestroy() {
		// Drops every queued post, including the self-rescheduling countTask, so nothing touches
		// the views after the activity is gone.
		getMainHandler().removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The isContinual flag only turns on cyclic scrolling; five rows are always visible.
	 */
	private void initWheelPicker(WheelPicker picker, boolean isContinual, boolean fontBold) {
		picker.setItemTextColor(ContextCompat.getColor(getContext(), R.color.white));
		picker.setVisibleItemCount(5);
		picker.setIndicator(true);
		picker.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.white));
		picker.setSameWidth(true);
		picker.setCurtain(false);
		picker.setAtmospheric(true);
		// 22 dp converted to pixels for the current screen density.
		picker.setItemTextSize(SizeUtils.dp2px(22));
		if (fontBold) {
			picker.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (isContinual) {
			picker.setCyclic(true);
		}
	}

	private void initTxvTips() {
		// Places the tips at 0.74 of the screen width, measured down from the top; on a 1080 px
		// wide screen that is 799.2 px.
		txvTips.setY((float) (getResources().getDisplayMetrics().widthPixels * 3.7 / 5));
	}

	@Click
	void imbActionLeftClicked() {
		finish();
	}

	@Click
	void btnCancelClicked() {
		// Cancelling is offered only with a device connected, because the confirmed cancel sends a
		// packet to it.
		if (btHelper.hasDeviceConnected()) {
			new MaterialDialog.Builder(getContext())//
				.content(R.string.cancelCountDownConfirm)//
				.theme(Theme.LIGHT)//
				.positiveText(R.string.yes)//
				.negativeText(R.string.no)//
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						getMainHandler().removeCallbacksAndMessages(null);
						txvHour.setText("00");
						txvMin.setText("00");
						txvSec.setText("00");
						panelCountDown.setVisibility(View.GONE);
						shutDownFanMillis = 0;
						countingDown = false;
						// Clears every trace of the timer: the saved target, the pending alarm
						// (matched through getSleepTimeoutPI) and the device's countdown, sent as
						// zero minutes.
						appPref.shutDownFanMillis().remove();
						alarmManager.cancel(getSleepTimeoutPI(context));
						FanOffData data = new FanOffData();
						data.setCountDownMin(0);
						brHelper.sendData(data.getPackageData());
						btnCancel.setEnabled(false);
						txvTips.setVisibility(View.GONE);
					}
				}).show();
		} else {
			toast(R.string.connectDeviceFirst);
		}
	}

	@Click
	void btnOkClicked() {
		if (btHelper.hasDeviceConnected()) {
			// Resolves the wheel choice to its next matching moment, then nudges it so its
			// distance from now is whole minutes plus a few milliseconds.
			Calendar timeSelected = updateSelectedCalendar();
			Calendar timeNow = Calendar.getInstance();

			long targetMillis = timeSelected.getTimeInMillis();
			long nowMillis = timeNow.getTimeInMillis();
			targetMillis = adjustTargetMillis(targetMillis, nowMillis);

			// Integer division drops the leftover milliseconds from adjustTargetMillis; for
			// example, a gap of 90 minutes and 5 ms gives 90.
			int targetMins = (int) ((targetMillis - nowMillis) / (60 * 1000));
			LogUtils.i(TAG, targetMins);
			FanOffData data = new FanOffData();
			data.setCountDownMin(targetMins);
			brHelper.sendData(data.getPackageData());

			shutDownFanMillis = targetMillis;
			// Picks the most exact alarm each API level offers: set before KitKat, setExact from
			// KitKat, and setExactAndAllowWhileIdle from Marshmallow so the alarm can also fire
			// during Doze idle.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Kitkat API added ALARM::setExact()
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, shutDownFanMillis, getSleepTimeoutPI(context));
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, shutDownFanMillis, getSleepTimeoutPI(context));
				}
			} else {
				// 6.0 +
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, shutDownFanMillis, getSleepTimeoutPI(context));
			}

			postInMain(countTask);
			// Saved so that reopening this screen resumes the countdown in init.
			appPref.shutDownFanMillis().put(shutDownFanMillis);
			btnCancel.setEnabled(true);
			toast(R.string.done);
			finish();
		} else {
			toast(R.string.connectDeviceFirst);
		}
	}

	/**
	 * Sets today's date to the chosen hour and minute, and moves it one day ahead when it is not
	 * later than now. For example, at 23:30 choosing 7:15 gives 7:15 tomorrow, and choosing the
	 * current minute gives the same time tomorrow, 24 hours ahead.
	 */
	private Calendar updateSelectedCalendar() {
		int hour = wpkHour.getCurrentItemPosition();
		int mins = wpkMinute.getCurrentItemPosition();
		Calendar dateTime = Calendar.getInstance();
		Calendar timeNow = Calendar.getInstance();
		dateTime.set(Calendar.HOUR_OF_DAY, hour);
		dateTime.set(Calendar.MINUTE, mins);
		DateUtils.truncate(dateTime, Calendar.MINUTE);
		DateUtils.truncate(timeNow, Calendar.MINUTE);
		if (dateTime.compareTo(timeNow) <= 0) {
			dateTime.add(Calendar.DATE, 1);
		}
		DateUtils.truncate(dateTime, Calendar.MINUTE);
		return dateTime;
	}

	/**
	 * secondCountDown is true only when called from countTask; the wheel preview leaves the
	 * seconds field as it is.
	 */
	private void updateCountDownText(long targetMillis, long nowMillis, boolean secondCountDown) {
		txvHour.setText(getHourStr(targetMillis, nowMillis));
		txvMin.setText(getMinStr(targetMillis, nowMillis));
		if (secondCountDown) {
			txvSec.setText(getSecStr(targetMillis, nowMillis));
		}
	}

	/**
	 * Makes the target's milliseconds-within-minute land 5 ms after now's when they are not
	 * already later, so target minus now is whole minutes plus a small remainder. For example, a
	 * target remainder of 12,000 and a now remainder of 12,003 give adjust = 5 + 3 = 8, so the
	 * target remainder becomes 12,008. A target remainder already above now's is returned
	 * unchanged.
	 */
	private long adjustTargetMillis(long targetMillis, long nowMillis) {
		long targetSec = targetMillis % (60 * 1000);
		long nowSec = nowMillis % (60 * 1000);
		long adjustMSec = 5; // 5毫秒误差
		if (targetSec <= nowSec) {
			adjustMSec += nowSec - targetSec;
			targetMillis = targetMillis + adjustMSec;
		}
		return targetMillis;
	}

	private String getHourStr(long targetMillis, long nowMillis) {
		// Float division followed by the int cast truncates toward zero: 90 minutes gives 1.5,
		// shown as "01".
		int hour = (int) ((float) (targetMillis - nowMillis) / (3600 * 1000));
		return String.format(Locale.getDefault(), "%02d", hour);
	}

	private String getMinStr(long targetMillis, long nowMillis) {
		// Minutes left over after the whole hours: 90 minutes gives 30, shown as "30".
		int min = (int) ((float) (targetMillis - nowMillis) / (60 * 1000) % 60);
		if (min == 60) {
			min = 0;
		}
		return String.format(Locale.getDefault(), "%02d", min);
	}

	private String getSecStr(long targetMillis, long nowMillis) {
		// Seconds left over after the whole minutes of the remaining time; for example, 125
		// seconds gives "05".
		int sec = (int) ((float) (targetMillis - nowMillis) / (1000) % 60);
		return String.format(Locale.getDefault(), "%02d", sec);
	}

	/**
	 * Runs on the main thread once a second while a target is pending, and reads shutDownFanMillis
	 * on each run, so a newly set target shows from the next tick.
	 */
	private final Runnable countTask = new Runnable() {
		@Override
		public void run() {
			long nowMillis = System.currentTimeMillis();
			panelCountDown.setVisibility(View.VISIBLE);
			txvTips.setVisibility(View.VISIBLE);
			updateCountDownText(shutDownFanMillis, nowMillis, true);
			// Reschedules itself only while the target is still ahead; once the target is reached,
			// it stops and closes the screen.
			if (System.currentTimeMillis() < shutDownFanMillis) {
				countingDown = true;
				postInMainDelayed(countTask, 1000);
			} else {
				countingDown = false;
				finish();
			}
		}
	};

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
	 * scheduling again replaces the earlier fan alarm; its own action keeps it apart from the
	 * light's.
	 */
	public static PendingIntent getSleepTimeoutPI(Context context) {
		Intent intent = new Intent(AppApplication.getContext(), AlarmReceiver.class) //
			.setAction("com.evlezo.activity.actions.ACTION_FAN_TIMEOUT");
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
