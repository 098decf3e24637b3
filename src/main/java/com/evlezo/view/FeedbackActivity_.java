/*
 * Subclass of FeedbackActivity that binds its views and click handlers and builds the intent that
 * starts it. onCreate makes its own notifier current, registers this activity with it, runs the
 * parent's onCreate and puts the previous notifier back. The later setContentView then fires
 * onViewChanged, which fills the six view fields and sends back and submit clicks to the parent's
 * methods. The nested builder picks how to start the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackActivity_
  extends FeedbackActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Each setContentView variant fires this notifier, which calls back the listener registered in
   * init_.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaces, so the registration in init_ lands on
    // this instance's notifier and the old one can be restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after the notifier is restored. The overridden setContentView notifies, which
    // binds the view fields and the click handler.
    setContentView(R.layout.activity_feedback);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // The cast to T is unchecked; a view of the wrong class fails at the explicit cast in
    // onViewChanged.
    return (T) findViewById(id);
  }

  /**
   * Must run while onViewChangedNotifier_ is current, which is why onCreate calls it between the
   * two replaceNotifier calls; the saved state is unused.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Notifying after every layout change means a second setContentView rebinds the fields and
    // attaches fresh click listeners.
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
    // Lookups yield null when the layout lacks an id. Only the clicked views are checked before use.
    barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
    imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
    txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
    edtContent = ((EditText) hasViews.internalFindViewById(R.id.edtContent));
    edtContact = ((EditText) hasViews.internalFindViewById(R.id.edtContact));
    btnSubmit = ((Button) hasViews.internalFindViewById(R.id.btnSubmit));
    if (imbActionLeft!= null) {
      imbActionLeft.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.imbActionLeftClicked();
        }
      }
      );
    }
    if (btnSubmit!= null) {
      btnSubmit.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnSubmitClicked();
        }
      }
      );
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FeedbackActivity_.class);
    }

    /**
     * The intent's context comes from fragment.getActivity(), so the fragment needs to be attached
     * when the builder is made; it is kept so the result goes back to it.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), FeedbackActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), FeedbackActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Prefers the most specific caller so the result reaches it. Builder options are not passed
      // on the support fragment path, and a plain Context cannot get a result, so requestCode is
      // unused there.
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
