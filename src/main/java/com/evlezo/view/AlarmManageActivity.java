/*
 * An AndroidAnnotations activity: the generated subclass binds the ViewById fields and Click
 * methods by name, then calls init once the views exist. The adapter shows the manager's own alarm
 * list. Tapping add or a row loads an Alarm into the edit panel through edit. Save copies the
 * panel back into that same object and passes it to AlarmSettingManager.saveAlarm, which gives new
 * alarms an id and sets or cancels them on the AlarmManager.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlezo.activity.R;
import com.evlezo.utils.AlarmSettingManager;

import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;
import evdenix.me.player.MusicInfo;

/**
 * Lists the wake-up alarms; adds and changes them in the edit panel (time, every day, lamp colour,
 * sound picked through PickMusicActivity_) and switches them on and off.
 */
@EActivity(R.layout.activity_alarm_manage)
public class AlarmManageActivity extends BaseActivity {

	/**
	 * Request code of the sound picker; onMusicPicked handles only results with this code.
	 */
	public static final int REQUEST_PICK_MUSIC = 0x50;

	@ViewById
	Toolbar barTitle;
	@ViewById
	ImageButton imbActionLeft;
	@ViewById
	TextView txvTitle, txvSound;
	@ViewById
	RecyclerView rcvContent;
	@ViewById
	View panelEdit;
	@ViewById
	TimePicker tpkTime;
	@ViewById
	CheckBox chkEveryday;
	@ViewById
	RadioGroup rgpColor;
	@ViewById
	Button btnAdd, btnSave, btnCancel;

	private AlarmSettingManager settingManager;
	private AlarmAdapter adapter;
	/** The alarm in the edit panel, and the sound chosen for it. */
	private AlarmSettingManager.Alarm editing;
	private long soundId;
	private String soundName;

	@AfterViews
	void init() {
		// Created before the adapter, whose constructor reads settingManager.getAlarms().
		settingManager = new AlarmSettingManager(getContext());
		tpkTime.setIs24HourView(true);
		rcvContent.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new AlarmAdapter();
		rcvContent.setAdapter(adapter);
		panelEdit.setVisibility(View.GONE);
	}

	@Click
	void imbActionLeftClicked() {
		finish();
	}

	@Click
	void btnAddClicked() {
		AlarmSettingManager.Alarm alarm = new AlarmSettingManager.Alarm();
		Calendar calendar = Calendar.getInstance();
		alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
		alarm.minute = calendar.get(Calendar.MINUTE);
		alarm.soundName = getString(R.string.AlarmMusicDefault);
		// New alarms start on colour position 5, which selects the fifth colour button.
		alarm.colorPosition = 5;
		edit(alarm);
	}

	private void edit(AlarmSettingManager.Alarm alarm) {
		editing = alarm;
		// The sound is held in fields rather than written to the alarm, so Cancel leaves the alarm
		// as it was until Save.
		soundId = alarm.soundId;
		soundName = alarm.soundName;
		tpkTime.setCurrentHour(alarm.hour);
		tpkTime.setCurrentMinute(alarm.minute);
		chkEveryday.setChecked(alarm.mode == AlarmSettingManager.MODE_EVERYDAY);
		// The colour buttons stand in the order of AlarmReceiver's positions 1..5.
		int position = Math.max(1, Math.min(5, alarm.colorPosition));
		// Out-of-range positions are clamped first: 0 from a blank Alarm becomes 1 and selects the
		// first button. getChildAt(position - 1) relies on the RadioGroup's direct children being
		// the colour buttons, in order.
		rgpColor.check(rgpColor.getChildAt(position - 1).getId());
		txvSound.setText(soundName);
		panelEdit.setVisibility(View.VISIBLE);
	}

	@Click
	void txvSoundClicked() {
		PickMusicActivity_.intent(this).startForResult(REQUEST_PICK_MUSIC);
	}

	@OnActivityResult(REQUEST_PICK_MUSIC)
	void onMusicPicked(int resultCode, Intent data) {
		// A cancelled pick or missing data keeps the previously chosen sound.
		if (resultCode != Activity.RESULT_OK || data == null) return;
		MusicInfo musicInfo = data.getParcelableExtra(PickMusicActivity.EXTRA_MUSIC_INFO);
		soundId = musicInfo.getId();
		soundName = musicInfo.getTitle();
		txvSound.setText(soundName);
	}

	@Click
	void btnSaveClicked() {
		// editing is set by edit, the one method that makes the panel holding this button visible;
		// init hides it.
		editing.hour = tpkTime.getCurrentHour();
		editing.minute = tpkTime.getCurrentMinute();
		editing.mode = chkEveryday.isChecked() ? AlarmSettingManager.MODE_EVERYDAY : AlarmSettingManager.MODE_ONCE;
		// The checked button's index plus one gives the colour position, so the third button
		// yields 3.
		editing.colorPosition = rgpColor.indexOfChild(rgpColor.findViewById(rgpColor.getCheckedRadioButtonId())) + 1;
		editing.soundId = soundId;
		editing.soundName = soundName;
		// Saving always switches the alarm on, so saveAlarm fixes a new trigger time for it.
		editing.enabled = true;
		settingManager.saveAlarm(editing);
		panelEdit.setVisibility(View.GONE);
		// The rows show the manager's list itself, so an alarm appended by saveAlarm appears after
		// this refresh.
		adapter.notifyDataSetChanged();
	}

	@Click
	void btnCancelClicked() {
		panelEdit.setVisibility(View.GONE);
	}

	private class AlarmAdapter extends BaseQuickAdapter<AlarmSettingManager.Alarm, BaseViewHolder> {

		AlarmAdapter() {
			// Shares the manager's list object rather than a copy, so saveAlarm's add or replace
			// changes what the rows show.
			super(R.layout.listitem_alarm, settingManager.getAlarms());
		}

		@Override
		protected void convert(BaseViewHolder helper, final AlarmSettingManager.Alarm alarm) {
			// %02d pads each part, so 7:05 shows as 07:05.
			helper.setText(R.id.txvTime, String.format(Locale.getDefault(), "%02d:%02d", alarm.hour, alarm.minute))
					.setText(R.id.txvInfo, getString(alarm.mode == AlarmSettingManager.MODE_EVERYDAY ? R.string.alarmEveryday : R.string.alarmOnce)
							+ "  " + alarm.soundName);
			SwitchCompat swtEnabled = helper.getView(R.id.swtEnabled);
			// Clearing the listener before setChecked stops a recycled row from saving the
			// previous alarm when its switch is set to this alarm's state.
			swtEnabled.setOnCheckedChangeListener(null);
			swtEnabled.setChecked(alarm.enabled);
			swtEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					alarm.enabled = isChecked;
					// In saveAlarm, switching on computes a new trigger time and sets the alarm;
					// switching off cancels its pending broadcast.
					settingManager.saveAlarm(alarm);
				}
			});
			helper.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit(alarm);
				}
			});
		}
	}
}
