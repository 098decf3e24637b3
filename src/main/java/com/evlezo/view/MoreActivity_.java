/*
 * Subclass of MoreActivity that binds its annotated views and click handlers, and builds intents
 * that open it. onCreate makes its own OnViewChangedNotifier current while init_ registers the
 * activity as a listener, then puts the previous notifier back. Each setContentView overload then
 * notifies it, which reaches onViewChanged. That method looks the views up through
 * internalFindViewById, attaches listeners that forward to the click methods, and calls init last.
 * IntentBuilder_ opens the screen from a Context, a platform Fragment or a support Fragment.
 */
package com.evlezo.view;

import android.app.Activity;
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

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreActivity_ extends MoreActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; this activity's
     * setContentView overloads notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current before init_ runs so that the registration lands in
        // onViewChangedNotifier_. Restoring the previous one afterwards keeps later registrations
        // elsewhere from reaching this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The overridden setContentView then triggers
        // onViewChanged, so the views are bound here inside onCreate.
        setContentView(R.layout.activity_more);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up ids on this activity through the HasViews interface; the
        // generic return type spares the casts.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notification the view fields stay null and init is never called.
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

    public static MoreActivity_.IntentBuilder_ intent(Context context) {
        return new MoreActivity_.IntentBuilder_(context);
    }

    public static MoreActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MoreActivity_.IntentBuilder_(fragment);
    }

    public static MoreActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MoreActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout yields null here, and the null checks below then skip that
        // view's listener.
        barTitle = hasViews.internalFindViewById(R.id.barTitle);
        txvTitle = hasViews.internalFindViewById(R.id.txvTitle);
        imbActionLeft = hasViews.internalFindViewById(R.id.imbActionLeft);
        btnCheckUpdate = hasViews.internalFindViewById(R.id.btnCheckUpdate);
        txvVersion = hasViews.internalFindViewById(R.id.txvVersion);
        if (imbActionLeft!= null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreActivity_.this.imbActionLeftClicked();
                }

            }
            );
        }
        if (btnCheckUpdate!= null) {
            btnCheckUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreActivity_.this.btnCheckUpdateClicked();
                }

            }
            );
        }
        // Called last so that MoreActivity.init sees txvVersion already assigned.
        init();
    }

    /**
     * Fluent builder over ActivityIntentBuilder. It keeps whichever fragment it was built from, so
     * that a result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MoreActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MoreActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent is built from the fragment's host activity, so the fragment must be
            // attached when this runs.
            super(fragment.getActivity(), MoreActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MoreActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference is the support fragment, then the platform fragment, then an
            // Activity context. Any other context starts the screen without a result, and
            // requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
