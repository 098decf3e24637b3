/*
 * Player screen that binds to MusicService and mirrors its state: track info, play/pause icon,
 * play order, elapsed position and system music volume. Binding starts in init(); once
 * onServiceConnected stores the service, the broadcast handler, buttons and seek listener act on
 * it, and until then they return early. A main-thread task refreshes the elapsed time once per
 * second while the state is playing, and two animators spin the disk and swing the needle. The
 * music-light toggle writes a light mode into the shared LightData and passes it to the Bluetooth
 * helper.
 */
package com.evlezo.view;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicService;

@EActivity(R.layout.activity_player)
public class PlayerActivity extends BaseActivity {

    //==============================================================================================
    // Virtual Method
    //==============================================================================================

    @Override
    protected void initActionBar() {
        // The toolbar is made the support action bar before the base setup runs, so that setup
        // works on it.
        setSupportActionBar(barTitle);
        super.initActionBar();
    }

    //==============================================================================================
    // Interface Method
    //==============================================================================================

    @AfterViews
    void init() {

        data = AppApplication.getLightData(this);
        btHelper = AppApplication.getBtHelper(getContext());

        // Starting the service before binding keeps it running after this screen unbinds in
        // onDestroy, because a started service is not stopped by the last unbind.
        Intent intent = new Intent(getContext(), MusicService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Selecting the title lets it scroll when its layout uses marquee ellipsizing.
        txvTitle.setSelected(true);

        initVolumeSeekBar();
        setUpAnimation();

        // light mode 12 is the music-driven mode
        isChecked = data.getLightMode() == 12;
        // The checkbox starts from the saved mode, so it matches the light state on entry.
        btnMusicLight.setChecked(isChecked);

        skbElapse.setOnSeekBarChangeListener(positionChangeListener);
    }

    private void initVolumeSeekBar() {
        // The bar spans 0 to the stream's maximum index, so each progress step is one volume step.
        skbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        skbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        skbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume; the setProgress call in receiveVolumeChange
                // also lands here with fromUser false and must not set it again. Flag 0 asks for
                // no system volume UI.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes first; the started service keeps running. Removing every pending
        // callback afterwards stops elapseTask from rescheduling itself against a finished
        // activity.
        unbindService(connection);
        super.onDestroy();
        getMainHandler().removeCallbacksAndMessages(null);
    }

    @Receiver(actions = {"com.evlezo.activity.actions.ACTION_NEW_STATE", "com.evlezo.activity.actions.ACTION_NEW_SONG"})
    void receive(Intent intent) {
        // Before the bind completes there is nothing to show; onServiceConnected shows it all.
        if (mService == null) return;
        if (intent.getAction().equals("com.evlezo.activity.actions.ACTION_NEW_STATE")) {
            // A missing extra reads as 0 and goes through the same repeat check in
            // updatePlayState.
            int newState = intent.getIntExtra("com.evlezo.activity.extras.EXTRA_NEW_STATE", 0);
            updatePlayState(newState, false);
        } else if (intent.getAction().equals("com.evlezo.activity.actions.ACTION_NEW_SONG")) {
            // The song broadcast's extras are not used; the current track is read back from the
            // service.
            updateMusicInfo(mService.getLastMusicInfo());
        }
    }

    @Receiver(actions = "android.media.VOLUME_CHANGED_ACTION")
    void receiveVolumeChange(Intent intent) {
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            skbVolume.setProgress(volume);
        }
    }

