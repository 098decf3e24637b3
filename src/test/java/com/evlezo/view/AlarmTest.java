/*
 * Drives the alarm feature from both ends under Robolectric. Alarms are made either through the
 * alarm screen or directly with AlarmSettingManager.saveAlarm, then checked in three places: on
 * the shadowed AlarmManager, by firing the scheduled PendingIntent by hand, and in the manager's
 * stored list. All four tests read the one ShadowAlarmManager taken in setUp, so a trigger time
 * and the intent it will broadcast can be asserted without waiting. The ringing test connects the
 * lamp first, so the alarm's light frame can be compared with what the lamp received.
 */
package com.evlezo.view;

import static evdenix.me.player.TestMusic.LAMP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TimePicker;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.utils.AlarmSettingManager;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.IntentKey;
import evdenix.me.player.MusicService;
import evdenix.me.player.TestMusic;

/**
 * Wake-up alarms: added in AlarmManageActivity_, set on the AlarmManager, rung by AlarmReceiver,
 * switched off, and kept by AlarmSettingManager's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {


    private Application app;
    /**
     * Shadow of the application's AlarmManager; each alarm the app sets or cancels during a test
     * shows up here, which is what getScheduledAlarms counts.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void addAlarmWithTimeAndSoundPickedThroughPickMusic() {
        // setup() runs create, start and resume, so the list and buttons exist before the clicks
        // below.
        AlarmManageActivity_ activity = Robolectric.buildActivity(AlarmManageActivity_.class).setup().get();
        activity.findViewById(R.id.btnAdd).performClick();
        TimePicker time = activity.findViewById(R.id.tpkTime);
        time.setCurrentHour(6);
        time.setCurrentMinute(45);
        // Blue is expected to be saved as colour position 3 (checked on the ring intent), so this
        // button's place among the colour buttons decides that number.
        activity.findViewById(R.id.rbnColorBlue).performClick();

        activity.findViewById(R.id.txvSound).performClick();
        // The sound row starts the picker for a result; the request intent is kept because
        // receiveResult below needs it to route the answer back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickMusicActivity_.class.getName(), pick.getComponent().getClassName());
        PickMusicActivity_ pickActivity = Robolectric.buildActivity(PickMusicActivity_.class, pick).setup().get();
        // Idling the main looper runs the work the picker posted while starting, before its views
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // the local songs list opens, and back leads to silent / default again
        pickActivity.findViewById(R.id.txvChoose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pickActivity.findViewById(R.id.rcvContent));
        // Back from the song list returns to the silent/default choices instead of closing the
        // picker, hence isFinishing stays false.
        pickActivity.findViewById(R.id.imbActionLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pickActivity.isFinishing());
        pickActivity.findViewById(R.id.txvSilent).performClick();
        assertTrue(pickActivity.isFinishing());
        // Hands the picker's result intent back to the alarm screen as if the picker had returned,
        // so the chosen "silent" name reaches the alarm before it is saved.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(pickActivity).getResultIntent());
        activity.findViewById(R.id.btnSave).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The trigger is turned back into local time fields; together with the future check it
        // means the next 6:45 is chosen, which is tomorrow when 6:45 today has passed.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // getSavedIntent reads the broadcast intent held inside the PendingIntent, i.e. what
        // AlarmReceiver will get when the alarm fires.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(IntentKey.ACTION_ALARM_CONTENT, ring.getAction());
        assertEquals(app.getString(R.string.AlarmMusicSilent), ring.getStringExtra(IntentKey.EXTRA_ALARM_SOUND_NAME));
        assertEquals(3, ring.getIntExtra(IntentKey.EXTRA_ALARM_COLOR_POSITION, 0));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rcvContent)).getAdapter().getItemCount());
    }

    @Test
    public void alarmRingsWithTheSongTheRedLampAndTheDialog() throws Exception {
        TestMusic.connectLamp();
        assertTrue(AppApplication.getBtHelper(app).isConnected(LAMP));
        // setup() leaves this screen resumed, so an activity of the app is in front when the alarm
        // fires.
        Robolectric.buildActivity(AlarmManageActivity_.class).setup(); // the app is in front
        // Every-day alarm at 6:00 with sound id 7, name "Song" and colour position 1.
        save(6, 0, AlarmSettingManager.MODE_EVERYDAY, 7, "Song", 1);

        // send() fires the PendingIntent just as the AlarmManager would; idling then delivers the
        // broadcast and runs what the receiver posts.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals(IntentKey.ACTION_ALARM_PLAY_MUSIC, play.getAction());
        // The sound id saved with the alarm travels through the ring intent into the MusicService
        // start.
        assertEquals(7, play.getLongExtra(IntentKey.EXTRA_ALARM_SOUND_ID, 0));
        LightData light = AppApplication.getLightData(app);
        assertTrue(light.isOn());
        // Colour position 1 (the red of the test name) shows up as 255 in the first data byte; the
        // cast keeps the comparison in signed bytes.
        assertEquals((byte) 255, light.getDataValue(0));
        // The lamp must have received exactly the frame that LightData now holds.
        assertArrayEquals(light.getPackageData(), NearbyDevices.lastReceived(LAMP));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(IntentKey.ALARM_NOTIFICATION_ID));
        // an every-day alarm is set again for tomorrow
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialog.class.getName(), dialog.getComponent().getClassName());
        AlarmDialog alarmDialog = Robolectric.buildActivity(AlarmDialog.class, dialog).setup().get();
        // Closing the dialog removes the notification and sends the stop action to the music
        // service.
        alarmDialog.findViewById(R.id.btnClose).performClick();
        assertNull(shadowOf(nm).getNotification(IntentKey.ALARM_NOTIFICATION_ID));
        assertEquals(IntentKey.ACTION_ALARM_STOP_MUSIC, shadowOf(app).getNextStartedService().getAction());
        assertTrue(alarmDialog.isFinishing());
    }

    @Test
    public void switchingAnAlarmOffCancelsIt() {
        // A once alarm at 7:30 with the default sound and colour position 5, scheduled before the
        // screen opens.
        save(7, 30, AlarmSettingManager.MODE_ONCE, 0, app.getString(R.string.AlarmMusicDefault), 5);
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmManageActivity_ activity = Robolectric.buildActivity(AlarmManageActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvContent);
        // Without a measure and layout the RecyclerView creates no child views and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.swtEnabled).performClick();

        assertEquals(0, alarms.getScheduledAlarms().size());
        // The only alarm is now disabled, so the manager reports nothing pending.
        assertFalse(new AlarmSettingManager(app).haveNextAlarm());
    }

    @Test
    public void onceAlarmsEndAfterRingingEveryDayAlarmsComeBackAndResetCancelsAll() {
        save(5, 0, AlarmSettingManager.MODE_ONCE, 0, null, 0);
        // the once alarm's time has come
        String stored = app.getSharedPreferences("AlarmSetting", Context.MODE_PRIVATE).getString("alarms", "");
        app.getSharedPreferences("AlarmSetting", Context.MODE_PRIVATE).edit()
                .putString("alarms", stored.replaceAll("\"triggerMillis\":\\d+", "\"triggerMillis\":1000")).commit();
        AlarmSettingManager manager = new AlarmSettingManager(app);
        assertFalse(manager.haveNextAlarm());

        // Saved through a new manager, so the one above only sees it after updateValue reloads the
        // preference.
        save(22, 0, AlarmSettingManager.MODE_EVERYDAY, 0, null, 0);
        manager.updateValue();
        assertTrue(manager.haveNextAlarm());
        // Past once alarms are switched off here and the still-enabled every-day one is scheduled;
        // list order is save order, so index 0 is the once alarm.
        manager.updateAlarmIfNecessary();
        List<AlarmSettingManager.Alarm> list = manager.getAlarms();
        assertFalse(list.get(0).enabled);
        assertTrue(list.get(1).enabled);
        assertEquals(1, alarms.getScheduledAlarms().size());
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // A 22:00 alarm is at most a day away: at 22:30, for instance, the next trigger is 23.5
        // hours ahead.
        assertTrue(next > 0 && next <= 24 * 3600 * 1000L);

        // cancelAlarm clears both the scheduled alarms and the stored list, which updateValue then
        // reloads as empty.
        manager.cancelAlarm(); // factory reset
        assertEquals(0, alarms.getScheduledAlarms().size());
        manager.updateValue();
        assertFalse(manager.haveNextAlarm());
        assertEquals(0, manager.getAlarms().size());
    }

    /**
     * Builds an Alarm with only the given fields set and saves it; saveAlarm also schedules it, as
     * the counts right after a save show.
     */
    private void save(int hour, int minute, int mode, long soundId, String soundName, int color) {
        AlarmSettingManager.Alarm alarm = new AlarmSettingManager.Alarm();
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.mode = mode;
        alarm.soundId = soundId;
        alarm.soundName = soundName;
        alarm.colorPosition = color;
        new AlarmSettingManager(app).saveAlarm(alarm);
    }
}
