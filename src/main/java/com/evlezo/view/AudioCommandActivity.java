/*
 * Push-to-talk voice control screen: holding the microphone image for 250 ms plays a prompt sound
 * and starts an iFlytek SpeechUnderstander session, and releasing it stops the session. The
 * listener drives the waveform from the input volume and passes each JSON result to handlerResult.
 * handlerResult maps a recognised service and slot, or failing that phrases in the raw text, onto
 * the LightData and FanData objects sent through BluetoothHelper, or onto the bound MusicService
 * and the music stream volume. Recording always goes through
 * AudioCommandActivityPermissionsDispatcher, so startRecord runs only once RECORD_AUDIO is held.
 * The first call, made in init, passes true so that it only secures the permission.
 */
package com.evlezo.view;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.evlezo.activity.R;
import com.evlezo.audio.recognize.Offset;
import com.evlezo.audio.recognize.RecognizeData;
import com.evlezo.audio.recognize.Slot;
import com.evlezo.audio.visualizer.WaveformView;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.NetworkUtil;
import evdenix.me.base.widget.PermissionSettingDialog;
import evdenix.me.player.MusicService;

@EActivity(R.layout.activity_audio_command)
@RuntimePermissions
public class AudioCommandActivity extends BaseActivity {

    public static final int REQUEST_PERMISSION_SETTING = 98;
    private static final String TAG = "AudioCommandActivity";
    @SystemService
    AudioManager audioManager;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageView imvQuestion;
    @ViewById
    ImageView imvSiri;
    @ViewById
    WaveformView wfvWave;
    /**
     * Highest music stream volume, read once in init and used to clamp spoken volume changes in
     * handlerResult.
     */
    private int maxVolumn;
    /**
     * Created with one stream, so at most one prompt sound plays at a time; siriSoundId is the
     * load handle used by startRecord and onDestroy.
     */
    private SoundPool soundPool;
    private int siriSoundId;

     private String fileName; // 音频存放路径

    @Pref
    AppPreferences_ pref;

