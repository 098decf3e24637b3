/*
 * Shows the light effects as badge image panels; tapping one puts its mode into the shared
 * LightData and sends that data through BluetoothHelper. Tapping the effect that is already
 * selected switches the mode back to NORMAL. position keeps the selected index into effectViews,
 * with POSITION_NONE meaning no selection, and updateBadge draws the selector bitmap on that one
 * panel and hides the badge on all others. init runs after the views are bound, takes the helper
 * and data from AppApplication and maps the current mode to its index.
 */
package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightMode;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.LightData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_light_effect2)
public class LightEffectActivity extends BaseActivity {

	/**
	 * Matches no array index, so updateBadge hides the badge on every panel.
	 */
	public static final int POSITION_NONE = -1;

	/**
	 * Array order fixes the indices 0 to 10 used by the mode switch and by the click handlers;
	 * panelSideLight is not in it, so it never shows the selector badge.
	 */
	private BGABadgeImageView[] effectViews;

	// data
	private LightData data;
	/**
	 * Sends the light data to the device whenever an effect or the side light is tapped.
	 */
	private BluetoothHelper btHelper;
	/**
	 * Index of the selected effect in effectViews, or POSITION_NONE when no effect is active.
	 */
	private int position = POSITION_NONE;
	/**
	 * Decoded once in init and drawn as the badge on the selected panel.
	 */
	private Bitmap selector;

	// views
	@ViewById Toolbar barTitle;
	@ViewById TextView txvTitle;
	@ViewById ImageButton imbActionLeft;
	@ViewById BGABadgeImageView panelNight;
	@ViewById BGABadgeImageView panelMorning;
	@ViewById BGABadgeImageView panelReading;
	@ViewById BGABadgeImageView panelDancing;
	@ViewById BGABadgeImageView panelStars;
	@ViewById BGABadgeImageView panelRomantic;
	@ViewById BGABadgeImageView panelRainbow;
	@ViewById BGABadgeImageView panelFlashing;
	@ViewById BGABadgeImageView panelBreathing;
	@ViewById BGABadgeImageView panelMeetingRoom;
	@ViewById BGABadgeImageView panelSecret;
	@ViewById BGABadgeImageView panelSideLight;

	@AfterViews
	void init() {
		// inject data & services
		btHelper = AppApplication.getBtHelper(getContext());
		// The same object is changed in onEffectToggle and then sent, so this screen edits the
		// data it was given.
		data = AppApplication.getLightData(getContext());

		// set view reference
		effectViews = new BGABadgeImageView[] {
				panelNight, panelMorning, panelReading, panelDancing, panelStars,
				panelRomantic, panelRainbow, panelFlashing, panelBreathing,
				panelMeetingRoom, panelSecret,
		};

		// initialize resource
		selector = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effet_selector);

		// map the current light mode to the selected effect
		switch (data.getLightMode()) {
		// A mode not listed here, such as NORMAL, leaves position at POSITION_NONE, so no panel
		// starts out selected.
		case LightMode.NIGHT: position = 0; break;
		case LightMode.MORNING: position = 1; break;
		case LightMode.READING: position = 2; break;
		case LightMode.DANCING: position = 3; break;
		case LightMode.STAR: position = 4; break;
		case LightMode.ROMANCE: position = 5; break;
		case LightMode.RAINBOW: position = 6; break;
		case LightMode.BLINK: position = 7; break;
		case LightMode.BREATH: position = 8; break;
		case LightMode.MEETING: position = 9; break;
		case LightMode.SECRET: position = 10; break;
		default: break;
		}
		// Shows the badge for the mode the light already had when the screen opened.
		updateBadge();
	}

	@Click void imbActionLeftClicked() {
		finish();
	}

	@Click void panelNightClicked() {
		onEffectToggle(0, LightMode.NIGHT);
	}

	@Click void panelMorningClicked() {
		onEffectToggle(1, LightMode.MORNING);
	}

	@Click void panelReadingClicked() {
		onEffectToggle(2, LightMode.READING);
	}

	@Click void panelDancingClicked() {
		onEffectToggle(3, LightMode.DANCING);
	}

	@Click void panelStarsClicked() {
		onEffectToggle(4, LightMode.STAR);
	}

	@Click void panelRomanticClicked() {
		onEffectToggle(5, LightMode.ROMANCE);
	}

	@Click void panelRainbowClicked() {
		onEffectToggle(6, LightMode.RAINBOW);
	}

	@Click void panelFlashingClicked() {
		onEffectToggle(7, LightMode.BLINK);
	}

	@Click void panelBreathingClicked() {
		onEffectToggle(8, LightMode.BREATH);
	}

	@Click void panelMeetingRoomClicked() {
		onEffectToggle(9, LightMode.MEETING);
	}

	@Click void panelSecretClicked() {
		onEffectToggle(10, LightMode.SECRET);
	}

	/**
	 * Sends the current data as side-light control without changing the mode, position or badges.
	 */
	@Click void panelSideLightClicked() {
		btHelper.sendSideLightControlData(data);
	}

	/**
	 * Tapping the selected effect turns it off. For example, with position 3 (DANCING), tapping
	 * Dancing gives isToggle true, mode NORMAL and position -1; tapping Morning instead gives mode
	 * MORNING and position 1.
	 */
	private void onEffectToggle(int effectIndex, int lightMode) {
		boolean isToggle = (effectIndex == position);
		data.setLightMode((isToggle)?LightMode.NORMAL:lightMode);
		position = (isToggle)?POSITION_NONE:effectIndex;
		// Tests the tapped mode, not the mode set above, so tapping Flashing forces the RGB type
		// even when it switches the effect off.
		if (lightMode == LightMode.BLINK) {
			data.setLightType(LightType.TYPE_RGB);
		}
		// Only picking a new effect switches the light on; turning an effect off leaves the on/off
		// state as it was.
		if (!isToggle) {
            data.setOn(true);
		}
		// The data is sent before the badges are redrawn, so the screen shows the new selection
		// only after the send call returns.
		btHelper.sendLightData(data);
		updateBadge();
	}

	private void updateBadge() {
		// Walks all eleven panels so the previous selection loses its badge while the new one
		// gains it.
		for (int i=0; i<effectViews.length; i++) {
			if (i == position) {
				effectViews[i].showDrawableBadge(selector);
			} else {
				effectViews[i].hiddenBadge();
			}
		}
	}
}
