/*
 * Drives a Bluetooth fan from a control screen: a SeekArc sets continuous speed, four labelled
 * buttons pick fixed speed classes, three toggles flip modes, and a checkbox turns the fan on or
 * off. Each control handler first changes the shared FanData obtained from AppApplication, then
 * sends it through the BluetoothHelper, then redraws the checked states from that same FanData, so
 * the views mirror the data object rather than holding state of their own. A local broadcast about
 * a newly connected device re-runs updateTabStatus, which hides the light/fan tabs when the
 * current control type is a fan.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DeviceType;
import com.triggertrap.seekarc.SeekArc;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.utils.ContentUtil;

@EFragment(R.layout.fragment_fan_control)
public class FanControlFragment extends BaseFragment {


    @ViewById Toolbar barTitle;
    @ViewById ImageButton imbActionLeft;
    @ViewById ImageButton imbActionRight;
    @ViewById
    RadioGroup rgpControlType;
    @ViewById RadioButton rbnControlLight;
    @ViewById RadioButton rbnControlFan;
    @ViewById TextView txvTitle;

    @ViewById    RelativeLayout panelFanControl;
    @ViewById    SeekArc sacFanLevel;
    @ViewById    ImageView imvNeedle;
    @ViewById    CheckBox ckxSwitch;

    @ViewById
    CheckedTextView txvNature;
    @ViewById
    CheckedTextView txvHigh;
    @ViewById
    CheckedTextView txvMiddle;
    @ViewById
    CheckedTextView txvLow;


    @ViewById
    TextView txvFanTimer;

    @ViewById
    CheckedTextView txvWet;
    @ViewById
    CheckedTextView txvAnion;
    @ViewById
    CheckedTextView txvSmart;


    @Pref AppPreferences_ pref;
    /**
     * Set in init from AppApplication; every send to the fan goes through it.
     */
    private BluetoothHelper btHelper;
    /**
     * Fixed-speed labels in the order nature, high, middle, low; built in init before the first
     * updateLevelTextColor, which loops over it.
     */
    private CheckedTextView[] levelTextViews;

    private static final String TAG = "FanControlFragment";
    /**
     * Fan state shared through AppApplication; read and written by the control handlers and the
     * source for all checked states and the arc position.
     */
    private FanData data;



    private SeekArc.OnSeekArcChangeListener arcListener = new SeekArc.OnSeekArcChangeListener() {

        // Time of the last drag-triggered send; it starts at zero, so the first drag always passes
        // the check.
        long lastUpdateMillis;

        @Override
        public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            // Maps progress 0..255 to a needle angle of -90..90 degrees using integer math: 0
            // gives -90, 23 gives -74 (4140/255 = 16), 128 gives 0 (23040/255 = 90), and 255 gives
            // 90. The needle moves on every change, but when fromUser is false nothing is sent.
            int rot = progress * 180/255 -90;
            imvNeedle.setRotation(rot);

            //限制发送频率，最快间隔150ms
            if (fromUser && System.currentTimeMillis()-lastUpdateMillis>150) {
                lastUpdateMillis = System.currentTimeMillis();
                // Fan class 0 marks continuous speed, so updateLevelTextColor leaves every
                // fixed-speed label unchecked and does not move the arc.
                data.setFanClass(0);
                data.setOn(true);
                data.setSpeed(progress);
                btHelper.sendData(data.getPackageData());
                updateLevelTextColor();
                updateCenterStatus();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {
        }

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {
            LogUtils.i(TAG, "新的progress", seekArc.getProgress());
            // Sends the final position when the drag ends, because the throttle may have skipped
            // the last changes made during the drag.
            data.setFanClass(0);
            data.setSpeed(seekArc.getProgress());
            btHelper.sendData(data.getPackageData());
        }
    };
    public final static int REQUEST_ALARM=0x61;


    @Override
    public float getFragmentIndex() {
        return 1;
    }

    @AfterViews
    void init() {

        btHelper = AppApplication.getBtHelper(getContext());

        data = AppApplication.getFanData(getContext());
        // Pivot x is half of 47dp and pivot y is 0.79 of 106dp, both converted to pixels, so
        // setRotation turns the needle about that point.
        imvNeedle.setPivotX((float) (SizeUtils.dp2px(47)*0.5));
        imvNeedle.setPivotY((float) (SizeUtils.dp2px(106)*0.79));
        sacFanLevel.setOnSeekArcChangeListener(arcListener);


        // Must exist before updateLevelTextColor below, which iterates it.
        levelTextViews = new CheckedTextView[]{txvNature, txvHigh, txvMiddle, txvLow};

        updateCenterStatus();
        updateLevelTextColor();
        updateModeTextColor();
        updateTabStatus();

    }

    @Override
    public void onStart() {
        updateCenterStatus();
        // Each start selects the fan tab of the control-type group.
        rbnControlFan.setChecked(true);
        super.onStart();
    }

    @Click void imbActionRightClicked() {
        //播放音频
        getHostActivity().startActivity(PlayerActivity_.intent(getContext()).get());
    }

    @Click void imbActionLeftClicked() {
        if (getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }

    /**
     * Casts the host without a check, so the host must be a HomeActivity.
     */
    @Click void rbnControlLightClicked() {
        ((HomeActivity)getHostActivity()).switchControlFragment("light_control");
    }

    /**
     * Fixed classes 1 to 4 each force the fan on and reset speed to 0. Class 1 sends the full
     * package with sendData, while classes 2 to 4 use sendFanLevelData.
     */
    @Click
    void txvNature() {
        data.setFanClass(1);
        data.setOn(true);
        data.setSpeed(0);
        btHelper.sendData(data.getPackageData());
        updateLevelTextColor();
        updateCenterStatus();
    }

    @Click
    void txvHigh() {
        data.setFanClass(2);
        data.setOn(true);
        data.setSpeed(0);
        btHelper.sendFanLevelData(data);
        updateLevelTextColor();
        updateCenterStatus();
    }

    @Click
    void txvMiddle() {
        data.setFanClass(3);
        data.setOn(true);
        data.setSpeed(0);
        btHelper.sendFanLevelData(data);
        updateLevelTextColor();
        updateCenterStatus();
    }

    @Click
    void txvLow() {
        data.setFanClass(4);
        data.setOn(true);
        data.setSpeed(0);
        btHelper.sendFanLevelData(data);
        updateLevelTextColor();
        updateCenterStatus();
    }

    @Click
    void txvFanTimer() {
        SleepAssistantFanActivity_.intent(getContext()).start();
    }

    /**
     * Each toggle flips one flag, sends the whole package and refreshes only the three mode
     * checks.
     */
    @Click void txvWet() {
        data.setWet(!data.getWet());
        btHelper.sendData(data.getPackageData());
        updateModeTextColor();
    }

    @Click
    void txvAnion() {
        data.setAnion(!data.getAnion());
        btHelper.sendData(data.getPackageData());
        updateModeTextColor();
    }

    @Click void txvSmart() {
        data.setSmart(!data.getSmart());
        btHelper.sendData(data.getPackageData());
        updateModeTextColor();
    }

    @Click
    void ckxSwitchClicked() {
        // The checkbox has already toggled by the time its click listener runs, so checked is the
        // new state.
        boolean checked = ckxSwitch.isChecked();
        data.setOn(checked);
        if (!checked) {
            // Clears the level checks and drops the arc to 0 before the off state is sent.
            updateLevelTextColor();
            toFanOff();
        } else {
            // Turning on goes through the low button's click handler, so it sets class 4, speed 0,
            // sends, and refreshes the level views and the switch.
            txvLow.performClick();
        }
    }

    private void updateTabStatus() {
        // Returns early unless viewAvailable is set, because the new-device broadcast that calls
        // this can arrive while no view is bound.
        if (!viewAvailable) {
            return;
        }

        // A fan-only device shows the plain title; any other type shows the light/fan tabs
        // instead.
        if (BluetoothHelper.currengControlType == DeviceType.FAN) {
            rgpControlType.setVisibility(View.GONE);
            txvTitle.setVisibility(View.VISIBLE);
        } else {
            rgpControlType.setVisibility(View.VISIBLE);
            txvTitle.setVisibility(View.GONE);
        }
    }

    @Receiver(actions = "com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE", local = true)
    void onConnectNewDevice() {
        updateTabStatus();
    }

    private void updateModeTextColor() {
        txvWet.setChecked(data.getWet());
        txvAnion.setChecked(data.getAnion());
        txvSmart.setChecked(data.getSmart());
    }

    private void updateCenterStatus() {
        // ckxSwitch is null while no view is bound, so the guard skips the update in that case.
        if (ckxSwitch != null) {
            ckxSwitch.setChecked(data.getOn());
        }
    }

    private void updateLevelTextColor() {
        for (CheckedTextView v : levelTextViews) {
            v.setChecked(false);
        }

        // Classes 2, 3 and 4 set the arc to 255, 128 and 23. Class 1 checks Nature but keeps the
        // arc, and class 0 checks nothing. When the fan is off, every label stays cleared and the
        // arc drops to 0.
        if (data.getOn()) {
            if (data.getFanClass() == 1) {
                txvNature.setChecked(true);
            } else if (data.getFanClass() == 2) {
                sacFanLevel.setProgress(255);
                txvHigh.setChecked(true);
            } else if (data.getFanClass() == 3) {
                sacFanLevel.setProgress(128);
                txvMiddle.setChecked(true);
            } else if (data.getFanClass() == 4) {
                sacFanLevel.setProgress(23);
                txvLow.setChecked(true);
            }
        } else {
            sacFanLevel.setProgress(0);
        }
    }

    private boolean isSellerFan() {
        String deviceName = pref.lastConnectedDeviceName().get();
        return !ContentUtil.isEmpty(deviceName) && BluetoothHelper.DEVICE_FANLIGHTS.contains(deviceName);
    }


    void toFanOff() {
        // Sends the off state through sendFanLevelData, keeping the class and speed already held
        // in data.
        data.setOn(false);
        btHelper.sendFanLevelData(data);
    }

}
