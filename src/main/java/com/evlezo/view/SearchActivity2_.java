/*
 * Extends SearchActivity2 with AndroidAnnotations wiring for the search screen. onCreate creates
 * the preferences helper, registers for view-change notifications and subscribes a local receiver
 * for device-disconnect broadcasts. It then inflates activity_search, so onViewChanged binds the
 * views, hooks up three click handlers and calls init(). Activity results and permission results
 * are routed to the base class's handlers by request code. doScanAfter23 is wrapped so that it
 * reaches the base implementation only through SearchActivity2PermissionsDispatcher.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gelitenight.waveview.library.WaveView;
import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity2_
        extends SearchActivity2
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; it is current only while init_ registers this activity, and later
     * setContentView calls fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so the swap must
        // surround init_; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // appPref is assigned before super.onCreate, so the base class's onCreate can already read
        // preferences.
        appPref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The receiver is registered here and unregistered in onDestroy. It only hears broadcasts
        // sent through LocalBroadcastManager in this process.
        intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_DEVICE_DISCONNECTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveDeviceDisconnectedReceiver_, intentFilter1_);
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
        // panelRoot and panelTop are kept as plain View, and the right action button is held only
        // in a local for its listener. A missing id leaves the field null.
        panelRoot = hasViews.internalFindViewById(R.id.panelRoot);
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        panelTop = hasViews.internalFindViewById(R.id.panelTop);
        wave = ((WaveView) hasViews.internalFindViewById(R.id.wave));
        txvSearch = ((TextView) hasViews.internalFindViewById(R.id.txvSearch));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        View view_imbActionRight = hasViews.internalFindViewById(R.id.imbActionRight);
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchActivity2_.this.imbActionLeftClicked();
                }
            }
            );
        }
        if (view_imbActionRight != null) {
            view_imbActionRight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchActivity2_.this.imbActionRightClicked();
                }
            }
            );
        }
        if (txvSearch != null) {
            txvSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchActivity2_.this.txvSearchClicked();
                }
            }
            );
        }
        // init() runs after all bindings and listeners are in place.
        init();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveDeviceDisconnectedReceiver_);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 97, 98 and 99 select the edit, permission-settings and Bluetooth handlers. Any
        // other code is left to super, which has already run.
        switch (requestCode) {
            case 97:
                resultEdit(resultCode, data);
                break;
            case 98:
                resultPerMissionSetting(resultCode, data);
                break;
            case 99:
                resultBluetooth(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the dispatcher has handled the result, the flag is cleared so the next
        // doScanAfter23 call goes through the permission check again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SearchActivity2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        permissionDispatcherCalled_ = false;
    }

    @Override
    void doScanAfter23() {
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            SearchActivity2PermissionsDispatcher.doScanAfter23WithPermissionCheck(this);
        } else {
            permissionDispatcherCalled_ = false;
            super.doScanAfter23();
        }
    }

    /**
     * Set while a permission check started by doScanAfter23 is in progress.
     */
    private boolean permissionDispatcherCalled_;
    /**
     * Filled with the disconnect action in init_. Field initializers run before onCreate, so the
     * filter exists by then.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity2_.class);
        }

        /**
         * The fragment must be attached, because its getActivity() is used as the context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity2_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order is support fragment, then platform fragment, then an Activity context. A
         * plain Context starts the activity without a result, and requestCode is unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    /**
     * Created with the instance, so it already exists when init_ registers it.
     */
    private final BroadcastReceiver receiveDeviceDisconnectedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras;
            // Missing extras become an empty Bundle, so a broadcast without a mac extra passes
            // null to receiveDeviceDisconnected instead of throwing.
            if ((intent.getExtras()!= null)) {
                intentExtras = (intent.getExtras());
            } else {
                intentExtras = new Bundle();
            }
            String deviceMac = intentExtras.getString("mac");
            SearchActivity2_.this.receiveDeviceDisconnected(deviceMac);
        }
    };

}
