/*
 * Extends HomeActivity with the wiring its annotated fields and hooks rely on. onCreate swaps in a
 * private notifier and injects preferences, the alarm service, intent extras and saved state. It
 * also registers a local broadcast receiver before the superclass runs, and setting the layout
 * then binds the views and calls init(). Activity results and permission callbacks are routed by
 * request code, and tryShare is gated behind a permission check. The nested builder creates
 * intents that carry the two boolean extras.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
  extends HomeActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra keys shared by the intent builder and injectExtras_; isLaunching uses the same key in
   * the saved-state bundle too.
   */
  public final static String TO_LOCAL_MUSIC_EXTRA = "toLocalMusic";
  public final static String IS_LAUNCHING_EXTRA = "isLaunching";
  /**
   * Toggles tryShare between the permission-check path and the real share;
   * onRequestPermissionsResult clears it so the next request starts with a check again.
   */
  private boolean permissionDispatcherCalled_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final IntentFilter intentFilter1_ = new IntentFilter();
  /**
   * Any local broadcast matching intentFilter1_ calls onConnectNewDevice; the receiver is
   * registered in init_ and unregistered in onDestroy.
   */
  private final BroadcastReceiver onConnectNewDeviceReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      onConnectNewDevice();
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this activity's notifier so the listener registration in init_ lands on it; the
    // previous notifier is put back after super.onCreate, and the layout set afterwards fires
    // notifyViewChanged, which binds views and calls init().
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so preferences, alarmManager and the extras are already set
    // before any superclass onCreate code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_home);
  }

  @Override
  public
  @Nullable
  <T extends android.view.View> T internalFindViewById(int id) {
    // The cast is unchecked here; the caller's own cast decides the view type.
    return ((T)(findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    appPreferences = new AppPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
    // Extras are read before the saved state, so a saved isLaunching overrides the intent: intent
    // true and saved false leaves false.
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
    intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE");
    // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
    // reach the receiver.
    LocalBroadcastManager.getInstance(this) .registerReceiver(onConnectNewDeviceReceiver_, intentFilter1_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies after the content is set, so onViewChanged re-binds
    // the fields to the new views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static com.evlezo.view.HomeActivity_.IntentBuilder_ intent(Context context) {
    return new com.evlezo.view.HomeActivity_.IntentBuilder_(context);
  }

  public static com.evlezo.view.HomeActivity_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
    return new com.evlezo.view.HomeActivity_.IntentBuilder_(supportFragment);
  }

  public static com.evlezo.view.HomeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new com.evlezo.view.HomeActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are looked up by id on the current content; an id missing from the layout leaves its
    // field null.
    panelRoot = ((DrawerLayout) hasViews.internalFindViewById(R.id.panelRoot));
    rcvDrawer = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvDrawer));
    panelContent = ((FrameLayout) hasViews.internalFindViewById(R.id.panelContent));
    rgpTabs = ((RadioGroup) hasViews.internalFindViewById(R.id.rgpTabs));
    rbnControl = ((RadioButton) hasViews.internalFindViewById(R.id.rbnControl));
    rbnMusic = ((RadioButton) hasViews.internalFindViewById(R.id.rbnMusic));
    rbnShake = ((RadioButton) hasViews.internalFindViewById(R.id.rbnShake));
    panelDesktop = hasViews.internalFindViewById(R.id.panelDesktop);
    // init() runs only after every field above is bound, so it can use them.
    init();
  }

  /**
   * A missing bundle or key leaves the field at its current value rather than resetting it to
   * false.
   */
  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(IS_LAUNCHING_EXTRA)) {
        isLaunching = extras_.getBoolean(IS_LAUNCHING_EXTRA);
      }
      if (extras_.containsKey(TO_LOCAL_MUSIC_EXTRA)) {
        toLocalMusic = extras_.getBoolean(TO_LOCAL_MUSIC_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras from the new intent; keys it lacks keep their earlier values, e.g. a new
    // intent with only toLocalMusic keeps the old isLaunching.
    injectExtras_();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only isLaunching is saved; toLocalMusic comes back from the activity's intent on recreation.
    outState.putBoolean(IS_LAUNCHING_EXTRA, isLaunching);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return ;
    }
    // getBoolean yields false when the key is absent.
    isLaunching = savedInstanceState.getBoolean(IS_LAUNCHING_EXTRA);
  }

  @Override
  public void onDestroy() {
    // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
    LocalBroadcastManager.getInstance(this) .unregisterReceiver(onConnectNewDeviceReceiver_);
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 96 goes to requestPermissionResult and 98 to resultDeviceSetting; other codes
    // are handled only by the superclass.
    switch (requestCode) {
      case 96:
        requestPermissionResult(resultCode, data);
        break;
      case 98:
        resultDeviceSetting(resultCode, data);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The dispatcher picks what to run from requestCode and grantResults; the flag is reset after
    // it so a later tryShare checks again.
    HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    permissionDispatcherCalled_ = false;
  }

  @Override
  public void tryShare() {
    // A call with the flag clear sets it and asks the dispatcher for a permission check; a call
    // while it is set clears it and runs the superclass share, so two calls in a row end in one
    // real share.
    if (!permissionDispatcherCalled_) {
      permissionDispatcherCalled_ = true;
      HomeActivityPermissionsDispatcher.tryShareWithPermissionCheck(this);
    } else {
      permissionDispatcherCalled_ = false;
      super.tryShare();
    }
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder<com.evlezo.view.HomeActivity_.IntentBuilder_>
  {

    /**
     * At most one fragment field is set, by the constructor used; both null means the builder
     * started from a plain Context.
     */
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, HomeActivity_.class);
    }

    public IntentBuilder_(Fragment supportFragment) {
      super(supportFragment.getActivity(), HomeActivity_.class);
      fragment_ = supportFragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), HomeActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
      // Dispatch order: support fragment (without the options bundle), framework fragment, then an
      // Activity context; any other Context starts without a request code, so no result comes
      // back.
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

    /**
     * These setters store booleans under the keys injectExtras_ reads, so a value set here reaches
     * the matching field on creation.
     */
    public com.evlezo.view.HomeActivity_.IntentBuilder_ isLaunching(boolean isLaunching) {
      return super.extra(IS_LAUNCHING_EXTRA, isLaunching);
    }

    public com.evlezo.view.HomeActivity_.IntentBuilder_ toLocalMusic(boolean toLocalMusic) {
      return super.extra(TO_LOCAL_MUSIC_EXTRA, toLocalMusic);
    }

  }

}
