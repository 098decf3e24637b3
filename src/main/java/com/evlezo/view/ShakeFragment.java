/*
 * Drives the shake screen. While the fragment is resumed, a ShakeManager listener waits for
 * shakes. Each accepted shake rotates the shake image, vibrates and plays a sound, then 2 s later
 * performs the action chosen by the shakePosition preference. The five actions set a random light
 * colour, toggle the light, play or pause music, skip to the next song, or step the fan through
 * its levels, sending the shared LightData or FanData through the shared BluetoothHelper. The
 * centre text shows the current choice and is refreshed when the settings screen returns.
 */
package com.evlezo.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.model.ShakeManager;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicService;

@EFragment(R.layout.fragment_shake)
public class ShakeFragment extends BaseFragment{

    public static  final  int REQUEST_SETTING = 9;

    private static final String TAG = "ShakeFragment";

    @ViewById 
    Toolbar barTitle;
    
    @ViewById 
    ImageButton imbActionLeft;
    
    @ViewById 
    ImageButton imbActionRight;
    
    @ViewById 
    ImageView imvShake;
    
    @ViewById 
    Button btnSetting;
    
    @ViewById 
    TextView txvCurrent;

    @Pref
    AppPreferences_ pref;

    private ObjectAnimator shakeAnim;
    /**
     * Id returned by SoundPool.load; it is used to play the sound and is unloaded with the pool.
     */
    int mSoundId;
    private ShakeManager mShakeManager = null;
    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    private boolean inShaking = false;
    private MusicService mService;
    private LocalBroadcastManager broadcastManager;

    /**
     * LightData, FanData and BluetoothHelper come from AppApplication. The shake actions change
     * these objects in place and then send them.
     */
    private LightData data;
    private FanData fanData;
    private BluetoothHelper btHelper;

