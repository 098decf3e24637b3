/*
 * Extends FanControlFragment with layout inflation, view lookup, click wiring, broadcast receiving
 * and a builder. onCreate installs its own OnViewChangedNotifier just long enough for init_ to
 * register this fragment on it, and also registers a local receiver for the new-device action.
 * onCreateView keeps the inflated root in contentView_, and onViewCreated then fires the notifier,
 * so onViewChanged looks up each view in that root, attaches click handlers and calls init().
 * onDestroyView drops the root and every view reference, while the receiver stays registered until
 * onDestroy, so broadcasts can arrive while no view is bound.
 */
package com.evlezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;
import com.triggertrap.seekarc.SeekArc;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FanControlFragment_
        extends FanControlFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Private to this fragment; init_ registers on it and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before that and after onDestroyView, and the only place
     * internalFindViewById searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must precede init_ so registration lands on this fragment's notifier; the
        // previous notifier is restored after the receiver is registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after init_ has added the action to intentFilter_, so the filter is complete;
        // it stays registered until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onConnectNewDeviceReceiver_, intentFilter_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no root, which onViewChanged tolerates by null-checking
        // before attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root from the superclass takes priority; otherwise the fan layout is inflated with
        // attachToRoot false, because a fragment's view is attached by its container, not by the
        // fragment.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_fan_control, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and each view field releases the old views and makes later null
        // checks, such as the one in updateCenterStatus, skip work until a new view is bound.
        contentView_ = null;
        barTitle = null;
        imbActionLeft = null;
        imbActionRight = null;
        rgpControlType = null;
        rbnControlLight = null;
        rbnControlFan = null;
        txvTitle = null;
        panelFanControl = null;
        sacFanLevel = null;
        imvNeedle = null;
        ckxSwitch = null;
        txvNature = null;
        txvHigh = null;
        txvMiddle = null;
        txvLow = null;
        txvFanTimer = null;
        txvWet = null;
        txvAnion = null;
        txvSmart = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences are created here in onCreate, before any bound code can read pref.
        pref = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The filter gets its action before onCreate registers the receiver with it.
        intentFilter_.addAction("com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the root exists, so the lookups in onViewChanged find views in it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type; a view of another type under the same id throws
        // ClassCastException here.
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        rgpControlType = (RadioGroup) hasViews.internalFindViewById(R.id.rgpControlType);
        rbnControlLight = (RadioButton) hasViews.internalFindViewById(R.id.rbnControlLight);
        rbnControlFan = (RadioButton) hasViews.internalFindViewById(R.id.rbnControlFan);
        txvTitle = (TextView) hasViews.internalFindViewById(R.id.txvTitle);
        panelFanControl = (RelativeLayout) hasViews.internalFindViewById(R.id.panelFanControl);
        sacFanLevel = (SeekArc) hasViews.internalFindViewById(R.id.sacFanLevel);
        imvNeedle = (ImageView) hasViews.internalFindViewById(R.id.imvNeedle);
        ckxSwitch = (CheckBox) hasViews.internalFindViewById(R.id.ckxSwitch);
        txvNature = (CheckedTextView) hasViews.internalFindViewById(R.id.txvNature);
        txvHigh = (CheckedTextView) hasViews.internalFindViewById(R.id.txvHigh);
        txvMiddle = (CheckedTextView) hasViews.internalFindViewById(R.id.txvMiddle);
        txvLow = (CheckedTextView) hasViews.internalFindViewById(R.id.txvLow);
        txvFanTimer = (TextView) hasViews.internalFindViewById(R.id.txvFanTimer);
        txvWet = (CheckedTextView) hasViews.internalFindViewById(R.id.txvWet);
        txvAnion = (CheckedTextView) hasViews.internalFindViewById(R.id.txvAnion);
        txvSmart = (CheckedTextView) hasViews.internalFindViewById(R.id.txvSmart);
        // A handler is attached only when its view exists. Views such as rbnControlFan and
        // sacFanLevel get no click handler here.
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.imbActionRightClicked();
                }
            });
        }
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.imbActionLeftClicked();
                }
            });
        }
        if (rbnControlLight != null) {
            rbnControlLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.rbnControlLightClicked();
                }
            });
        }
        if (txvNature != null) {
            txvNature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvNature();
                }
            });
        }
        if (txvHigh != null) {
            txvHigh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvHigh();
                }
            });
        }
        if (txvMiddle != null) {
            txvMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvMiddle();
                }
            });
        }
        if (txvLow != null) {
            txvLow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvLow();
                }
            });
        }
        if (txvFanTimer != null) {
            txvFanTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvFanTimer();
                }
            });
        }
        if (txvWet != null) {
            txvWet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvWet();
                }
            });
        }
        if (txvAnion != null) {
            txvAnion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvAnion();
                }
            });
        }
        if (txvSmart != null) {
            txvSmart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.txvSmart();
                }
            });
        }
        // The checkbox reacts through a click listener, so setChecked calls from
        // updateCenterStatus do not re-enter ckxSwitchClicked.
        if (ckxSwitch != null) {
            ckxSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FanControlFragment_.this.ckxSwitchClicked();
                }
            });
        }
        // Runs after every field is bound, so init can use the views and the level array.
        init();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onConnectNewDeviceReceiver_);
        super.onDestroy();
    }

    /**
     * Builds this subclass rather than FanControlFragment, so the view binding, click handlers and
     * receiver are present; args are attached before returning.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FanControlFragment> {

        @Override
        public FanControlFragment build() {
            FanControlFragment_ fragment_ = new FanControlFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Field initializers run at construction, before onCreate, so both objects exist when init_
     * adds the action and onCreate registers the receiver.
     */
    private final IntentFilter intentFilter_ = new IntentFilter();
    private final BroadcastReceiver onConnectNewDeviceReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to onConnectNewDevice, which re-runs updateTabStatus; that method's
            // viewAvailable check handles broadcasts that arrive while no view is bound.
            FanControlFragment_.this.onConnectNewDevice();
        }

    };

}
