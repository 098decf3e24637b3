/*
 * Opens a full-screen pager over a list of Photo objects and lets other screens launch it with
 * typed extras. onCreate first copies the launch intent's extras into the inherited fields. It
 * then runs the superclass onCreate and sets the layout, which notifies this class so it can bind
 * the pager and indicator and call init(). IntentBuilder_ writes the same four keys that
 * injectExtras_ reads. It starts the activity from a support fragment, a platform fragment, an
 * Activity or a plain Context, whichever was given.
 */
package evdenix.me.base.component;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evlezo.activity.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import evdenix.me.base.db.Photo;

public final class ImagePagerActivity_ extends ImagePagerActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These four keys are shared by the builder setters and injectExtras_, so renaming one changes
     * both the sending and the reading side.
     */
    public static final String IN_EDIT_EXTRA = "inEdit";
    public static final String DEFAULT_POSITION_EXTRA = "defaultPosition";
    public static final String SHOW_DESCRIPTION_EXTRA = "showDescription";
    public static final String PHOTO_LIST_EXTRA = "photoList";
    /**
     * Owned by this activity; it holds listeners registered during onCreate and tells them when
     * the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that the registration in init_ lands on it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras are already in the fields when the superclass
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which leads to onViewChanged; the views are
        // bound and init() runs only after this call.
        setContentView(R.layout.activity_image_pager);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a caller expecting the wrong view type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after super has installed the content, so
        // listeners can find views by id.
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

    public static ImagePagerActivity_.IntentBuilder_ intent(Context context) {
        return new ImagePagerActivity_.IntentBuilder_(context);
    }

    public static ImagePagerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ImagePagerActivity_.IntentBuilder_(fragment);
    }

    public static ImagePagerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImagePagerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are looked up in the new content before init() is called, so init() sees both
        // views and the extras injected in onCreate.
        vpgGallery = ((ViewPager) hasViews.internalFindViewById(R.id.vpgGallery));
        indicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        init();
    }

    private void injectExtras_() {
        // With no extras on the intent the bundle is null and no field is touched.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // A field is overwritten only when its key is present; a missing key leaves the
            // field's current value.
            if (extras_.containsKey(IN_EDIT_EXTRA)) {
                inEdit = extras_.getBoolean(IN_EDIT_EXTRA);
            }
            if (extras_.containsKey(DEFAULT_POSITION_EXTRA)) {
                defaultPosition = extras_.getInt(DEFAULT_POSITION_EXTRA);
            }
            if (extras_.containsKey(SHOW_DESCRIPTION_EXTRA)) {
                showDescription = extras_.getBoolean(SHOW_DESCRIPTION_EXTRA);
            }
            if (extras_.containsKey(PHOTO_LIST_EXTRA)) {
                photoList = extras_.getParcelableArrayList(PHOTO_LIST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the replacing intent; any key absent from it keeps the value taken
        // from the earlier intent.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ImagePagerActivity_.IntentBuilder_> {

        /**
         * The constructor sets at most one of these, and startForResult uses it to decide who
         * launches the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImagePagerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), ImagePagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImagePagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context, so the result goes back to the fragment when one was given.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so requestCode is dropped and
                        // this is an ordinary start.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining; for example,
         * intent(ctx).defaultPosition(2) stores 2 under "defaultPosition", and injectExtras_
         * copies it into defaultPosition.
         */
        public ImagePagerActivity_.IntentBuilder_ inEdit(boolean inEdit) {
            return super.extra(IN_EDIT_EXTRA, inEdit);
        }

        public ImagePagerActivity_.IntentBuilder_ defaultPosition(int defaultPosition) {
            return super.extra(DEFAULT_POSITION_EXTRA, defaultPosition);
        }

        public ImagePagerActivity_.IntentBuilder_ showDescription(boolean showDescription) {
            return super.extra(SHOW_DESCRIPTION_EXTRA, showDescription);
        }

        /**
         * Stored as a parcelable list and read back with getParcelableArrayList under the same
         * key.
         */
        public ImagePagerActivity_.IntentBuilder_ photoList(ArrayList<Photo> photoList) {
            return super.extra(PHOTO_LIST_EXTRA, photoList);
        }

    }

}
