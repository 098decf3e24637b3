/*
 * Lets the user drive a Bluetooth LED light from a colour disk, two vertical seek bars and a row
 * of preset buttons, and opens the sleep, alarm, effect and player screens. Every control follows
 * the same path: it edits the LightData held in data, passes the whole object to
 * btHelper.sendLightData, and then tells cpvDisk the current light type or level so the disk
 * matches what was sent. init must run first, after views are bound, because it fetches btHelper
 * and data, which every handler uses. onStart refreshes the disk level and timer colour each time
 * the screen starts, and two local broadcasts keep the on/off state and the light/fan tabs
 * current.
 */
package com.evlezo.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightMode;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.widget.ColorPickerView;
import com.evlezo.db.CustomLightMode;
import com.evlezo.db.DeviceType;
import com.evlezo.utils.AlarmSettingManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;

@EFragment(R.layout.fragment_light_control)
public class LightControlFragment extends BaseFragment {
    private static final String TAG = LightControlFragment.class.getSimpleName();

    /**
     * 蓝牙帮助类
     */
    private BluetoothHelper btHelper;

    /**
     * LED灯色盘设置
     */
    private LightData data;

    @ViewById
    ColorPickerView cpvDisk;

    @ViewById
    View panelLightControl;

    @ViewById
    TextView txvZZZ;

    @ViewById
    TextView txvTimer;

    @ViewById
    VerticalSeekBar vsbBrightness;
    @ViewById
    VerticalSeekBar vsbTemper;
    @ViewById
    ImageButton btnControlColor1;
    @ViewById
    ImageButton btnControlColor2;
    @ViewById
    ImageButton btnControlColor3;
    @ViewById
    ImageButton btnControlColor4;
    @ViewById
    ImageButton btnControlColor5;
    @ViewById
    ImageButton btnControlColor6;
    @ViewById
    ImageButton btnControlColor7;
    @ViewById
    TextView txvEffect;
    @ViewById
    TextView txvSave;


    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageView imbActionRight;
    @ViewById
    TextView txvTitle;
    @ViewById
    ViewGroup panelSecondary;
    @ViewById
    RadioGroup rgpControlType;
    @ViewById
    RadioButton rbnControlLight;
    @ViewById
    RadioButton rbnControlFan;


    @ViewById
    View panelFanControl;


    /**
     * Request code passed with startForResult when txvTimerClicked opens the alarm screen.
     */
    public static final int REQUEST_ALARM = 97;

    /**
     * Time of the last seek-bar send, shared by both bars, so a move on one bar within 150 ms of a
     * send from the other bar is skipped too.
     */
    private long lastSampleMillis;

    /**
     * Handles the colour disk. Dragging (onColorChanged) and picking (onColorPicked) do the same
     * work: force RGB type, clear any running mode, write the three channels and send. The centre
     * button sets the brightness level instead.
     */
    private ColorPickerView.Callback colorListener = new ColorPickerView.Callback() {
        @Override
        public void onColorChanged(int color) {
            data.setLightType(LightType.TYPE_RGB);
            data.resetModeWhenColorControl();
            // Color.red/green/blue return 0–255; the byte cast keeps the low 8 bits, so 255 is
            // stored as -1 (0xFF) and 128 as -128.
            data.setDataValue(UserDataAttr.RED, (byte) Color.red(color));
            data.setDataValue(UserDataAttr.GREEN, (byte) Color.green(color));
            data.setDataValue(UserDataAttr.BLUE, (byte) Color.blue(color));
            btHelper.sendLightData(data);
            // Runs after the send so the disk redraws for RGB type even if it was showing TYPE_WY.
            cpvDisk.setMode(data.getLightType());
        }

        @Override
        public void onColorPicked(int color) {
            data.setLightType(LightType.TYPE_RGB);
            data.resetModeWhenColorControl();
            data.setDataValue(UserDataAttr.RED, (byte) Color.red(color));
            data.setDataValue(UserDataAttr.GREEN, (byte) Color.green(color));
            data.setDataValue(UserDataAttr.BLUE, (byte) Color.blue(color));
            btHelper.sendLightData(data);
            cpvDisk.setMode(data.getLightType());
        }

        @Override
        public void onCenterClick(int level) {
            data.setLevel(level);
            // adjustByLevel runs after setLevel so it works from the new level; isOn is then read
            // to decide whether to clear the mode.
            data.adjustByLevel();
            // 关闭时把灯光模式重置为 0
            if (!data.isOn()) {
                data.setLightMode(LightMode.NORMAL);
            }
            btHelper.sendLightData(data);
        }
    };

