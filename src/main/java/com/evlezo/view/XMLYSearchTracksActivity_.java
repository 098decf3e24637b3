/*
 * Does the wiring the annotations on XMLYSearchTracksActivity ask for: reading the key, categoryId
 * and categoryName extras, binding the view fields by id, hooking the two toolbar buttons and then
 * calling init. onCreate registers this class as a view-change listener and injects the extras
 * before super.onCreate, and the later setContentView fires onViewChanged, which binds the views
 * and runs init. IntentBuilder_ puts those extras on an intent and starts this activity from a
 * context, a platform fragment or a support fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlezo.activity.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XMLYSearchTracksActivity_ extends XMLYSearchTracksActivity
    implements HasViews, OnViewChangedListener
{

    public static final String CATEGORY_ID_EXTRA = "categoryId";
    public static final String CATEGORY_NAME_EXTRA = "categoryName";
    public static final String KEY_EXTRA = "key";
    /**
     * Receives this activity as listener in init_ and fires onViewChanged each time content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current so the registration in init_ lands on it, then
        // restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so init runs only after super.onCreate and after
        // the extras are read.
        setContentView(R.layout.activity_xmly_search_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's type must match the view found under that id.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before any view exists, so init already sees the key and category
        // values.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so calling one again rebinds the views and runs
        // init again.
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
        // Binds each field by id; a view absent from the layout leaves its field null.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        imbActionRight = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionRight));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        ptrClassic = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.ptrClassic));
        rgpSearch = ((RadioGroup) hasViews.internalFindViewById(R.id.rgpSearch));
        rbnAlbum = ((AppCompatRadioButton) hasViews.internalFindViewById(R.id.rbnAlbum));
        rbnTrack = ((AppCompatRadioButton) hasViews.internalFindViewById(R.id.rbnTrack));
        srvFilter = ((SearchView) hasViews.internalFindViewById(R.id.srvFilter));
        // The click hookups are skipped when a button is absent, so a layout without it causes no
        // null dereference.
        if (imbActionLeft!= null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    imbActionLeftClicked();
                }

            }
            );
        }
        if (imbActionRight!= null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    imbActionRightClicked();
                }

            }
            );
        }
        // Called last, after every view field is assigned.
        init();
    }

    private void injectExtras_() {
        // Only keys present in the extras overwrite fields; absent ones keep their defaults (""
        // for key, 0 for the longs).
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(KEY_EXTRA)) {
                key = extras_.getString(KEY_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
                categoryId = extras_.getLong(CATEGORY_ID_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_NAME_EXTRA)) {
                categoryName = extras_.getLong(CATEGORY_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras into the fields but runs neither init nor a search.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Only one of the two fragment fields is set, depending on which constructor built the
         * builder.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, XMLYSearchTracksActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as context; the fragment is kept so a result can be
            // sent back to it.
            super(fragment.getActivity(), XMLYSearchTracksActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), XMLYSearchTracksActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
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
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Setter for key
         */
        public IntentBuilder_ key(String key) {
            // Stored under the same key injectExtras_ reads back.
            return super.extra(KEY_EXTRA, key);
        }

        /**
         * Setter for categoryId
         */
        public IntentBuilder_ categoryId(long categoryId) {
            // Stored under CATEGORY_ID_EXTRA, read back as a long by injectExtras_.
            return super.extra(CATEGORY_ID_EXTRA, categoryId);
        }

        /**
         * Setter for categoryName
         */
        public IntentBuilder_ categoryName(long categoryName) {
            // Stored as a long under CATEGORY_NAME_EXTRA, matching getLong in injectExtras_.
            return super.extra(CATEGORY_NAME_EXTRA, categoryName);
        }

    }

}
