/*
 * Adds view lookup, click wiring and in-app broadcast handling to LightControlFragment. onCreate
 * registers this fragment as the listener of its own notifier, adds one action to each of two
 * intent filters and registers two receivers with LocalBroadcastManager. onCreateView keeps the
 * superclass's view or inflates fragment_light_control. onViewCreated then triggers onViewChanged,
 * which binds every view field, attaches click listeners and ends by calling init(). onDestroyView
 * clears the bound fields and onDestroy unregisters both receivers; instances come from builder(),
 * which carries the argument bundle over.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evlezo.activity.R;
import com.evlezo.component.widget.ColorPickerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LightControlFragment_
    extends LightControlFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment as its only listener: init_ registers it while this notifier is the
     * current one, and onViewCreated fires it to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the fragment's view, set in onCreateView and cleared in onDestroyView; while it is
     * null, every internalFindViewById lookup returns null.
     */
    private View contentView_;
    /**
     * Receives the light on/off action in init_, which onCreate runs before it registers the
     * receiver with this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Turns each light on/off broadcast into a call to receiveLightOnOff with the flag read from
     * the intent extras.
     */
    private final BroadcastReceiver receiveLightOnOffReceiver_ = new BroadcastReceiver() {


        // Key of the boolean extra read from the broadcast intent.
        public static final String IS_ON_EXTRA = "com.evlezo.activity.actions.EXTRA_LIGHT_ON_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no extras gets an empty Bundle, so getBoolean returns false and the
            // broadcast is handled as "off" instead of failing on null.
            Bundle intentExtras = intent.getExtras();
            if (intentExtras == null) {
                intentExtras = new Bundle();
            }
            boolean isOn = intentExtras.getBoolean(IS_ON_EXTRA);
            receiveLightOnOff(isOn);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Reacts to the new-device action; the intent's extras are not read, and each broadcast simply
     * calls onConnectNewDevice.
     */
    private final BroadcastReceiver onConnectNewDeviceReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectNewDevice();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the static registration inside init_ lands on
        // it; the previous notifier is put back once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so both filters already hold their actions and the listener is
        // registered when the superclass's onCreate executes.
        super.onCreate(savedInstanceState);
        // Both receivers live from onCreate to onDestroy, which outlasts the view, so their
        // handlers can run between onDestroyView and onDestroy while the view fields are null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiveLightOnOffReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onConnectNewDeviceReceiver_, intentFilter2_);
        // Restores whichever notifier was current before, so later creations elsewhere do not
        // register with this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree to search.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked; if the view found is not of the caller's expected type, a
        // ClassCastException surfaces at the call site.
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers a view supplied by the superclass; the layout is inflated only when that returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_light_control, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared after super.onDestroyView so the detached views can be released;
        // onViewChanged binds them again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        barTitle = null;
        panelSecondary = null;
        rgpControlType = null;
        rbnControlLight = null;
        rbnControlFan = null;
        txvTitle = null;
        imbActionRight = null;
        imbActionLeft = null;
        panelLightControl = null;
        panelFanControl = null;
        txvZZZ = null;
        txvTimer = null;
        txvEffect = null;
        txvSave = null;
        vsbTemper = null;
        vsbBrightness = null;
        cpvDisk = null;
        btnControlColor1 = null;
        btnControlColor2 = null;
        btnControlColor3 = null;
        btnControlColor4 = null;
        btnControlColor5 = null;
        btnControlColor6 = null;
        btnControlColor7 = null;
    }

    /**
     * Called from onCreate before super.onCreate; it registers this fragment with the notifier
     * made current there and fills both intent filters.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_LIGHT_ON_OFF");
        intentFilter2_.addAction("com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires after super.onViewCreated, when contentView_ is already set, so every lookup in
        // onViewChanged searches the new view tree.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builds instances of this subclass; the fragment it returns is an LightControlFragment_
     * holding the builder's arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is missing from the layout; panelLightControl and
        // panelFanControl are stored without a cast.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        panelSecondary = ((ViewGroup) hasViews.internalFindViewById(R.id.panelSecondary));
        rgpControlType = ((RadioGroup) hasViews.internalFindViewById(R.id.rgpControlType));
        rbnControlLight = ((RadioButton) hasViews.internalFindViewById(R.id.rbnControlLight));
        rbnControlFan = ((RadioButton) hasViews.internalFindViewById(R.id.rbnControlFan));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionRight = ((ImageView) hasViews.internalFindViewById(R.id.imbActionRight));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        panelLightControl = hasViews.internalFindViewById(R.id.panelLightControl);
        panelFanControl = hasViews.internalFindViewById(R.id.panelFanControl);
        txvZZZ = ((TextView) hasViews.internalFindViewById(R.id.txvZZZ));
        txvTimer = ((TextView) hasViews.internalFindViewById(R.id.txvTimer));
        txvEffect = ((TextView) hasViews.internalFindViewById(R.id.txvEffect));
        txvSave = ((TextView) hasViews.internalFindViewById(R.id.txvSave));
        vsbTemper = ((VerticalSeekBar) hasViews.internalFindViewById(R.id.vsbTemper));
        vsbBrightness = ((VerticalSeekBar) hasViews.internalFindViewById(R.id.vsbBrightness));
        cpvDisk = ((ColorPickerView) hasViews.internalFindViewById(R.id.cpvDisk));
        btnControlColor1 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor1));
        btnControlColor2 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor2));
        btnControlColor3 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor3));
        btnControlColor4 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor4));
        btnControlColor5 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor5));
        btnControlColor6 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor6));
        btnControlColor7 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor7));
        {
            // A listener is attached only when the view exists; rbnControlLight and the other
            // fields bound above without a block like this get no click handler here.
            View view = hasViews.internalFindViewById(R.id.imbActionRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        imbActionRightClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            // Only the fan radio button forwards its clicks, to rbnControlFanClicked; the light
            // button's clicks are not wired here.
            View view = hasViews.internalFindViewById(R.id.rbnControlFan);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        rbnControlFanClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvZZZ);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        txvZZZClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvTimer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        txvTimerClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvEffect);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        txvEffectClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvSave);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        txvSaveClicked();
                    }

                }
                );
            }
        }
        {
            // The seven colour buttons each forward to their own numbered handler; any button
            // missing from the layout is skipped.
            View view = hasViews.internalFindViewById(R.id.btnControlColor1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor1Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor2Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor3Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor4Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor5);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor5Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor6);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor6Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor7);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnControlColor7Clicked();
                    }

                }
                );
            }
        }
        // Runs last, so init() sees every view field bound and every click listener attached.
        init();
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before super.onDestroy, while getActivity() still returns the host
        // used when the receivers were registered in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiveLightOnOffReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onConnectNewDeviceReceiver_);
        super.onDestroy();
    }

    /**
     * Builder whose build() creates the subclass, so the lookups, listeners and receivers above
     * apply to the fragment it returns.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LightControlFragment>
    {


        @Override
        public LightControlFragment build() {
            // Creates the subclass rather than LightControlFragment and hands it the arguments
            // bundle gathered by FragmentBuilder.
            LightControlFragment_ fragment_ = new LightControlFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
