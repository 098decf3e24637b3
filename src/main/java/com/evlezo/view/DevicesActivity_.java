/*
 * Extends DevicesActivity with view binding, click wiring, result routing and intent building.
 * During onCreate it installs its own OnViewChangedNotifier, registers itself on it, then restores
 * the previous one. Each later setContentView call fires that notifier, which runs onViewChanged
 * to look up the toolbar, buttons, title and RecyclerView, attach click handlers and call init().
 * IntentBuilder_ starts the activity from a Context, a framework Fragment or a support Fragment.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DevicesActivity_
        extends DevicesActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, so that registerOnViewChangedListener attaches this
        // activity to its own notifier rather than the one that was current; the previous notifier
        // is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, so views are bound and init() runs as
        // the last step of onCreate.
        setContentView(R.layout.activity_devices);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is taken from the caller, so a view of the wrong type fails with
        // ClassCastException where the result is cast in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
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
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        txvTitle = (TextView) hasViews.internalFindViewById(R.id.txvTitle);
        rcvContent = (RecyclerView) hasViews.internalFindViewById(R.id.rcvContent);
        // Ids missing from the layout yield null, so listeners are attached only to buttons that
        // exist; init() still runs either way.
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevicesActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevicesActivity_.this.imbActionRightClicked();
                }
            });
        }
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 9 reach resultGroupEdit; super is called first so the rest
        // of the activity still sees every result.
        if (requestCode == 9) {
            resultGroupEdit(resultCode, data);
        }
    }

    /**
     * Remembers which fragment, if any, it was created from, so that startForResult can start from
     * that fragment; the Context constructor sets neither fragment field.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DevicesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DevicesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DevicesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in this order: support Fragment, framework Fragment, Activity
            // context, and finally a plain startActivity on a non-Activity context, where
            // requestCode is dropped and no result comes back. Only the support-fragment call
            // omits lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