    @AfterViews
    void init() {
        // The cast has no check, so this fragment must be hosted by HomeActivity or init() throws
        // ClassCastException.
        HomeActivity activity = (HomeActivity) getHostActivity();
        if (activity.isMusicConnected) {
            mService = activity.musicService;
        }
        // This runs after view injection, so imvShake is already bound when the animator targets
        // it.
        setUpAnim();
        updateCenterText();
        data = AppApplication.getLightData(getContext());
        fanData = AppApplication.getFanData(getContext());
        btHelper = AppApplication.getBtHelper(getContext());
        
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mShakeManager = new ShakeManager(getContext());
        // Pool with at most one simultaneous stream, on the system audio stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(getContext(), R.raw.shake_sound_male, 1);

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shakes are only handled while the fragment is resumed; onPause clears the listener
        // again.
        mShakeManager.setOnShakeListener(shakeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeManager.setOnShakeListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager and the pool are both created in init(), which runs again for each new view,
        // so they are torn down with the view rather than in onDestroy.
        if (mShakeManager != null)
            mShakeManager.stop();
        if (mSoundPool != null) {
            mSoundPool.unload(mSoundId);
            // init() makes a new pool for the next view.
            mSoundPool.release();
        }
    }

    public void onConnectMusicService(MusicService service) {
        mService = service;
    }

    @OnActivityResult(REQUEST_SETTING)
    void resultSetting(int resultCode, Intent data){
        updateCenterText();
    }
    
    @Click
    void imbActionRightClicked(){
        // Started from the host activity rather than the fragment, so no result comes back here.
        getHostActivity().startActivity(PlayerActivity_.intent(getContext()).get());
    }
    
    @Click
    void imbActionLeftClicked(){
        // With any other host, the click has no effect.
        if (getHostActivity() instanceof  HomeActivity){
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }
    
        @Click
    void btnSettingClicked(){
        // Started from the fragment, so the result is delivered to resultSetting.
        startActivityForResult(ShakeSettingActivity_.intent(getContext()).get(),REQUEST_SETTING);
    }
    
    private void updateCenterText() {
        String currentSetting = null;
        // Values 0 to 4 map to the five shake actions. Any other stored value leaves
        // currentSetting null, and that null is passed as the format argument.
        switch (pref.shakePosition().get()) {
            case 0:
                currentSetting = getString(R.string.bulbColor);
                break;
            case 1:
                currentSetting = getString(R.string.turnLight);
                break;
            case 2:
                currentSetting = getString(R.string.playPause);
                break;
            case 3:
                currentSetting = getString(R.string.nextSong);
                break;
            case 4:
                currentSetting = getString(R.string.fan);
                break;
            default:
        }
        txvCurrent.setText(getString(R.string.currentShakeSetting, currentSetting));
    }

    public void setUpAnim() {
        // Keyframes 0, -10, 10, -10 and 0 degrees over 1500 ms with linear timing give four swings
        // of 375 ms each.
        shakeAnim = ObjectAnimator.ofFloat(imvShake, "rotation", 0, -10, 10, -10,
                0);
        shakeAnim.setDuration(1500);
        shakeAnim.setInterpolator(new LinearInterpolator());
    }
    
    @Override
    public float getFragmentIndex() {
        return 3;
    }

    private ShakeManager.OnShakeListener shakeListener = new ShakeManager.OnShakeListener() {
        // The manager is stopped at once and only started again in the delayed task, just before
        // the action runs.
        public void onShake() {
            if (!inShaking) {
                mShakeManager.stop();
                shakeAnim.start();
                startVibrato();
                // Plays once (loop 0) at full left and right volume and normal rate.
                mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
                // The Handler is bound to the looper of the thread that delivered onShake. The
                // action runs 2000 ms later, after the 1500 ms animation and the 1400 ms vibration
                // pattern.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mVibrator.cancel();
                        mShakeManager.start();
                        inShaking = false;

                        // The preference is read when the delayed task runs, so a setting changed
                        // during the 2 s wait is the one applied.
                        switch (pref.shakePosition().get()) {
                            case 0: // 切换灯泡颜色
                                Random random = new Random();
                                data.setLightMode(0);
                                data.setLightType(1);
                                // nextInt(255) gives 0 to 254, and the byte cast wraps values
                                // above 127, so 200 is stored as -56.
                                data.setDataValue(0, (byte) random.nextInt(255));
                                data.setDataValue(1, (byte) random.nextInt(255));
                                data.setDataValue(2, (byte) random.nextInt(255));
                                btHelper.sendLightData(data);
                                break;
                            case 1: // 开关灯泡
                                // currentOn holds the new state. Turning the light off also resets
                                // the light mode to 0 before the broadcast and the send.
                                boolean currentOn = !data.isOn();
                                data.setOn(currentOn);
                                if (!data.isOn()) {
                                    data.setLightMode(0);
                                }
                                broadcastManager.sendBroadcast(new Intent("com.evlezo.activity.actions.ACTION_LIGHT_ON_OFF")
                                        .putExtra("com.evlezo.activity.actions.EXTRA_LIGHT_ON_OFF", currentOn));
                                btHelper.sendLightData(data);
                                break;
                            case 2: // 播放/暂停
                                // mService is set only when the host's music service was
                                // connected, or later via onConnectMusicService; until then the
                                // shake does nothing to the music.
                                if (mService == null) break;
                                if (mService.isPlaying()) {
                                    mService.pause();
                                } else {
                                    mService.play(mService.getLastMusicInfo());
                                }
                                break;
                            case 3: // 下一首
                                if (mService == null) break;
                                mService.skipToNext();
                                // After skipping, playback is started from getLastMusicInfo if
                                // nothing is playing.
                                if (!mService.isPlaying()) {
                                    mService.play(mService.getLastMusicInfo());
                                }
                                break;
                            case 4: // 风扇
                                                                // Fan cycle by class: off goes to class 4 via
                                                                // toFanLow, 4 goes to 3, 3 goes to 2, and 2 or 1
                                                                // switches off; class 0 jumps to 2. Example:
                                                                // starting from off, four shakes give 4, 3, 2, then
                                                                // off.
                                                                if (!fanData.getOn()) {
                                    LogUtils.i(TAG, "当前关闭风扇, 转到低风速");
                                    toFanLow();
                                } else {
                                    switch (fanData.getFanClass()) {
                                        case 4:
                                            LogUtils.i(TAG, "当前低风速, 转到中风速");
                                            toFanMiddle();
                                            break;
                                        case 3:
                                            LogUtils.i(TAG, "当前中风速, 转到高风速");
                                            toFanHigh();
                                            break;
                                        case 2:
                                            LogUtils.i(TAG, "当前高风速, 转到关闭风扇");
                                            toFanOff();
                                            break;
                                        case 1:
                                            LogUtils.i(TAG, "当前自然风速, 转到关闭风扇");
                                            toFanOff();
                                            break;
                                        case 0:
                                            LogUtils.i(TAG, "当前自选风速, 转到高风速");
                                            toFanHigh();
                                            break;
                                        default:
                                    }
                                }
                                
                                break;
                            default:
                        }
                    }
                }, 2000);
            }
        }
    };

    public void startVibrato() {
        // Pattern: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200 ms, with no repeat (-1).
        // That is 1400 ms in all, and the delayed task cancels any remainder at 2000 ms.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }

    private boolean isSellerFan() {
        String name = pref.lastConnectedDeviceName().get();
        return !ContentUtil.isEmpty(name)
                && BluetoothHelper.DEVICE_FANLIGHTS.contains(name);
    }

    /**
     * Each level setter marks the fan on, sets speed 0 and sends; only the class differs (2, 3 or
     * 4).
     */
    private void toFanHigh() {
        fanData.setFanClass(2);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }

    void toFanMiddle() {
        fanData.setFanClass(3);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }

    void toFanLow() {
        fanData.setFanClass(4);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }

    void toFanOff() {
        // Only the on flag changes and the class is kept. The next shake sees the fan off and goes
        // to toFanLow regardless of the class.
        fanData.setOn(false);
        btHelper.sendFanLevelData(fanData);
    }
}
