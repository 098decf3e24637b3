/*
 * Subclass through which the category screen is launched: it finds the views by id, binds the
 * back, player, empty-view and grid item listeners, then calls init, and it provides a builder
 * that starts the screen. onCreate makes its own notifier current around the base onCreate, so the
 * registration in init_ goes to it, then restores the previous one and sets the layout. Every
 * setContentView overload notifies that notifier, so onViewChanged runs once the views exist. It
 * reads no extras, so its builder only decides how the activity is started.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XMLYCategoriesActivity_
        extends XMLYCategoriesActivity
        implements HasViews, OnViewChangedListener {

    /**
     * This activity is registered on it in init_, and each setContentView overload notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration during init_ goes to this notifier because it stays current until it is
        // restored below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and therefore init.
        setContentView(R.layout.activity_xmly_categories);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T comes from the caller's expected type; a wrong view type fails at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Only the listener is registered; this screen reads no extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout exists, so the lookups in onViewChanged find the views.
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

    /**
     * Starts a builder from a Context, a platform Fragment or a support Fragment.
     */
    public static XMLYCategoriesActivity_.IntentBuilder_ intent(Context context) {
        return new XMLYCategoriesActivity_.IntentBuilder_(context);
    }

    public static XMLYCategoriesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new XMLYCategoriesActivity_.IntentBuilder_(fragment);
    }

    public static XMLYCategoriesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new XMLYCategoriesActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout stays null; listeners are attached only to the ones
        // found.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        imbActionRight = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionRight));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        txtMarkContent = ((TextView) hasViews.internalFindViewById(R.id.txtMarkContent));
        grvItems = ((GridView) hasViews.internalFindViewById(R.id.grvItems));
        txvEmpty = ((TextView) hasViews.internalFindViewById(R.id.txvEmpty));
        edtSearch = ((SearchView) hasViews.internalFindViewById(R.id.edtSearch));
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XMLYCategoriesActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XMLYCategoriesActivity_.this.imbActionRightClicked();
                }
            });
        }
        if (txvEmpty != null) {
            txvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XMLYCategoriesActivity_.this.txvEmptyClicked();
                }
            });
        }
        if (grvItems != null) {
            grvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // Fetches the tapped item from the grid's adapter and casts it to Category
                    // before passing it on.
                    XMLYCategoriesActivity_.this.grvItems(((Category) parent.getAdapter().getItem(i)));
                }
            });
        }
        // init runs after all lookups and bindings, because it uses grvItems, txvEmpty and
        // edtSearch.
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<XMLYCategoriesActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, XMLYCategoriesActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is the context; the fragment is kept so the result is
            // delivered to it.
            super(fragment.getActivity(), XMLYCategoriesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), XMLYCategoriesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so the activity starts without
                        // the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
