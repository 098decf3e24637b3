package com.evlezo.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evlezo.activity.R;
import com.evlezo.utils.NotificationHelper;

import evdenix.me.base.component.IntentKey;
import evdenix.me.player.MusicService;

/**
 * Shown by AlarmReceiver while an alarm rings. Turning it off drops the ringing notification and,
 * when the alarm plays a song (extra showExtra), stops the music.
 */
public class AlarmDialog extends AppCompatActivity {

	public static final String EXTRA_SHOW = "showExtra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_dialog);
		setFinishOnTouchOutside(false);
		final boolean musicPlaying = getIntent().getBooleanExtra(EXTRA_SHOW, false);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationHelper.getInstance(AlarmDialog.this).getManager().cancel(IntentKey.ALARM_NOTIFICATION_ID);
				if (musicPlaying) {
					startService(new Intent(AlarmDialog.this, MusicService.class)
							.setAction(IntentKey.ACTION_ALARM_STOP_MUSIC));
				}
				finish();
			}
		});
	}
}
