/*
 * Hosts LightControlFragment_ in a bare activity and checks that the timer label's colour follows
 * whether AlarmSettingManager holds an alarm. The label is white with none, and the app's green
 * once one is saved and the host has been stopped and restarted.
 */
package com.evlezo.view;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.utils.AlarmSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The timer icon on the light page turns green once an alarm is set (back from the alarm screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTimerIconTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, which is where AppCompatActivity reads it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void timerTurnsGreenWhenAnAlarmIsSet() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        Host activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LightControlFragment_.builder().build()).commitNow();
        TextView timer = activity.findViewById(R.id.txvTimer);
        assertEquals(ContextCompat.getColor(activity, R.color.white), timer.getCurrentTextColor());

        AlarmSettingManager.Alarm alarm = new AlarmSettingManager.Alarm();
        alarm.hour = 6;
        // Only the hour is set; the rest of the Alarm keeps its defaults, and being saved is
        // enough to count as set.
        new AlarmSettingManager(activity).saveAlarm(alarm);
        // Stopping and restarting the host makes the fragment re-read the alarm state, as it would
        // on returning from the alarm screen.
        host.pause().stop().restart().start().resume();
        assertEquals(ContextCompat.getColor(activity, R.color.appTabGreen), timer.getCurrentTextColor());
    }
}
