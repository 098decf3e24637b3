/*
 * Wires ShakeSettingActivity to activity_shake_setting. onCreate creates pref and registers the
 * listener while its own notifier is current, then sets the layout. Each setContentView overload
 * fires onViewChanged, which binds three fields, hooks the back button and calls init().
 * IntentBuilder_ builds the Intent for this class and launches it from a support fragment, a
 * platform fragment or a context, so the result returns to the caller.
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
import android.widget.RadioGroup;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeSettingActivity_ extends ShakeSettingActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Runs after super.onCreate and after the old notifier is restored. This call binds the
		// views and so triggers init().
		setContentView(R.layout.activity_shake_setting);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// pref is created before super.onCreate, so it already exists when init() reads the stored
		// shake choice.
		pref = new AppPreferences_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload notifies, so setting content again rebinds the views and reruns init().
		// That re-checks the stored choice and attaches a fresh listener.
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

	public static ShakeSettingActivity_.IntentBuilder_ intent(Context context) {
		return new ShakeSettingActivity_.IntentBuilder_(context);
	}

	public static ShakeSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new ShakeSettingActivity_.IntentBuilder_(fragment);
	}

	public static ShakeSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new ShakeSettingActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
		imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
		// rgpShake gets no null check and init() uses it directly, so the layout must contain it.
		rgpShake = (RadioGroup) hasViews.internalFindViewById(R.id.rgpShake);
		if (imbActionLeft != null) {
			imbActionLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShakeSettingActivity_.this.imbActionLeftClicked();
				}
			});
		}
		// Runs only after rgpShake and pref are both set.
		init();
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<ShakeSettingActivity_.IntentBuilder_> {

		private android.support.v4.app.Fragment fragmentSupport_;

		private Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, ShakeSettingActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// Needs an attached fragment, since the fragment's activity becomes the context.
			super(fragment.getActivity(), ShakeSettingActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), ShakeSettingActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Tries the support fragment first, then the platform fragment, then an Activity. Only
			// the support path omits lastOptions.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
					} else {
						// The context is not an Activity, so no result can come back and
						// requestCode goes unused.
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}
	}
}
