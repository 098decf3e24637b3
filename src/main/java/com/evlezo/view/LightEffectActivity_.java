/*
 * Adds view binding and launching helpers to LightEffectActivity. onCreate makes its own notifier
 * current, registers the activity as its listener, calls super.onCreate, restores the previous
 * notifier and then sets the activity_light_effect2 layout. Each setContentView override fires the
 * notifier, which runs onViewChanged: the fields are bound, click listeners are attached to the
 * left action button and the twelve panels, and init() is called last. The static intent methods
 * return an IntentBuilder_ aimed at this class that starts it from a Context, a support Fragment
 * or a platform Fragment.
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

public final class LightEffectActivity_
    extends LightEffectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener; each setContentView override fires it so the views are
     * bound again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the static registration in init_ lands on it;
        // super.onCreate runs before any layout is set, so the view fields are still null at that
        // point.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The notifier is restored before setContentView, which fires onViewChangedNotifier_
        // directly rather than through the current one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout through the override below, which notifies and so runs onViewChanged and
        // then init().
        setContentView(R.layout.activity_light_effect2);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches the activity's content view; returns null for an id not in the layout, and the
        // cast is unchecked.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call to a setContentView variant binds the views again and reruns init(), which
        // re-reads the data and redraws the badges.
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
     * Each intent method picks the constructor that records who starts the activity, which
     * startForResult uses to choose how to launch.
     */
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
        // Binds the fields LightEffectActivity uses; a missing id leaves its field null, and
        // init() would then fail as it fills effectViews and updates the badges.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        panelNight = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelNight));
        panelMorning = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelMorning));
        panelReading = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelReading));
        panelDancing = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelDancing));
        panelStars = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelStars));
        panelRomantic = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelRomantic));
        panelRainbow = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelRainbow));
        panelFlashing = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelFlashing));
        panelBreathing = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelBreathing));
        panelMeetingRoom = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelMeetingRoom));
        panelSecret = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelSecret));
        panelSideLight = ((BGABadgeImageView) hasViews.internalFindViewById(R.id.panelSideLight));
        {
            // Wires each click to its handler only when the view exists; panelSideLight is wired
            // as well, though it has no badge.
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
            View view = hasViews.internalFindViewById(R.id.panelNight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelNightClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelMorning);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelMorningClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelReading);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelReadingClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelDancing);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelDancingClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelStars);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelStarsClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelRomantic);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelRomanticClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelRainbow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelRainbowClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelFlashing);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelFlashingClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelBreathing);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelBreathingClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelMeetingRoom);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelMeetingRoomClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelSecret);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelSecretClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.panelSideLight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        panelSideLightClicked();
                    }

                }
                );
            }
        }
        // Runs after every field is bound and every listener attached, matching the point where
        // the superclass expects its views.
        init();
    }

    /**
     * Builds the intent for this subclass, so the binding above applies to any activity it starts.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the constructor that was used; both stay null when
         * the builder was made from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LightEffectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity serves as the intent context, while the fragment itself is
            // kept so that it receives the result.
            super(fragment.getActivity(), LightEffectActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LightEffectActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context;
            // with any other Context, startActivity is used, so requestCode is dropped and no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Passes lastOptions, the launch options stored in the builder, along with the
                    // request code.
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context so the caller can chain steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
