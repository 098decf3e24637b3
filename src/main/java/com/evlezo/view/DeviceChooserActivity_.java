/*
 * Wires DeviceChooserActivity to its layout and its launch intent. onCreate registers for view
 * changes and copies groupId, deviceType and deviceList out of the intent extras. It then loads
 * activity_device_chooser, and that setContentView call makes onViewChanged bind the five views,
 * hook up the two toolbar buttons and call init. setIntent re-reads the extras, so a replaced
 * intent updates the same fields. IntentBuilder_ puts those three extras under the keys declared
 * here and starts the chooser from a context or a fragment, with results going back to whichever
 * one started it.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.db.DeviceInfo;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceChooserActivity_ extends DeviceChooserActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_ and written by the builder; they differ from the result
     * keys that DeviceChooserActivity uses.
     */
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String DEVICE_TYPE_EXTRA = "deviceType";
    public static final String DEVICE_LIST_EXTRA = "deviceList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration in init_ attaches to it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the fields already hold the caller's
        // values before the views are bound and init runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout fires onViewChanged, which ends by calling init, so init sees both
        // the bound views and the injected extras.
        setContentView(R.layout.activity_device_chooser);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's target type.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so any later content change rebinds the
        // views and runs init again.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        txvTitle = (TextView) hasViews.internalFindViewById(R.id.txvTitle);
        // Lookups return null when an id is missing from the layout; only the two buttons are
        // null-checked before they get listeners.
        rcvContent = (RecyclerView) hasViews.internalFindViewById(R.id.rcvContent);
        {
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeviceChooserActivity_.this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imbActionRight);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeviceChooserActivity_.this.imbActionRightClicked();
                    }

                }
                );
            }
        }
        // Called last so that init can use rcvContent and the other bound views.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras every field keeps its default: groupId 0, deviceType 0 (no filter) and
        // deviceList null, which initData replaces with an empty list.
        if (extras_ != null) {
            // Each field is overwritten only when its key is present, so a missing key keeps the
            // field's current value instead of resetting it.
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(DEVICE_TYPE_EXTRA)) {
                deviceType = extras_.getInt(DEVICE_TYPE_EXTRA);
            }
            if (extras_.containsKey(DEVICE_LIST_EXTRA)) {
                // Reads the list back as a parcelable array list stored under the same key the
                // builder writes.
                deviceList = extras_.getParcelableArrayList(DEVICE_LIST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads the extras so the fields follow the new intent; the bound views and the
        // filtered list are not rebuilt here.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, DeviceChooserActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceChooserActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceChooserActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, so the result comes back
            // to that fragment; otherwise the context starts the chooser.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context gets no result, so the request code is dropped.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes one extra under the key injectExtras_ reads and returns this builder
         * so calls can be chained.
         */
        public IntentBuilder_ groupId(long groupId) {
            return super.extra(DeviceChooserActivity_.GROUP_ID_EXTRA, groupId);
        }

        /**
         * 0 shows all devices; any other value limits the grid to that device type.
         */
        public IntentBuilder_ deviceType(int deviceType) {
            return super.extra(DeviceChooserActivity_.DEVICE_TYPE_EXTRA, deviceType);
        }

        public IntentBuilder_ deviceList(ArrayList<DeviceInfo> deviceList) {
            return super.extra(DeviceChooserActivity_.DEVICE_LIST_EXTRA, deviceList);
        }

    }

}
