/*
 * Extends LauncherActivity with the bindings its annotations ask for. It creates the preferences
 * object, and once the layout is set it binds the seven views, attaches the three click handlers,
 * then calls init(). Activity results with REQUEST_AD_SHOW are passed to onResultAdShow. The
 * nested builder starts LauncherActivity_ from a context or a fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.component.widget.TextureVideoView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_
  extends LauncherActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap wraps init_ so the listener registration lands on this activity's
    // notifier; the layout set after super.onCreate triggers onViewChanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_launcher);
  }

  @Override
  public
  @Nullable
  <T extends android.view.View> T internalFindViewById(int id) {
    return ((T)(findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    // pref is created before super.onCreate and before the layout, so init() can read the saved
    // device name as soon as the views are bound.
    pref = new AppPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies after the content changes, so views and click handlers
    // are bound again for the new content.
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

  public static com.evlezo.view.LauncherActivity_.IntentBuilder_ intent(Context context) {
    return new com.evlezo.view.LauncherActivity_.IntentBuilder_(context);
  }

  public static com.evlezo.view.LauncherActivity_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
    return new com.evlezo.view.LauncherActivity_.IntentBuilder_(supportFragment);
  }

  public static com.evlezo.view.LauncherActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new com.evlezo.view.LauncherActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
    panelNormal = ((RelativeLayout) hasViews.internalFindViewById(R.id.panelNormal));
    txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
    bnrAd = ((BGABanner) hasViews.internalFindViewById(R.id.bnrAd));
    vdvVideo = ((TextureVideoView) hasViews.internalFindViewById(R.id.vdvVideo));
    imvClose = ((TextView) hasViews.internalFindViewById(R.id.imvClose));
    pgbLoading = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbLoading));
    // Click handlers are attached only to views found in the layout; a missing id leaves that
    // action unreachable rather than throwing.
    if (btnNext!= null) {
      btnNext.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          btnNextClicked();
        }

      }
      );
    }
    if (imvClose!= null) {
      imvClose.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          imvCloseClicked();
        }

      }
      );
    }
    if (panelNormal!= null) {
      panelNormal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          panelNormalClicked();
        }

      }
      );
    }
    // init() comes last so every view field and click handler is ready when it starts getAD and
    // the rest of the setup.
    init();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Only REQUEST_AD_SHOW is routed; other codes stop at the superclass.
      case REQUEST_AD_SHOW:
        onResultAdShow(resultCode);
        break;
    }
  }

  /**
   * Builder with no extra setters; it only selects LauncherActivity_ as the target and chooses how
   * to start it.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder<com.evlezo.view.LauncherActivity_.IntentBuilder_>
  {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, LauncherActivity_.class);
    }

    public IntentBuilder_(Fragment supportFragment) {
      super(supportFragment.getActivity(), LauncherActivity_.class);
      fragment_ = supportFragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), LauncherActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
      // Tried in order: support fragment, which drops lastOptions, then framework fragment, then
      // Activity; any other Context cannot receive a result, so it falls back to a plain
      // startActivity.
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
