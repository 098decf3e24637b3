/*
 * Restores the stored choice into rgpShake. A new choice is saved as soon as it is picked, and the
 * screen then closes with RESULT_OK for the caller.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.BaseActivity;

/**
 * Chooses what a shake does. The choices in rgpShake are in the order of shakePosition, as
 * ShakeFragment reads it: 0 bulb colour, 1 light on/off, 2 play/pause, 3 next song, 4 fan.
 */
@EActivity(R.layout.activity_shake_setting)
public class ShakeSettingActivity extends BaseActivity {

    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    RadioGroup rgpShake;

    @Pref
    AppPreferences_ pref;

    @AfterViews
    void init() {
        ((RadioButton) rgpShake.getChildAt(pref.shakePosition().get())).setChecked(true);
        // The listener is attached only after the stored choice is checked, so restoring it does
        // not save the choice and close the screen at once.
        rgpShake.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the child position, not the view id, so the order of buttons in rgpShake
                // defines the saved value. For example, picking the third button saves 2.
                pref.shakePosition().put(group.indexOfChild(group.findViewById(checkedId)));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }
}