    /**
     * Reads the alarm schedule; created in init and used by updateTimerColor to colour the timer
     * entry.
     */
    private AlarmSettingManager settingManager;

    @AfterViews
    void init() {
        // btHelper and data are set before the disk callback is attached, because every callback
        // reads both.
        settingManager = new AlarmSettingManager(getContext());
        btHelper = AppApplication.getBtHelper(getContext());
        data = AppApplication.getLightData(getContext());
        cpvDisk.setCallback(colorListener);
        cpvDisk.setMode(data.getLightType());
        initSeekBarListeners();

        // Shows either the light/fan switch or the plain title, depending on the connected device
        // type.
        updateTabStatus();

    }


    @Override
    public float getFragmentIndex() {
        return 1;
    }

    @Override
    public void onStart() {
        updateCenterStatus();
        updateTimerColor();

        // Re-selects the light tab on each start, so coming back from the fan screen does not
        // leave the fan button checked.
        rbnControlLight.setChecked(true);

        super.onStart();
    }

    /**
     * 接受远程接受指令
     *
     * @param on 是否开启
     */
    @Receiver(actions = "com.evlezo.activity.actions.ACTION_LIGHT_ON_OFF", local = true)
    void receiveLightOnOff(@Receiver.Extra("com.evlezo.activity.actions.EXTRA_LIGHT_ON_OFF") boolean on) {
        // Guards against the broadcast arriving while cpvDisk is still null. Only the local state
        // and the disk are updated here; nothing is sent to the light.
        if (cpvDisk != null) {
            // Level 0 is the off state; on raises it to 1 as the preset buttons do.
            data.setLevel(on ? Math.max(data.getLevel(), 1) : 0); // 0 - 都是关闭状态
            data.setOn(on);
            updateCenterStatus();
        }
    }


    /**
     * 当连接新的设备时，需要更新相关的控制tab是否需要显示
     */
    @Receiver(actions = "com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE", local = true)
    void onConnectNewDevice() {
        updateTabStatus();
    }

    /**
     * Wires both vertical bars. While dragging, sends are throttled to at most one per 150 ms
     * through lastSampleMillis; releasing a bar always sends its final position unthrottled, so
     * the light ends on the exact value even if the last move was skipped.
     */
    private void initSeekBarListeners() {

        vsbBrightness
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Ignores progress changes made from code, so setting a bar
                        // programmatically sends nothing.
                        if (fromUser) {
                            long currentTime = System.currentTimeMillis();
                            // 每 150 毫秒发消息
                            if (currentTime - lastSampleMillis > 150) {
                                // Updated only when a send happens: with a send at t=1000, moves
                                // at 1100 and 1150 are dropped (differences not above 150) and a
                                // move at 1151 sends.
                                lastSampleMillis = currentTime;
                                // Progress is cast to byte; values up to 127 pass unchanged,
                                // higher ones wrap to negative.
                                data.setBright((byte) progress);
                                data.resetModeWhenProgressControl();
                                data.setWyBright((byte) progress);
                                btHelper.sendLightData(data);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The release path writes both brightness fields and sends, without the
                        // mode reset done while dragging.
                        data.setBright((byte) seekBar.getProgress());
                        data.setWyBright((byte) seekBar.getProgress());
                        btHelper.sendLightData(data);
                    }
                });

