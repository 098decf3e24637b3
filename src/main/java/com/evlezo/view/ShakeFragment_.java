/*
 * Binds ShakeFragment's views once its view exists. onCreate only creates the preferences and
 * registers the listener, onCreateView keeps the root view, and onViewCreated fires the notifier.
 * onViewChanged then fills six fields, hooks three click handlers and calls init(). onDestroyView
 * clears the root and every bound field, so lookups between views return null. A returning
 * REQUEST_SETTING result goes to resultSetting, and FragmentBuilder_ creates this class with the
 * builder's arguments.
 */
package com.evlezo.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeFragment_
        extends ShakeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view. It is null before onCreateView and after onDestroyView, which is
     * what internalFindViewById checks.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view, and fragment_shake is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shake, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be released; the next
        // onViewCreated binds fresh ones.
        contentView_ = null;
        barTitle = null;
        imbActionLeft = null;
        imbActionRight = null;
        imvShake = null;
        btnSetting = null;
        txvCurrent = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is called in onCreate, where the fragment is already attached, so pref is
        // set before any view callback.
        pref = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a view rebuilt from the back stack rebinds the fields
        // and calls init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        imvShake = (ImageView) hasViews.internalFindViewById(R.id.imvShake);
        btnSetting = (Button) hasViews.internalFindViewById(R.id.btnSetting);
        txvCurrent = (TextView) hasViews.internalFindViewById(R.id.txvCurrent);
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.imbActionRightClicked();
                }
            });
        }
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.imbActionLeftClicked();
                }
            });
        }
        if (btnSetting != null) {
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.btnSettingClicked();
                }
            });
        }
        // init() runs with every field and handler already in place.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, and only REQUEST_SETTING is dispatched here.
        switch (requestCode) {
            case REQUEST_SETTING:
                resultSetting(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ShakeFragment> {

        @Override
        public ShakeFragment build() {
            // The subclass is built so that the view binding above runs, though the declared
            // return type is the superclass.
            ShakeFragment_ fragment_ = new ShakeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
