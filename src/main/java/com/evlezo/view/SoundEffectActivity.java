/*
 * Shows six sound-effect tiles. Tapping one sets that sound mode in the shared LightData, sends it
 * over Bluetooth and badges the tile; tapping the badged tile again sends mode 0 and clears the
 * badge. The selection is kept in a static field, so it outlives this screen and init restores its
 * badge.
 */
package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

@EActivity(R.layout.activity_sound_effect2)
public class SoundEffectActivity extends BaseActivity {

	@ViewById
	Toolbar barTitle;
	@ViewById
	TextView txvTitle;
	@ViewById
	ImageButton imbActionLeft;
	@ViewById
	BGABadgeImageView panelSoft;
	@ViewById
	BGABadgeImageView panelClassical;
	@ViewById
	BGABadgeImageView panelJazz;
	@ViewById
	BGABadgeImageView panelPop;
	@ViewById
	BGABadgeImageView panelRock;
	@ViewById
	BGABadgeImageView panelBass;
	public static final int POSITION_NONE = -1;
	/**
	 * Index into views of the selected tile, or POSITION_NONE; because it is static, it keeps its
	 * value across instances of this activity.
	 */
	public static int position = POSITION_NONE;
	private Bitmap selector;
	private BluetoothHelper btHelper;
	private LightData data;
	private BGABadgeImageView[] views;

	@AfterViews
	void init() {
		barTitle.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btHelper = AppApplication.getBtHelper(getContext());
		data = AppApplication.getLightData(getContext());
		// The order must match the indices passed to isOn and stored in position: 0 is soft and 5
		// is bass.
		views = new BGABadgeImageView[] { panelSoft, panelClassical, panelJazz, panelPop, panelRock, panelBass };
		selector = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effet_selector);
		if (position != POSITION_NONE)
			updateBadge();
	}

	@Click
	void imbActionLeftClicked() {
		finish();
	}

	@Click
	void panelSoftClicked() {
		if (isOn(0))
			return;
		// Soft is tile 0 but sends mode 6; each other tile sends its own index as the mode.
		data.setSoundMode(6);
		btHelper.sendLightData(data);
		position = 0;
		updateBadge();
	}

	@Click
	void panelClassicalClicked() {
		if (isOn(1))
			return;
		data.setSoundMode(1);
		btHelper.sendLightData(data);
		position = 1;
		updateBadge();
	}

	@Click
	void panelJazzClicked() {
		if (isOn(2))
			return;
		data.setSoundMode(2);
		btHelper.sendLightData(data);
		position = 2;
		updateBadge();
	}

	@Click
	void panelPopClicked() {
		if (isOn(3))
			return;
		data.setSoundMode(3);
		btHelper.sendLightData(data);
		position = 3;
		updateBadge();
	}

	@Click
	void panelRockClicked() {
		if (isOn(4))
			return;
		data.setSoundMode(4);
		btHelper.sendLightData(data);
		position = 4;
		updateBadge();
	}

	@Click
	void panelBassClicked() {
		if (isOn(5))
			return;
		data.setSoundMode(5);
		btHelper.sendLightData(data);
		position = 5;
		updateBadge();
	}

	// Tapping the selected effect again turns sound mode off
	private boolean isOn(int position) {
		if (SoundEffectActivity.position == position) {
			SoundEffectActivity.position = POSITION_NONE;
			data.setSoundMode(0);
			btHelper.sendLightData(data);
			updateBadge();
			// Returning true tells the caller the tap was a deselect, so the caller skips sending
			// its own mode.
			return true;
		}
		return false;
	}

	private void updateBadge() {
		// When position is POSITION_NONE, no index matches, so every badge is hidden.
		for (int i = 0; i < 6; i++) {
			BGABadgeImageView v = views[i];
			if (i == position) {
				v.showDrawableBadge(selector);
			} else {
				v.hiddenBadge();
			}
		}
	}
}
