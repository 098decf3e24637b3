/*
 * Subclass of WebViewActivity that fills its extras and views and then runs its init(). The order
 * matters: init_ injects path and title before the parent's onCreate. setContentView, run after
 * the previous notifier is restored, fires onViewChanged, which binds the four views, wires the
 * back button and only then calls init(). The builder writes the same keys that injectExtras_
 * reads, and chooses how to start the screen.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks and intent extras for WebViewActivity. Start it through
 * intent(...).
 */
public final class WebViewActivity_
        extends WebViewActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the builder's path and title methods and injectExtras_; they equal the field
     * names in WebViewActivity.
     */
    public static final String PATH_EXTRA = "path";
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the displaced notifier, so the registration in init_ goes to
        // this instance's notifier and the old one is restored below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate and before the layout is set, so path and
        // title are already filled when init() runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged and so init(), which means the page starts loading here.
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; the explicit casts in onViewChanged are where a wrong view
        // class fails.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration comes first, while this instance's notifier is current; the extras are then
        // read from the starting intent.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each variant notifies, so setting a layout again rebinds the fields and also re-runs
        // init(), loading path again.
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

    public static WebViewActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewActivity_.IntentBuilder_(context);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new WebViewActivity_.IntentBuilder_(fragment);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new WebViewActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.imbActionLeftClicked();
                }
            });
        }
        // Last, because init() reads txvTitle and webView and so needs every field assigned.
        init();
    }

    /**
     * Example: extras holding only title set title and leave path as before, null on first
     * creation; an intent with no extras gives null here and changes neither field.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite the fields.
        if (extras_!= null) {
            if (extras_.containsKey(PATH_EXTRA)) {
                path = extras_.getString(PATH_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes the extras but does not reload the page or the title.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<WebViewActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        /**
         * The intent's context comes from fragment.getActivity(), so the fragment needs to be
         * attached; it is kept so the result is delivered to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Most specific caller first, so the result reaches it. On the support fragment path
            // the builder's options are not passed; from a plain Context no result can return, so
            // requestCode is unused there.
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

        public WebViewActivity_.IntentBuilder_ path(String path) {
            // Stored under PATH_EXTRA in the builder's intent; injectExtras_ copies it into path
            // when the activity is created.
            return super.extra(PATH_EXTRA, path);
        }

        public WebViewActivity_.IntentBuilder_ title(String title) {
            // Same for TITLE_EXTRA, which becomes the toolbar text in init().
            return super.extra(TITLE_EXTRA, title);
        }
    }
}
