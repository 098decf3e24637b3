/*
 * Extends PickMusicActivity to bind its views and to supply an intent builder. onCreate registers
 * this object on its own notifier and then sets the layout. The overridden setContentView methods
 * each fire onViewChanged, which binds barTitle, wires the left button and calls init().
 * IntentBuilder_ starts the activity from a Context, a platform Fragment or a support Fragment, so
 * that the result returns to whichever one started it.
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

import com.evlezo.activity.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PickMusicActivity_
	extends PickMusicActivity
	implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate( Bundle savedInstanceState ){
		// Swapping the notifier makes the registration in init_ land on onViewChangedNotifier_.
		// The previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set after the notifier is restored. That still works because
		// setContentView notifies the instance's own notifier field.
		setContentView(R.layout.activity_pick_music);
	}

	@Override
	public <T extends View> T internalFindViewById( int id ){
		// This returns null when the id is not in the current content view.
		return (T) findViewById(id);
	}

	private void init_( Bundle savedInstanceState ){
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView( int layoutResID ){
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView( View view, ViewGroup.LayoutParams params ){
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView( View view ){
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static IntentBuilder_ intent( Context context ){
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent( Fragment fragment ){
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent( android.support.v4.app.Fragment supportFragment ){
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged( HasViews hasViews ){
		barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
		// The left button is not kept in a field; only its click is wired. The null check allows
		// layouts without it.
		View view_ = hasViews.internalFindViewById(R.id.imbActionLeft);
		if ( view_ != null ) {
			view_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					PickMusicActivity_.this.imbActionLeftClicked();
				}
			});
		}
		// init() runs after barTitle is bound, so it can switch in the first fragment.
		init();
	}

	public static class IntentBuilder_
		extends ActivityIntentBuilder<IntentBuilder_>
	{

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_( Context context ){
			super(context, PickMusicActivity_.class);
		}

		public IntentBuilder_( Fragment fragment ){
			// The context comes from fragment.getActivity(), so the fragment must be attached when
			// the builder is created.
			super(fragment.getActivity(), PickMusicActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_( android.support.v4.app.Fragment fragment ){
			super(fragment.getActivity(), PickMusicActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult( int requestCode ){
			// The support fragment is tried first, then the platform fragment. Either way the
			// result goes back to that fragment.
			if ( fragmentSupport_ != null ) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			}
			else {
				if ( fragment_ != null ) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				}
				else {
					if ( context instanceof Activity ) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					}
					else {
						// A context that is not an Activity cannot receive a result, so
						// requestCode is not used here.
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