        vsbTemper
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser) {
                            long currentTime = System.currentTimeMillis();
                            // 每 150 毫秒发消息
                            if (currentTime - lastSampleMillis > 150) {
                                lastSampleMillis = currentTime;
                                // Moving the temperature bar switches the light to TYPE_WY and
                                // clears any running mode.
                                data.setLightType(LightType.TYPE_WY);
                                data.resetModeWhenTemperControl();
                                // The bar position is inverted into a yellow share: progress 30
                                // gives (100-30)/100 = 0.7, progress 100 gives 0 and progress 0
                                // gives 1.
                                data.setYellowPercent((100 - progress) / 100f);
                                btHelper.sendLightData(data);
                                cpvDisk.setMode(data.getLightType());
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Repeats the whole drag path on release, mode reset included, so the
                        // final position always reaches the light.
                        data.setLightType(LightType.TYPE_WY);
                        data.resetModeWhenTemperControl();
                        data.setYellowPercent((100 - seekBar.getProgress()) / 100f);
                        btHelper.sendLightData(data);
                        cpvDisk.setMode(data.getLightType());
                    }
                });
    }


    @Click
    void imbActionRightClicked() {
        // 跳转到播放界面
        getHostActivity().startActivity(PlayerActivity_.intent(getContext()).get());
    }

    @Click
    void imbActionLeftClicked() {
        // Opens the drawer only when the host is a HomeActivity; other hosts ignore the click.
        if (getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }

    /**
     * Asks the host to swap in the fan control screen by its tag.
     */
    @Click
    void rbnControlFanClicked() {
        ((HomeActivity) getHostActivity()).switchControlFragment("fan_control");
    }


    @Click
    void txvZZZClicked() {
        SleepAssistantActivity_.intent(getContext()).start();
    }

    @Click
    void txvTimerClicked() {
        // Started for a result with REQUEST_ALARM; the timer colour is recomputed in onStart when
        // this screen returns.
        AlarmManageActivity_.intent(getContext()).startForResult(REQUEST_ALARM);
    }

    @Click
    void txvEffectClicked() {
        LightEffectActivity_.intent(getContext()).start();
    }

    @Click
    void txvSaveClicked() {
        // Saves the current light state under one of four preset modes chosen from a single-choice
        // list.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        // autoDismiss(false) keeps the dialog open after Confirm, so the empty-selection branch
        // can show a toast and let the user pick; on success or Cancel the dialog is dismissed by
        // hand.
        builder
                .theme(Theme.LIGHT)
                .title(R.string.selectSaveMode)
                .items(R.array.canSavedModeList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        return false;
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // -1 is the initial selection passed to itemsCallbackSingleChoice, meaning
                        // nothing has been picked yet.
                        int select = dialog.getSelectedIndex();
                        if (select == -1) {
                            toast(getString(R.string.selectModeToSave));
                            return; // 不结束
                        }

                        // List positions 0–3 map to NIGHT, MORNING, READING and ROMANCE; any other
                        // position leaves mode at 0.
                        int mode = 0;
                        switch (select){
                            case 0:
                                mode = LightMode.NIGHT;
                                break;
                            case 1:
                                mode = LightMode.MORNING;
                                break;
                            case 2:
                                mode = LightMode.READING;
                                break;
                            case 3:
                                mode = LightMode.ROMANCE;
                                break;
                        }

                        // Records the current channels, brightness, white, yellow and light type
                        // under the chosen mode and persists them with save().
                        CustomLightMode customMode = new CustomLightMode();
                        customMode.setMode(mode);
                        customMode.setRed(data.getRed());
                        customMode.setGreen(data.getGreen());
                        customMode.setBlue(data.getBlue());
                        customMode.setBright(data.getBright().byteValue());
                        customMode.setWhite(data.getWhite());
                        customMode.setYellow(data.getYellow());
                        customMode.setLightType(data.getLightType());
                        customMode.save();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });

        MaterialDialog dialog = builder.build();

        // Turns off all-caps on both buttons so their labels show as written in the string
        // resources.
        dialog.getActionButton(DialogAction.NEGATIVE).setAllCapsCompat(false);
        dialog.getActionButton(DialogAction.POSITIVE).setAllCapsCompat(false);

        dialog.show();
    }

    /**
     * Preset red. Like the other working preset buttons, it first raises level 0 to 1, marks the
     * light on and refreshes the disk before sending. It then writes the colour with setBright and
     * setWyBright both at 100.
     */
    @Click
    void btnControlColor1Clicked() {
        if (data.getLevel() == 0) {
            data.setLevel(1);
        }
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_RGB);

        data.setLightMode(LightMode.NORMAL);
        // R
        data.setDataValue(UserDataAttr.RED, (byte) 255);
        data.setDataValue(UserDataAttr.GREEN, (byte) 0);
        data.setDataValue(UserDataAttr.BLUE, (byte) 0);
        // 亮度与白光最大
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);

        btHelper.sendLightData(data);
        cpvDisk.setMode(data.getLightType());


    }


    /**
     * Preset green: the same steps as btnControlColor1Clicked, with only the green channel at 255.
     */
    @Click
    void btnControlColor3Clicked() {
        if (data.getLevel() == 0) {
            data.setLevel(1);
        }
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_RGB);

        data.setLightMode(LightMode.NORMAL);
        // G
        data.setDataValue(UserDataAttr.RED, (byte) 0);
        data.setDataValue(UserDataAttr.GREEN, (byte) 255);
        data.setDataValue(UserDataAttr.BLUE, (byte) 0);
        // 亮度与白光最大
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);

        btHelper.sendLightData(data);
        cpvDisk.setMode(data.getLightType());

    }


    /**
     * Preset blue: the same steps, with only the blue channel at 255.
     */
    @Click
    void btnControlColor5Clicked() {
        if (data.getLevel() == 0) {
            data.setLevel(1);
        }
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_RGB);

        data.setLightMode(LightMode.NORMAL);
        // BLUE
        data.setDataValue(UserDataAttr.RED, (byte) 0);
        data.setDataValue(UserDataAttr.GREEN, (byte) 0);
        data.setDataValue(UserDataAttr.BLUE, (byte) 255);
        data.setLightMode(LightMode.NORMAL);
        // 亮度与白光最大
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);


        btHelper.sendLightData(data);
        cpvDisk.setMode(data.getLightType());

    }

    @Click
    void btnControlColor2Clicked() {
    }

    @Click
    void btnControlColor4Clicked() {
    }

    /**
     * Preset that switches to TYPE_WY with a yellow share of 1, the value the temperature bar
     * gives at progress 0.
     */
    @Click
    void btnControlColor6Clicked() {
        if (data.getLevel() == 0) {
            data.setLevel(1);
        }
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_WY);
        data.setLightMode(LightMode.NORMAL);
        data.setYellowPercent(1f);
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);

        btHelper.sendLightData(data);
        cpvDisk.setMode(data.getLightType());


    }

    /**
     * Preset with a yellow share of 0, matching the temperature bar at progress 100.
     */
    @Click
    void btnControlColor7Clicked() {
        if (data.getLevel() == 0) {
            data.setLevel(1);
        }
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_WY);
        data.setLightMode(LightMode.NORMAL);
        data.setYellowPercent(0f);
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);

        btHelper.sendLightData(data);
        cpvDisk.setMode(data.getLightType());
    }

    /**
     * Touches views only when viewAvailable is true, since the connect broadcast may arrive while
     * views are absent. A LIGHT connection hides the light/fan switch and shows the title; any
     * other device type shows the switch.
     */
    private void updateTabStatus() {
        if (viewAvailable) {
            if (BluetoothHelper.currengControlType == DeviceType.LIGHT) {
                rgpControlType.setVisibility(View.GONE);
                txvTitle.setVisibility(View.VISIBLE);
            } else {
                rgpControlType.setVisibility(View.VISIBLE);
                txvTitle.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pushes the level from data into the disk; postInvalidate requests a redraw and may be called
     * off the UI thread.
     */
    private void updateCenterStatus() {
        if (cpvDisk != null) {
            cpvDisk.setLevel(data.getLevel());
            cpvDisk.postInvalidate();
        }
    }

    private void updateTimerColor() {
        // Reloads the stored alarms before asking for the next one, so changes made on the alarm
        // screen show up.
        settingManager.updateValue();
        boolean haveAlarm = settingManager.haveNextAlarm();

        // Green text and icon when an alarm is pending, white otherwise.
        txvTimer.setTextColor(ContextCompat.getColor(getContext(), haveAlarm ? R.color.appTabGreen : R.color.white));

        txvTimer.setCompoundDrawablesRelativeWithIntrinsicBounds(haveAlarm ?
                        R.drawable.ic_control_timer_green :
                        R.drawable.ic_control_timer
                , 0, 0, 0);
    }

    /**
     * Public switch for the host: true shows the light/fan radio group and hides the title, false
     * does the reverse.
     */
    public void setRadioButtonOn(boolean controlLightOn) {
        rgpControlType.setVisibility(controlLightOn ? View.VISIBLE : View.GONE);
        txvTitle.setVisibility(controlLightOn ? View.GONE : View.VISIBLE);
    }
}
