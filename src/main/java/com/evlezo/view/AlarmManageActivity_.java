/*
 * Wires AlarmManageActivity to activity_alarm_manage. onCreate makes this activity's notifier
 * current while the superclass runs, then sets the layout. Every setContentView overload fires
 * that notifier, so onViewChanged looks up twelve view fields, hooks five click handlers and
 * finally calls init(). Results coming back are routed by request code, with REQUEST_PICK_MUSIC
 * going to onMusicPicked. IntentBuilder_ builds the Intent for this class and picks the launcher,
 * so a result returns to a support fragment, a platform fragment or the calling activity.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmManageActivity_
    extends AlarmManageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. Only listeners registered while it is the current notifier hear its
     * notifyViewChanged calls, and that window is init_ plus super.onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was current, so it can be put back once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the superclass's onCreate runs before
        // any view field is bound. This call triggers the binding through the override below.
        setContentView(R.layout.activity_alarm_manage);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic findViewById casts to whatever T the caller assigns, and an absent id gives
        // null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is in place lets onViewChanged find the views. Any later
        // setContentView call rebinds the fields and runs init() again.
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

    /**
     * For callers holding a Context. A result reaches the caller only when that context is an
     * Activity.
     */
    public static AlarmManageActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmManageActivity_.IntentBuilder_(context);
    }

    public static AlarmManageActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlarmManageActivity_.IntentBuilder_(fragment);
    }

    public static AlarmManageActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlarmManageActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, so the superclass sees every result. Only REQUEST_PICK_MUSIC is
        // handled here, and other request codes are left alone.
        switch (requestCode) {
            case AlarmManageActivity.REQUEST_PICK_MUSIC:
                AlarmManageActivity_.this.onMusicPicked(resultCode, data);
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. Only the five clickable views are
        // checked before a listener is attached.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        txvSound = ((TextView) hasViews.internalFindViewById(R.id.txvSound));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        panelEdit = hasViews.internalFindViewById(R.id.panelEdit);
        tpkTime = ((TimePicker) hasViews.internalFindViewById(R.id.tpkTime));
        chkEveryday = ((CheckBox) hasViews.internalFindViewById(R.id.chkEveryday));
        rgpColor = ((RadioGroup) hasViews.internalFindViewById(R.id.rgpColor));
        btnAdd = ((Button) hasViews.internalFindViewById(R.id.btnAdd));
        btnSave = ((Button) hasViews.internalFindViewById(R.id.btnSave));
        btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmManageActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (btnAdd != null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmManageActivity_.this.btnAddClicked();
                }
            });
        }
        if (txvSound != null) {
            txvSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmManageActivity_.this.txvSoundClicked();
                }
            });
        }
        if (btnSave != null) {
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmManageActivity_.this.btnSaveClicked();
                }
            });
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmManageActivity_.this.btnCancelClicked();
                }
            });
        }
        // Called last, after every field is assigned and every handler attached, so init() can use
        // all of them.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmManageActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmManageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached to an
            // activity when the builder is created.
            super(fragment.getActivity(), AlarmManageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmManageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then an Activity context, so
            // the result goes to onActivityResult of whichever launched. The support fragment call
            // passes no lastOptions.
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
                        // A plain Context cannot receive results, so requestCode is dropped and
                        // the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
