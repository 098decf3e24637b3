/*
 * Subclass of SleepAssistantActivity that fills its injected fields and wires its click handlers.
 * onCreate first creates the preferences and alarm service and registers for view changes, then
 * sets the layout. setContentView fires notifyViewChanged, which leads to onViewChanged: it finds
 * every view by id, attaches listeners that forward to the three click methods and finally calls
 * init. The static intent methods return an IntentBuilder_ for starting this activity from a
 * Context, a framework Fragment or a support Fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SleepAssistantActivity_
    extends SleepAssistantActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in init_ land on
        // onViewChangedNotifier_. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last so appPref and alarmManager already exist when onViewChanged
        // calls init.
        setContentView(R.layout.activity_sleep_assistant);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        appPref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views and listeners are bound whichever
        // overload is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SleepAssistantActivity_.IntentBuilder_ intent(Context context) {
        return new SleepAssistantActivity_.IntentBuilder_(context);
    }

    public static SleepAssistantActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SleepAssistantActivity_.IntentBuilder_(fragment);
    }

    public static SleepAssistantActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SleepAssistantActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        wpkHour = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkHour));
        wpkMinute = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkMinute));
        btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        btnOk = ((Button) hasViews.internalFindViewById(R.id.btnOk));
        txvHour = ((TextView) hasViews.internalFindViewById(R.id.txvHour));
        txvMin = ((TextView) hasViews.internalFindViewById(R.id.txvMin));
        txvSec = ((TextView) hasViews.internalFindViewById(R.id.txvSec));
        panelCountDown = hasViews.internalFindViewById(R.id.panelCountDown);
        txvTips = ((TextView) hasViews.internalFindViewById(R.id.txvTips));
        // Listeners are attached only to buttons found in the layout; a missing view is skipped,
        // not dereferenced.
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepAssistantActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepAssistantActivity_.this.btnCancelClicked();
                }
            });
        }
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepAssistantActivity_.this.btnOkClicked();
                }
            });
        }
        // Runs only after all view fields are assigned, since init reads the wheels, buttons and
        // text views.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SleepAssistantActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SleepAssistantActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SleepAssistantActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SleepAssistantActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in order: support fragment, framework fragment, an Activity context,
         * and last a plain startActivity, where no result comes back. lastOptions is passed on
         * every path except the support fragment one.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
