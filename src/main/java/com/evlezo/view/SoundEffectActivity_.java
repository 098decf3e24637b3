/*
 * Wires SoundEffectActivity to activity_sound_effect2. onCreate makes this activity's notifier
 * current while the superclass runs, then sets the layout, and every setContentView overload
 * triggers onViewChanged. That method binds nine fields and attaches seven click handlers, one for
 * the back button and six for the badge image panels. It finishes with init(). IntentBuilder_
 * carries the target class and chooses the launcher that will receive any result.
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
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundEffectActivity_
    extends SoundEffectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only listeners registered during the swap in onCreate hear this notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier and keeps the old one, which is restored once super.onCreate
        // returns. Registration in init_ therefore lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the swap ends, but the overridden setContentView notifies
        // onViewChangedNotifier_ directly, so binding still runs.
        setContentView(R.layout.activity_sound_effect2);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's target type; the result is null when the id is absent.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notify the fields would stay null and no handler would be attached.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type in the layout, and a missing id leaves its field
        // null.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        panelSoft = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelSoft));
        panelClassical = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelClassical));
        panelJazz = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelJazz));
        panelPop = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelPop));
        panelRock = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelRock));
        panelBass = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelBass));
        {
            // Each handler block looks its view up again instead of reading the field just set. A
            // null result skips that handler.
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Calls the outer activity's method and ignores the clicked view argument.
                        imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelSoft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Each of the six panels routes to its own method, named after the panel's
                        // id.
                        panelSoftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelClassical);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelClassicalClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelJazz);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelJazzClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelPop);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelPopClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelRock);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelRockClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelBass);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelBassClicked();
                    }

                }
                );
            }
        }
        // Runs after all nine fields and seven handlers are in place.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * Context constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SoundEffectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached.
            super(fragment.getActivity(), SoundEffectActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SoundEffectActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher order is support fragment, then platform fragment, then Activity context,
            // and the result returns to whichever started it. lastOptions is not passed to the
            // support fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get results back, so the activity is
                        // started without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so the caller can make follow-up calls.
            return new PostActivityStarter(context);
        }

    }

}
