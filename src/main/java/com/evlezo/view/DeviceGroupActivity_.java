/*
 * Subclass that wires DeviceGroupActivity at runtime. onCreate reads the groupId and isNewGroup
 * extras and registers for view-change notices. After super.onCreate it sets the layout, and that
 * triggers onViewChanged, which binds the views, attaches the three click handlers and calls init.
 * So init runs only after the extras and views are in place. It also routes REQUEST_EDIT results
 * into returnFromEdit, and it offers an intent builder that carries the two extras.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceGroupActivity_ extends DeviceGroupActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys. The first two must match the names read by returnFromEdit, and the last two
     * match the literal keys the builder writes.
     */
    public static final String DEVICETYPE_EXTRA = "DEVICE_TYPE";
    public static final String DEVICELIST_EXTRA = "DEVICE_LIST";
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String IS_NEW_GROUP_EXTRA = "isNewGroup";
    /**
     * Notifier owned by this activity; setContentView fires it to start view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only while init_ and super.onCreate run, so the
        // listener registration lands on this activity's notifier. The previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so binding and init happen after the base
        // class has finished onCreate.
        setContentView(R.layout.activity_device_group);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must come before setContentView, or the view-change notice would reach no
        // listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies after the layout is set, so views are rebound
        // whichever overload is used.
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field stays null when the layout has no view with that id.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        imbActionRight = ((TextView) hasViews.internalFindViewById(R.id.imbActionRight));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        edtName = ((EditText) hasViews.internalFindViewById(R.id.edtName));
        btnExit = ((Button) hasViews.internalFindViewById(R.id.btnExit));
        // A missing view just gets no handler, instead of throwing.
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imbActionLeftClicked();
                }
            });
        }
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imbActionRightClicked();
                }
            });
        }
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnExitClicked();
                }
            });
        }
        // init is called once the views are bound and the listeners attached.
        init();
    }

    /**
     * A missing extras bundle or key leaves the field at its default: 0 for groupId and false for
     * isNewGroup.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(IS_NEW_GROUP_EXTRA)) {
                isNewGroup = extras_.getBoolean(IS_NEW_GROUP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading after setIntent keeps groupId and isNewGroup in line with the latest intent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded for every result code; returnFromEdit itself checks for
        // RESULT_OK.
        if (requestCode == REQUEST_EDIT) {
            Bundle extras_;
            if (data != null && data.getExtras() != null) {
                extras_ = data.getExtras();
            } else {
                // With no data, the empty bundle gives device type 0 and a null list.
                extras_ = new Bundle();
            }
            returnFromEdit(resultCode, extras_.getInt(DEVICETYPE_EXTRA), extras_.getParcelableArrayList(DEVICELIST_EXTRA));
        }
    }

    /**
     * Fluent builder for starting the group editor from a context, a framework fragment or a
     * support fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceGroupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DeviceGroupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceGroupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, then framework fragment,
            // then activity context. The result then goes to whichever of them started it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so this path
                        // starts plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ groupId(long groupId) {
            // Same key as GROUP_ID_EXTRA, which injectExtras_ reads.
            return super.extra("groupId", groupId);
        }

        public IntentBuilder_ isNewGroup(boolean isNewGroup) {
            // Same key as IS_NEW_GROUP_EXTRA.
            return super.extra("isNewGroup", isNewGroup);
        }
    }
}
