/*
 * Subclass of PlayerActivity that does the wiring its annotations ask for, using
 * AndroidAnnotations: the audio service, two broadcast receivers, view fields, click listeners and
 * an intent builder. onCreate registers the activity on its own notifier and registers both
 * receivers, then sets the layout. Each setContentView fires the notifier, and onViewChanged fills
 * every view field, attaches the click handlers and finally calls init(). The receivers live from
 * onCreate until onDestroy. Screens start this activity through intent(...), which accepts a
 * context, a framework fragment or a support fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerActivity_
    extends PlayerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter receiveFilter_ = new IntentFilter();
    private final BroadcastReceiver receiveReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity_.this.receive(intent);
        }

    }
    ;
    private final IntentFilter volumeChangeFilter_ = new IntentFilter();
    private final BroadcastReceiver receiveVolumeChangeReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity_.this.receiveVolumeChange(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps init_ so its registration attaches to this activity's notifier. The old
        // notifier is back before setContentView runs, but notification goes through the field
        // directly, so the layout still reaches onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after super.onCreate, init() runs inside onCreate once the
        // base class's onCreate has returned.
        setContentView(R.layout.activity_player);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go to the activity window; an id missing from the layout yields null, which the
        // click wiring below allows for.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The AudioManager comes from the application context rather than from the activity.
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // One filter carries both player actions, so one receiver forwards both to receive(),
        // which tells them apart by action. Volume changes go to receiveVolumeChange. Both
        // receivers are registered before the layout exists, and receive() ignores intents until
        // the service is bound.
        receiveFilter_.addAction("com.evlezo.activity.actions.ACTION_NEW_SONG");
        receiveFilter_.addAction("com.evlezo.activity.actions.ACTION_NEW_STATE");
        volumeChangeFilter_.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiveReceiver_, receiveFilter_);
        registerReceiver(receiveVolumeChangeReceiver_, volumeChangeFilter_);
    }

    /**
     * All three setContentView overloads notify, so the views are bound whichever one is used.
     */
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

    public static PlayerActivity_ .IntentBuilder_ intent(Context context) {
        return new PlayerActivity_ .IntentBuilder_(context);
    }

    public static PlayerActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PlayerActivity_ .IntentBuilder_(fragment);
    }

    public static PlayerActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PlayerActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before init() is called at the end, and init() uses them.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionRight = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionRight));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        txvName = ((TextView) hasViews.internalFindViewById(R.id.txvName));
        txvArtist = ((TextView) hasViews.internalFindViewById(R.id.txvArtist));
        skbVolume = ((SeekBar) hasViews.internalFindViewById(R.id.skbVolume));
        imvDisk = ((ImageView) hasViews.internalFindViewById(R.id.imvDisk));
        imvNeedle = ((ImageView) hasViews.internalFindViewById(R.id.imvNeedle));
        btnMusicLight = ((CheckBox) hasViews.internalFindViewById(R.id.btnMusicLight));
        txvElapseTime = ((TextView) hasViews.internalFindViewById(R.id.txvElapseTime));
        skbElapse = ((SeekBar) hasViews.internalFindViewById(R.id.skbElapse));
        txvFullTime = ((TextView) hasViews.internalFindViewById(R.id.txvFullTime));
        btnOrder = ((ImageButton) hasViews.internalFindViewById(R.id.btnOrder));
        btnPrev = ((ImageButton) hasViews.internalFindViewById(R.id.btnPrev));
        btnPlay = ((ImageButton) hasViews.internalFindViewById(R.id.btnPlay));
        btnNext = ((ImageButton) hasViews.internalFindViewById(R.id.btnNext));
        btnList = ((ImageButton) hasViews.internalFindViewById(R.id.btnList));
        {
            // A handler is attached only if its view exists; a missing id leaves that button
            // without a handler and raises no error.
            View view = hasViews.internalFindViewById(R.id.imbActionRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.imbActionRightClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnPlay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnPlayClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnOrder);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnOrderClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnPrev);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnPrevClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnNext);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnNextClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnList);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnListClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnMusicLight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlayerActivity_.this.btnMusicLightClicked();
                    }

                }
                );
            }
        }
        // init() runs last, after the fields and listeners are in place; it starts and binds the
        // music service.
        init();
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before super.onDestroy, which unbinds the service and clears
        // the handler callbacks.
        unregisterReceiver(receiveReceiver_);
        unregisterReceiver(receiveVolumeChangeReceiver_);
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlayerActivity_ .IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PlayerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached. The
            // fragment is kept so a result goes back to it.
            super(fragment.getActivity(), PlayerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an Activity context.
            // Any other context starts the activity with no result, and requestCode is not used.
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