    @Click
    void imbActionRightClicked() {
        SoundEffectActivity_
                .intent(getContext()).
                start();
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void btnPlayClicked() {
        // Playing pauses; any other state asks the service to play its last track, so a stopped
        // player also goes through play().
        if (mService == null) return;
        if (mService.isPlaying()) {
            mService.pause();
        } else {
            mService.play(mService.getLastMusicInfo());
        }
    }

    @Click
    void btnOrderClicked() {
        if (mService == null) return;
        // cycles through the three play orders
        mService.setOrder((mService.getOrder() + 1) % 3);
        // The icon is refreshed from the order the service reports back, not from the value just
        // computed.
        updateOrderState();
    }

    @Click
    void btnPrevClicked() {
        if (mService == null) return;
        // The bar is reset at once so it doesn't show the old position until the next elapse tick.
        skbElapse.setProgress(0);
        mService.skipToPrevious();
    }

    @Click
    void btnNextClicked() {
        if (mService == null) return;
        skbElapse.setProgress(0);
        mService.skipToNext();
    }

    @Click
    void btnListClicked() {
        HomeActivity_.intent(getContext())
                .toLocalMusic(true)
                .start();
    }

    @Click(R.id.btnMusicLight)
    void btnMusicLightClicked() {
        // A CheckBox toggles itself on click, so its state is set again from isChecked to keep the
        // two in step. Mode 12 is written when checked and 0 otherwise; either way the whole
        // LightData is sent.
        isChecked = !isChecked;
        btnMusicLight.setChecked(isChecked);

        if (isChecked) {
            data.setLightMode(12);
            btHelper.sendLightData(data);
        } else {
            data.setLightMode(0);
            btHelper.sendLightData(data);
        }
    }

    //==============================================================================================
    // Internal Method
    //==============================================================================================

    private void setUpAnimation() {

        // One turn from 0 to 359 degrees every 15000 ms, repeated forever at constant speed: about
        // 24 degrees per second.
        diskAnim = ObjectAnimator.ofFloat(imvDisk, "rotation", 0f, 359f);
        diskAnim.setDuration(15000);
        diskAnim.setRepeatCount(ObjectAnimator.INFINITE);
        diskAnim.setRepeatMode(ObjectAnimator.RESTART);
        diskAnim.setInterpolator(new LinearInterpolator());


        // The needle moves from NEEDLE_START_DEGREE through 0 to NEEDLE_END_DEGREE (-15 to 8) in
        // 500 ms; reverse() plays the same path back.
        needleAnim = ObjectAnimator.ofFloat(imvNeedle, "rotation", NEEDLE_START_DEGREE, 0, NEEDLE_END_DEGREE);
        needleAnim.setDuration(500);
        needleAnim.setInterpolator(new LinearInterpolator());
    }

    private void updateMusicInfo(MusicInfo info) {
        // A track without an icon path shows the default disk; otherwise Picasso loads the icon
        // asynchronously, with the disk as placeholder and bg_player if loading fails. The elapsed
        // time restarts at zero for every track shown.
        if (info != null) {
            txvName.setText(info.getTitle());
            txvArtist.setText(info.getArtist());
            txvFullTime.setText(ContentUtil.minSec(info.getDuration()));
            txvElapseTime.setText(ContentUtil.minSec(0L));
            if (ContentUtil.isEmpty(info.getIconPath())) {
                imvDisk.setImageResource(R.drawable.bg_player_disk);
            } else {
                Picasso
                        .with(getContext())
                        .load(info.getIconPath())
                        .placeholder(R.drawable.bg_player_disk)
                        .error(R.drawable.bg_player)
                        .into(imvDisk);
            }
        } else {
            // Null info clears both texts and shows zero for both times.
            txvName.setText(null);
            txvArtist.setText(null);
            txvFullTime.setText(ContentUtil.minSec(0L));
            txvElapseTime.setText(ContentUtil.minSec(0L));
            imvDisk.setImageResource(R.drawable.bg_player_disk);
        }
    }

    private void updatePlayState(int newState, boolean isFirst) {

        // Repeated reports of the same state are ignored so animations don't restart. The state is
        // stored before the switch, so states outside the handled cases are recorded but change
        // nothing visible.
        if (currentState == newState) {
            return;
        }

        currentState = newState;

        switch (newState) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_PAUSED: {
                btnPlay.setImageResource(R.drawable.ic_player_play);

                // removeCallbacks with a null token removes every pending post of elapseTask.
                getMainHandler().removeCallbacks(elapseTask, null);

                // isFirst is true only for the sync right after binding: the needle then jumps to
                // its angle without animating, and the disk animator is left alone.
                if (!isFirst) {
                    if (diskAnim.isRunning()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // ObjectAnimator.pause() needs KitKat, so older devices save the play
                            // time and cancel instead; the playing case restores it. Example:
                            // cancelled at 7500 ms of the 15000 ms turn, the disk resumes at about
                            // 180 degrees.
                            diskAnim.pause();
                        } else {
                            currentPlayTime = diskAnim.getCurrentPlayTime();
                            diskAnim.cancel();
                        }
                    }
                    needleAnim.reverse();
                } else {
                    imvNeedle.setRotation(NEEDLE_START_DEGREE);
                }
                break;
            }
            // Only STATE_PLAYING shows the pause icon, spins the disk and runs the elapse timer.
            case PlaybackStateCompat.STATE_PLAYING: {
                btnPlay.setImageResource(R.drawable.ic_player_pause);

                // Removing before posting keeps a single elapse loop running.
                getMainHandler().removeCallbacks(elapseTask, null);
                postInMain(elapseTask);

                // On KitKat and later a paused animator still counts as started, so it resumes.
                // Before KitKat a cancelled animator is not started, so the else branch starts it
                // and seeks to the saved time.
                if (diskAnim.isStarted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        diskAnim.resume();
                    } else {
                        diskAnim.start();
                        diskAnim.setCurrentPlayTime(currentPlayTime);
                    }
                } else {
                    diskAnim.start();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        diskAnim.setCurrentPlayTime(currentPlayTime);
                    }
                }

                if (!isFirst) {
                    // On later changes the needle swings in; on the first sync it is placed at its
                    // playing angle directly.
                    needleAnim.start();
                } else {
                    imvNeedle.setRotation(NEEDLE_END_DEGREE);
                }