    /**
     * Stays null until the bind made in init connects; the music branches of handlerResult call
     * it.
     */
    private MusicService mService;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((MusicService.MusicServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Runs once the views are injected, so imvSiri and wfvWave can be used here.
     */
    @AfterViews
    public void init() {
        Intent intent = new Intent(getContext(), MusicService.class);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        startService(intent);
        bindService(intent, conn, BIND_AUTO_CREATE);
        // Passing true makes the granted path of startRecord do nothing, so this only asks for the
        // microphone permission up front and does not record.
        AudioCommandActivityPermissionsDispatcher.startRecordWithPermissionCheck(this, true);
        // These three objects are read and changed in place by handlerResult and the fan helpers
        // before each send.
        btHelper = AppApplication.getBtHelper(this);
        lightData = AppApplication.getLightData(this);
        fanData = AppApplication.getFanData(this);
        fileName = getCacheDir() + "temp.wav";
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        siriSoundId = soundPool.load(getContext(), R.raw.voice_siri, 1);
        // A press starts recording only if held for 250 ms; a release or cancel before then
        // removes the pending start, so a quick tap never records.
        imvSiri.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.postDelayed(startRecordAction, 250);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.removeCallbacks(startRecordAction);
                    // This runs on every release or cancelled gesture, even when the delayed start
                    // was cancelled, so stopUnderstanding may be called while nothing is listening.
                    stopRecord();
                }
                // Returning true consumes ACTION_DOWN, which keeps the later UP and CANCEL events
                // coming to this listener.
                return true;
            }
        });
        // Must run before any touch can reach startRecordInterval, which skips starting while
        // speechUnderstander is still null.
        initSpeech();
        maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Only onVolumeChanged and onResult act; the other callbacks, errors included, are ignored.
     */
    private SpeechUnderstanderListener speechUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Scales the volume so that 30 gives 1.0, then floors it at 0.1 so the wave stays
            // visible: 15 gives 0.5, and 0 or 2 give 0.1.
            double level = volume / 30.0f;
            level = level < 0.1 ? 0.1 : level;
            wfvWave.updateAmplitude((float) level);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(UnderstanderResult understanderResult) {
            LogUtils.i(TAG, "识别结果", understanderResult.getResultString());
            // Parsing, dispatch and the user feedback toast all happen in handlerResult.
            handlerResult(understanderResult);
        }

        @Override
        public void onError(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private SpeechUnderstander speechUnderstander;

    /**
     * Configures the understander once per activity; it is destroyed in onDestroy.
     */
    private void initSpeech() {
        //1.创建SpeechUnderstander对象，初始化语言理解
        speechUnderstander = SpeechUnderstander.createUnderstander(getContext(), null);
        //设置领域
        speechUnderstander.setParameter("domain", "iat");
        speechUnderstander.setParameter("nlp_version", "2.0");
        //设置返回结果格式
        speechUnderstander.setParameter("result_type", "json");
    }

    @Override
    protected void onDestroy() {
        // Listening stops and the understander is destroyed before the service is unbound and the
        // prompt sound is released.
        stopRecord();
        speechUnderstander.destroy();
        unbindService(conn);
        soundPool.unload(siriSoundId);
        soundPool.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ends any running session when the screen leaves the foreground, so the microphone is not
        // kept open.
        stopRecord();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AudioCommandActivity_ forwards the answer to the dispatcher, which resumes or rejects the
        // pending startRecord call once.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called when the settings screen opened from noMicPermission returns with
     * REQUEST_PERMISSION_SETTING.
     */
    @OnActivityResult(AudioCommandActivity.REQUEST_PERMISSION_SETTING)
    void resultPerMissionSetting() {
        PermissionUtils.hasSelfPermissions(getContext(), Manifest.permission.RECORD_AUDIO);
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imvQuestionClicked() {
        // Tips popup sized to its content.
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_translucent_rc));
        View contentView = View.inflate(getContext(), R.layout.layout_audio_command_tips, null);
        popupWindow.setContentView(contentView);
        // Outside-touchable plus focusable lets a tap outside the window close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A y offset of minus 240 dp lifts the popup from below the anchor to above it; at a
        // density of 3 that is minus 720 px.
        popupWindow.showAsDropDown(imvQuestion, 0, -SizeUtils.dp2px(240));
    }

    /**
     * Reached only through the dispatcher once RECORD_AUDIO is held; with false it plays the
     * prompt and starts listening, with true it does nothing.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void startRecord(boolean onlyAskForPermission) {
        if (!onlyAskForPermission) {
            soundPool.play(siriSoundId, 1f, 1f, 1, 0, 1f);
            startRecordInterval();
        }
    }

    /**
     * Called by the dispatcher when the request was refused and no rationale should be shown; the
     * dialog cannot be cancelled and uses REQUEST_PERMISSION_SETTING for its result.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void noMicPermission() {
        PermissionSettingDialog.build(this, REQUEST_PERMISSION_SETTING).theme(Theme.LIGHT)
                .content(R.string.micPermissionNever)
                .canCancel(false)
                .neverText(null)
                .show();
    }

    /**
     * Called when the request was refused but may be asked again; the dialog has to be answered
     * because it cannot be cancelled.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void denyMicPermission() {
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.tips)
                .content(R.string.micPermissionRequest)
                .cancelable(false)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Re-asks with true, so granting here only unlocks the microphone; the
                        // user must press again to record.
                        AudioCommandActivityPermissionsDispatcher.startRecordWithPermissionCheck(AudioCommandActivity.this, true);
                    }
                })
                .negativeText(R.string.deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Refusing again leaves the screen, since no command can be spoken without
                        // the microphone.
                        finish();
                    }
                })
                .show();
    }

    private BluetoothHelper btHelper;
    private LightData lightData;
    private FanData fanData;


    /**
     * Results come back through speechUnderstanderListener; the null check covers any call made
     * before initSpeech has run.
     */
    private void startRecordInterval() {
        if (null != speechUnderstander) {
            speechUnderstander.startUnderstanding(speechUnderstanderListener);
        }
    }

    /**
     * Called from release, onPause and onDestroy, so it may run with no session active.
     */
    private void stopRecordInterval() {
        if (null != speechUnderstander) {
            speechUnderstander.stopUnderstanding();
        }
        // The amplitude reset is posted to the view's message queue, so the wave drops to zero
        // after any update already queued.
        wfvWave.post(new Runnable() {
            @Override
            public void run() {
                wfvWave.updateAmplitude(0);
            }
        });
    }


    /**
     * One shared instance so that removeCallbacks in onTouch can match exactly the Runnable that
     * postDelayed queued.
     */
    private final Runnable startRecordAction = new Runnable() {
        @Override
        public void run() {
            startRecord(false);
        }
    };

    private void stopRecord() {
        stopRecordInterval();
    }

    /**
     * Parses one result and applies at most one action. A semantic block is dispatched by service
     * and slot attribute; without one the raw text is matched against fixed phrases. Every
     * unmatched case clears effectOperation, which picks the toast at the end.
     */
    private void handlerResult(UnderstanderResult ur) {
        try {
            // Jackson mapper from NetworkUtil; it is reused below to turn slot values into Offset
            // objects.
            ObjectMapper objectMapper = NetworkUtil.newObjectMapper();
            RecognizeData bean = objectMapper.readValue(ur.getResultString(), RecognizeData.class);
            // Starts true and is cleared by each unmatched branch, so any branch that reaches an
            // action leaves it true.
            boolean effectOperation = true;
            if (null != bean.getSemantic()) {
                Slot slot = bean.getSemantic().getSlots();
                // An unknown service name falls to the default case and counts as not recognised.
                switch (bean.getService()) {
                    case "light_smartHome":
                        // On and off use the 开 and 关 values; any other value is not recognised.
                        if (slot.getAttr().equals("开关")) {
                            if (slot.getAttrValue().asText().equals("开")) {
                                lightData.setOn(true);
                                btHelper.sendLightData(lightData);
                            } else if (slot.getAttrValue().asText().equals("关")) {
                                lightData.setOn(false);
                                btHelper.sendLightData(lightData);
                            } else {
                                effectOperation = false;
                            }
                        } else if (slot.getAttr().equals("亮度")) {
                            // Only a direct of "-" dims; any other direct, null included,
                            // brightens one step through modifyBrightness.
                            Offset offset = objectMapper.treeToValue(slot.getAttrValue(), Offset.class);
                            if ("-".equals(offset.getDirect())) {
                                lightData.modifyBrightness(false);
                                btHelper.sendLightData(lightData);
                            } else {
                                lightData.modifyBrightness(true);
                                btHelper.sendLightData(lightData);
                            }
                        } else if (slot.getAttr().equals("夜灯")) {
                            // The named scenes each set a fixed mode number on lightData and send
                            // it, without changing its on flag or type.
                            lightData.setLightMode(8);
                            btHelper.sendLightData(lightData);
                        } else if (slot.getAttr().equals("阅读")) {
                            lightData.setLightMode(10);
                            btHelper.sendLightData(lightData);
                        } else if (slot.getAttr().equals("派对")) {
                            lightData.setLightMode(12);
                            btHelper.sendLightData(lightData);
                        } else if (slot.getAttr().equals("浪漫")) {
                            lightData.setLightMode(13);
                            btHelper.sendLightData(lightData);
                        } else if (slot.getAttr().equals("彩虹")) {
                            lightData.setLightMode(3);
                            btHelper.sendLightData(lightData);
                        } else if (slot.getAttr().equals("颜色")) {
                            // The colour names 红, 绿 and 蓝 switch the light on with type 1 and mode
                            // 0, then write 0xff to data index 0, 1 or 2 respectively and 0 to the
                            // other two.
                            if (slot.getAttrValue().asText().equals("红")) {
                                lightData.setOn(true);
                                lightData.setLightType(1);
                                lightData.setLightMode(0);
                                lightData.setDataValue(0, (byte) 0xff);
                                lightData.setDataValue(1, (byte) (0));
                                lightData.setDataValue(2, (byte) (0));
                                lightData.setLightMode(0);
                                btHelper.sendLightData(lightData);
                            } else if (slot.getAttrValue().asText().equals("绿")) {
                                lightData.setOn(true);
                                lightData.setLightType(1);
                                lightData.setLightMode(0);
                                lightData.setDataValue(0, (byte) (0));
                                lightData.setDataValue(1, (byte) (0xff));
                                lightData.setDataValue(2, (byte) (0));
                                lightData.setLightMode(0);
                                btHelper.sendLightData(lightData);
                            } else if (slot.getAttrValue().asText().equals("蓝")) {
                                lightData.setOn(true);
                                lightData.setLightType(1);
                                lightData.setLightMode(0);
                                lightData.setDataValue(0, (byte) (0));
                                lightData.setDataValue(1, (byte) (0));
                                lightData.setDataValue(2, (byte) (0xff));
                                lightData.setLightMode(0);
                                btHelper.sendLightData(lightData);
                            } else if (slot.getAttrValue().asText().equals("黄")) {
                                lightData.setOn(true);
                                // 黄 and 白 use type 0 with a yellow percentage instead, 1.0 and 0.0
                                // respectively, leaving the three data values as they were.
                                lightData.setLightType(0);
                                lightData.setLightMode(0);
                                lightData.setYellowPercent(1.0);
                                btHelper.sendLightData(lightData);
                            } else if (slot.getAttrValue().asText().equals("白")) {
                                lightData.setOn(true);
                                lightData.setLightType(0);
                                lightData.setLightMode(0);
                                lightData.setYellowPercent(0.0);
                                btHelper.sendLightData(lightData);
                            } else {
                                effectOperation = false;
                            }
                        } else {
                            effectOperation = false;
                        }
                        break;
                    case "fan_smartHome":
                        if (slot.getAttr().equals("开关")) {
                            if (slot.getAttrValue().asText().equals("开")) {
                                fanData.setOn(true);
                                // Switching on keeps the fan's current class and sends through the
                                // fan level command.
                                btHelper.sendFanLevelData(fanData);
                            } else if (slot.getAttrValue().asText().equals("关")) {
                                sendOffFanCMD();
                            } else {
                                effectOperation = false;
                            }
                        } else if (slot.getAttr().equals("风速")) {
                            // Speeds map to fan classes through the helpers below: 高速 to 2, 中速 to
                            // 3 and 低速 to 4.
                            if (slot.getAttrValue().asText().equals("高速")) {
                                sendHighFanCMD();
                            } else if (slot.getAttrValue().asText().equals("中速")) {
                                sendMidFanCMD();
                            } else if (slot.getAttrValue().asText().equals("低速")) {
                                sendLowFanCMD();
                            } else {
                                effectOperation = false;
                            }
                        } else if (slot.getAttr().equals("自然")) {
                            if (slot.getAttrValue().asText().equals("开")) {
                                // Class 1 is sent as a whole package through sendData rather than
                                // through sendFanLevelData; the on flag and speed are left
                                // untouched.
                                fanData.setFanClass(1);
                                btHelper.sendData(fanData.getPackageData());
                            } else {
                                effectOperation = false;
                            }
                        } else {
                            effectOperation = false;
                        }
                        break;
                    case "musicPlayer_smartHome":
                        if (slot.getAttr().equals("开关")) {
                            // Play, stop and pause act only when the playing state differs, but an
                            // action already in effect still leaves effectOperation true and shows
                            // the OK toast.
                            if (slot.getAttrValue().asText().equals("播放")) {
                                //开启播放操作
                                if (!mService.isPlaying()) {
                                    mService.play(mService.getLastMusicInfo());
                                }
                            } else if (slot.getAttrValue().asText().equals("停止")) {
                                //关闭播放操作
                                if (mService.isPlaying()) {
                                    mService.stop();
                                }
                            } else if (slot.getAttrValue().asText().equals("暂停")) {
                                //暂停播放操作
                                if (mService.isPlaying()) {
                                    mService.pause();
                                }
                            } else {
                                effectOperation = false;
                            }
                        } else if (slot.getAttr().equals("音量")) {
                            // The volume slot carries a direction and an optional step count, with
                            // a missing count treated as 1.
                            Offset offset = objectMapper.treeToValue(slot.getAttrValue(), Offset.class);
                            int volumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if ("-".equals(offset.getDirect())) {
                                if (offset.getOffset() == null) {
                                    volumn = volumn - 1;
                                } else {
                                    // Integer.valueOf throws on a non-numeric offset; the catch
                                    // below then ends the method without a toast.
                                    volumn = volumn - Integer.valueOf(offset.getOffset());
                                }
                            } else {
                                if (offset.getOffset() == null) {
                                    volumn = volumn + 1;
                                } else {
                                    volumn = volumn + Integer.valueOf(offset.getOffset());
                                }
                            }
                            // Clamped to 0 through maxVolumn: with a maximum of 15 and a current
                            // volume of 14, "+" with offset "4" gives 18, which is set as 15; "-"
                            // with no offset gives 13.
                            if (volumn < 0) volumn = 0;
                            if (volumn > maxVolumn) volumn = maxVolumn;
                            // Flags of 0 change the volume without showing the system volume panel
                            // or playing a sound.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);
                        } else if (slot.getAttr().equals("歌曲顺序")) {
                            if (slot.getAttrValue().asText().equals("上一首")) {
                                // After skipping, playback is started if nothing is playing, so
                                // previous or next also resumes a stopped player.
                                mService.skipToPrevious();
                                if (!mService.isPlaying()) {
                                    mService.play(mService.getLastMusicInfo());
                                }
                            } else if (slot.getAttrValue().asText().equals("下一首")) {
                                mService.skipToNext();
                                if (!mService.isPlaying()) {
                                    mService.play(mService.getLastMusicInfo());
                                }
                            } else {
                                effectOperation = false;
                            }
                        } else if (slot.getAttr().equals("随机播放")) {
                            if (slot.getAttrValue().asText().equals("设置")) {
                                mService.setOrder(MusicService.ORDER_SHUFFLE);
                                toast("随机播放");
                            } else {
                                effectOperation = false;
                            }
                        } else {
                            effectOperation = false;
                        }
                        break;
                    default:
                        effectOperation = false;
                        break;
                }
            } else {
                // Without a semantic block the raw text is tested in order, and the first matching
                // phrase wins; empty text is not recognised.
                String text = bean.getText();
                if (ContentUtil.isEmpty(text)) {
                    effectOperation = false;
                } else {
                    if (text.contains("加湿模式")) {
                        // The wet, anion and smart flags are only ever set true here and are sent
                        // as a whole fan package.
                        fanData.setWet(true);
                        btHelper.sendData(fanData.getPackageData());
                    } else if (text.contains("负离子模式")) {
                        fanData.setAnion(true);
                        btHelper.sendData(fanData.getPackageData());
                    } else if (text.contains("智能模式")) {
                        fanData.setSmart(true);
                        btHelper.sendData(fanData.getPackageData());
                    } else if (text.startsWith("风速调为一")) {
                        sendLowFanCMD();
                    } else if (text.startsWith("风速调为二")) {
                        sendMidFanCMD();
                    } else if (text.startsWith("风速调为三")) {
                        sendHighFanCMD();
                    } else if (text.contains("日出模式")) {
                        lightData.setLightMode(9);
                        btHelper.sendLightData(lightData);
                    } else if (text.contains("星空模式")) {
                        lightData.setLightMode(6);
                        btHelper.sendLightData(lightData);
                    } else if (text.contains("舞会模式")) {
                        lightData.setLightMode(12);
                        btHelper.sendLightData(lightData);
                    } else if (text.contains("闪烁模式")) {
                        lightData.setLightMode(1);
                        // 闪烁模式 changes the type as well as the mode, unlike the other scene
                        // phrases.
                        lightData.setLightType(1);
                        btHelper.sendLightData(lightData);
                    } else if (text.contains("呼吸模式")) {
                        lightData.setLightMode(7);
                        btHelper.sendLightData(lightData);
                    } else {
                        effectOperation = false;
                    }
                }
            }
            // Success echoes the recognised text followed by "OK"; failure formats that text into
            // the not-recognised string.
            if (effectOperation) {
                toast(bean.getText() + "OK");
            } else {
                toast(getString(R.string.audionCmdNotRecognized, bean.getText()));
            }

        } catch (Exception e) {
            // Any exception from parsing or from a command, for example a missing field, is
            // printed and no toast is shown.
            e.printStackTrace();
        }
    }


    /**
     * Each speed helper sets its class, forces the fan on, zeroes speed, then sends through
     * sendFanLevelData.
     */
    private void sendHighFanCMD() {
        fanData.setFanClass(2);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }

    void sendMidFanCMD() {
        fanData.setFanClass(3);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }

    void sendLowFanCMD() {
        fanData.setFanClass(4);
        fanData.setOn(true);
        fanData.setSpeed(0);
        btHelper.sendFanLevelData(fanData);
    }


    /**
     * Turning off changes only the on flag, so the last fan class is kept for the next switch on.
     */
    void sendOffFanCMD() {
        fanData.setOn(false);
        btHelper.sendFanLevelData(fanData);
    }


    /**
     * True only when the remembered device name is non-empty and appears in
     * BluetoothHelper.DEVICE_FANLIGHTS.
     */
    private boolean isSellerFan() {
        String name = pref.lastConnectedDeviceName().get();
        return !ContentUtil.isEmpty(name) && BluetoothHelper.DEVICE_FANLIGHTS.contains(name);
    }

}
