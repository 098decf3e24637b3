/*
 * Subclass of XMLYHotTracksActivity that does the wiring its annotations ask for. On creation it
 * copies the tagName and albumId extras into the parent's fields, then after setContentView looks
 * up the annotated views, attaches the two button click handlers and calls init. IntentBuilder_
 * builds an intent for this class that carries the same two extras and starts it from a Context, a
 * platform Fragment or a support Fragment.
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XMLYHotTracksActivity_ extends XMLYHotTracksActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys must match both the ones read in injectExtras_ and the ones written by
     * IntentBuilder_.
     */
    public final static String TAG_NAME_EXTRA = "tagName";
    public final static String ALBUM_ID_EXTRA = "albumId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this activity's own one during creation, so the
        // listener registered in init_ lands here; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate so tagName and albumId are set before init can
        // use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView notifies onViewChanged, which binds the views and then runs init.
        setContentView(R.layout.activity_xmly_ptr_load_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller's chosen type decides what is returned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content view binds the views and
        // runs init again.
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

    /**
     * Fields are assigned before the click listeners and init, which is the order init needs,
     * since it uses txvTitle, rcvContent and ptrClassic.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        imbActionRight = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionRight));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        ptrClassic = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.ptrClassic));
        View view_imbActionLeft = hasViews.internalFindViewById(R.id.imbActionLeft);
        if (view_imbActionLeft != null) {
            view_imbActionLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imbActionLeftClicked();
                }
            });
        }
        View view_imbActionRight = hasViews.internalFindViewById(R.id.imbActionRight);
        if (view_imbActionRight != null) {
            view_imbActionRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imbActionRightClicked();
                }
            });
        }
        init();
    }

    private void injectExtras_() {
        // A missing key leaves the field at its default: tagName null and albumId 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TAG_NAME_EXTRA)) {
                tagName = extras_.getString(TAG_NAME_EXTRA);
            }
            if (extras_.containsKey(ALBUM_ID_EXTRA)) {
                albumId = extras_.getLong(ALBUM_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent updates the extras, but the list is not reloaded here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, XMLYHotTracksActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), XMLYHotTracksActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), XMLYHotTracksActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);

        }

        /**
         * Stores the title under the key that injectExtras_ reads back.
         */
        public IntentBuilder_ tagName(String tagName) {
            return super.extra(TAG_NAME_EXTRA, tagName);
        }

        /**
         * Stores the album id as a long, matching the getLong read in injectExtras_.
         */
        public IntentBuilder_ albumId(long albumId) {
            return super.extra(ALBUM_ID_EXTRA, albumId);
        }
    }
}
