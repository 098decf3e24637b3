/*
 * Sets up the audio command screen around the behaviour it inherits from AudioCommandActivity.
 * onCreate fills the preferences and audio manager fields and then loads the layout. Loading the
 * layout makes the notifier hand the views to onViewChanged, which binds the fields, attaches the
 * click handlers and finally calls init. Recording requests pass through
 * AudioCommandActivityPermissionsDispatcher under a one-shot flag, so a permission check runs
 * before the inherited startRecord. Permission results go to the dispatcher, and the
 * settings-screen result goes to resultPerMissionSetting. IntentBuilder_ builds intents that
 * launch this screen from a context or from either fragment type.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evlezo.activity.R;
import com.evlezo.audio.visualizer.WaveformView;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioCommandActivity_ extends AudioCommandActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; onViewChanged is registered on it during onCreate, and it
     * fires after every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True from the first startRecord call, which goes to the permission dispatcher, until the
     * next startRecord call or permission result clears it.
     */
    private boolean permissionDispatcherCalled_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here triggers onViewChanged, so views are bound and init runs only
        // after pref and audioManager have been set in init_.
        setContentView(R.layout.activity_audio_command);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns to, so a wrong view type fails with
        // ClassCastException at the caller.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the current layout; the click blocks
        // below check for that before attaching listeners.
        imvSiri = (ImageView) hasViews.internalFindViewById(R.id.imvSiri);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        wfvWave = (WaveformView) hasViews.internalFindViewById(R.id.wfvWave);
        imvQuestion = (ImageView) hasViews.internalFindViewById(R.id.imvQuestion);
        {
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AudioCommandActivity_.this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvQuestion);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AudioCommandActivity_.this.imvQuestionClicked();
                    }

                }
                );
            }
        }
        // Runs last so that init sees all four view fields already bound.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request code is handled here; every other result goes only to the
        // parent implementation.
        if (requestCode == AudioCommandActivity.REQUEST_PERMISSION_SETTING) {
            resultPerMissionSetting();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AudioCommandActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Clears the flag so the next startRecord call starts a fresh permission check.
        permissionDispatcherCalled_ = false;
    }

    @Override
    void startRecord(boolean onlyAskForPermission) {
        // On the first call this sets the flag and asks the dispatcher to check the recording
        // permission. A call made while the flag is set, as when the dispatcher calls back into
        // startRecord, clears the flag and runs the inherited recording. Example:
        // startRecord(false) sets the flag to true and goes to the dispatcher; re-entering
        // startRecord(false) sets it to false and calls super.startRecord(false).
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            AudioCommandActivityPermissionsDispatcher.startRecordWithPermissionCheck(this, onlyAskForPermission);
        } else {
            permissionDispatcherCalled_ = false;
            super.startRecord(onlyAskForPermission);
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, AudioCommandActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AudioCommandActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AudioCommandActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment first, then the platform fragment, so the result
            // returns to that fragment; otherwise it starts from the context.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the request code is
                    // dropped and the screen is started plainly.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
