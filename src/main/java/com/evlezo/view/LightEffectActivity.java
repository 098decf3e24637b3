package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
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
	 * Means no effect is selected, so no badge is shown.
	 */
	public static final int POSITION_NONE = -1;

	/**
	 * Array order is the effect index used by position, the mode switch and onEffectToggle.
	 * panelSideLight is not in the array, so it never shows a badge.
	 */
	private BGABadgeImageView[] effectViews;

	// data
	private LightData data;
	private BluetoothHelper btHelper;
	private int position = POSITION_NONE;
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
		// Must stay in step with the pairs in the click handlers, for example panelStars passing
		// (4, 6) and case 6 giving 4. Any mode not listed, including 0, leaves position at -1 and
		// shows no badge.
		case 8: position = 0; break;
		case 9: position = 1; break;
		case 10: position = 2; break;
		case 12: position = 3; break;
		case 6: position = 4; break;
		case 13: position = 5; break;
		case 3: position = 6; break;
		case 1: position = 7; break;
		case 7: position = 8; break;
		case 11: position = 9; break;
		case 5: position = 10; break;
		default: break;
		}
		updateBadge();
	}

	@Click void imbActionLeftClicked() {
		finish();
	}

	@Click void panelNightClicked() {
		onEffectToggle(0, 8);
	}

	@Click void panelMorningClicked() {
		onEffectToggle(1, 9);
	}

	@Click void panelReadingClicked() {
		onEffectToggle(2, 10);
	}

	@Click void panelDancingClicked() {
		onEffectToggle(3, 12);
	}

	@Click void panelStarsClicked() {
		onEffectToggle(4, 6);
	}

	@Click void panelRomanticClicked() {
		onEffectToggle(5, 13);
	}

	@Click void panelRainbowClicked() {
		onEffectToggle(6, 3);
	}

	@Click void panelFlashingClicked() {
		onEffectToggle(7, 1);
	}

	@Click void panelBreathingClicked() {
		onEffectToggle(8, 7);
	}

	@Click void panelMeetingRoomClicked() {
		onEffectToggle(9, 11);
	}

	@Click void panelSecretClicked() {
		onEffectToggle(10, 5);
	}

	@Click void panelSideLightClicked() {
		btHelper.sendSideLightControlData(data);
	}

	/**
	 * Clicking the selected effect turns it off. With position 2, panelReading (2, 10) sets mode 0
	 * and position -1. panelNight instead sets mode 8, position 0 and turns the light on.
	 */
	private void onEffectToggle(int effectIndex, int lightMode) {
		boolean isToggle = (effectIndex == position);
		data.setLightMode((isToggle)?0:lightMode);
		position = (isToggle)?POSITION_NONE:effectIndex;
		// Mode 1, from panelFlashing, also forces light type 1, even when toggling off.
		if (lightMode == 1) {
			data.setLightType(1);
		}
		// Turning an effect off leaves the on state unchanged.
		if (!isToggle) {
            data.setOn(true);
		}
		btHelper.sendLightData(data);
		updateBadge();
	}

	private void updateBadge() {
		// At most one panel carries the selector badge: the one at position.
		for (int i=0; i<effectViews.length; i++) {
			if (i == position) {
				effectViews[i].showDrawableBadge(selector);
			} else {
				effectViews[i].hiddenBadge();
			}
		}
	}
}