                break;
            }
        }
    }

    private void updateOrderState() {
        // An order value not listed here leaves the icon unchanged.
        switch (mService.getOrder()) {
            case MusicService.ORDER_CYCLE: {
                btnOrder.setImageResource(R.drawable.ic_player_order_cycle);
                break;
            }
            case MusicService.ORDER_SHUFFLE: {
                btnOrder.setImageResource(R.drawable.ic_player_order_shuffle);
                break;
            }
            case MusicService.ORDER_SINGLE: {
                btnOrder.setImageResource(R.drawable.ic_player_order_single);
                break;
            }
        }
    }

    //==============================================================================================
    // Anonymous Classes Definition
    //==============================================================================================

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Setting mService is what the null checks elsewhere wait for. The screen is then
            // filled in order: play order, track info, then play state with isFirst true.
            binder = (MusicService.MusicServiceBinder) service;
            mService = binder.getService();
            updateOrderState();
            updateMusicInfo(mService.getLastMusicInfo());
            updatePlayState(mService.getState(), true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private SeekBar.OnSeekBarChangeListener positionChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, and only when the track has a nonzero duration. Progress is
            // treated as a percentage: duration 200000 at progress 30 gives 200000 * 30 / 100f =
            // 60000.
            if (fromUser && mService != null) {
                if ((mService.getLastMusicInfo() == null || mService.getLastMusicInfo().getDuration() == 0)) {
                    return;
                }

                int newPosition = (int) (mService.getLastMusicInfo().getDuration() * progress / 100f);
                skbElapse.setProgress(progress);
                txvElapseTime.setText(ContentUtil.minSec(newPosition));
                mService.seekTo(newPosition);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The elapse loop stops while dragging so its ticks don't move the thumb under the
            // finger.
            getMainHandler().removeCallbacks(elapseTask, null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The timer is restarted only if playback is in STATE_PLAYING. Other states leave it
            // stopped.
            if (mService == null || mService.getState() != PlaybackStateCompat.STATE_PLAYING) {
                return;
            }

            getMainHandler().removeCallbacks(elapseTask, null);
            postInMain(elapseTask);
        }
    };

    private Runnable elapseTask = new Runnable() {
        @Override
        public void run() {

            // Progress is position as an integer percentage of duration: 0 with no track or a zero
            // duration, capped at 100 when position passes the end. Example: 45000 of 180000 gives
            // 25. The task posts itself again every 1000 ms until it is removed.
            boolean noDuration = mService.getLastMusicInfo() == null || mService.getLastMusicInfo().getDuration() == 0;
            int position = mService.getPosition();
            int progress = noDuration ? 0 :
                    position * 100 / mService.getLastMusicInfo().getDuration();
            if (progress > 100) {
                progress = 100;
            }

            skbElapse.setProgress(progress);
            txvElapseTime.setText(ContentUtil.minSec(position));

            postInMainDelayed(this, 1000);
        }
    };

    //==============================================================================================
    // Class Variable
    //==============================================================================================

    private static final String TAG = "PlayerActivity";

    //==============================================================================================
    // Instance Variable
    //==============================================================================================

    @SystemService AudioManager audioManager;

    @ViewById Toolbar barTitle;

    @ViewById ImageButton imbActionLeft;
    @ViewById ImageButton imbActionRight;

    @ViewById TextView txvName;
    @ViewById TextView txvArtist;

    @ViewById ImageView imvDisk;
    @ViewById ImageView imvNeedle;

    @ViewById CheckBox btnMusicLight;

    @ViewById TextView txvTitle;
    @ViewById SeekBar skbVolume;

    @ViewById TextView txvElapseTime;
    @ViewById SeekBar skbElapse;
    @ViewById TextView txvFullTime;

    @ViewById ImageButton btnOrder;
    @ViewById ImageButton btnPrev;
    @ViewById ImageButton btnPlay;
    @ViewById ImageButton btnNext;
    @ViewById ImageButton btnList;

    private ObjectAnimator diskAnim;
    private ObjectAnimator needleAnim;

    private MusicService.MusicServiceBinder binder;
    /**
     * Null until onServiceConnected; the handlers check it before use.
     */
    private MusicService mService;

    /**
     * Mirrors btnMusicLight's checked state; the click handler flips it and pushes it to the view.
     */
    private boolean isChecked = false;

    /**
     * Last state applied by updatePlayState, used to skip repeats.
     */
    public int currentState;
    /**
     * Disk animator play time saved on pause before KitKat and restored on play.
     */
    public long currentPlayTime;

    private BluetoothHelper btHelper;
    private LightData data;

    /**
     * Needle rotations in degrees: the angle for paused or stopped states and the angle for
     * playing.
     */
    public static final int NEEDLE_START_DEGREE = -15;
    public static final int NEEDLE_END_DEGREE = 8;
}
