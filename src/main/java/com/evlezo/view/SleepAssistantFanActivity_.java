/*
 * Subclass that carries out the wiring requested by the annotations on SleepAssistantFanActivity
 * and adds builders for starting that screen. onCreate creates the preferences and alarm service
 * fields and registers for view changes. Every setContentView variant then fires onViewChanged,
 * which looks up each view by id, attaches the click handlers and finally calls init().
 * IntentBuilder_ starts the activity from a Context, a framework Fragment or a support Fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SleepAssistantFanActivity_ extends SleepAssistantFanActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this instance's notifier the current one so the registration in init_ attaches to
		// it, then puts the previous notifier back after super.onCreate so other notifiers are
		// left as they were.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout last fires onViewChanged, so views are bound and init() runs only
		// after the fields from init_ exist.
		setContentView(R.layout.activity_sleep_assistant);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		appPref = new AppPreferences_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload notifies, so views are bound whichever overload the caller
		// uses.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams p) {
		super.setContentView(view, p);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static SleepAssistantFanActivity_.IntentBuilder_ intent(Context context) {
		return new SleepAssistantFanActivity_.IntentBuilder_(context);
	}

	public static SleepAssistantFanActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new SleepAssistantFanActivity_.IntentBuilder_(fragment);
	}

	public static SleepAssistantFanActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new SleepAssistantFanActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A field stays null when its id is missing from the layout; the checks below then skip
		// attaching a listener.
		barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
		txvTitle = (TextView) hasViews.internalFindViewById(R.id.txvTitle);
		imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
		wpkHour = (WheelPicker) hasViews.internalFindViewById(R.id.wpkHour);
		wpkMinute = (WheelPicker) hasViews.internalFindViewById(R.id.wpkMinute);
		btnCancel = (Button) hasViews.internalFindViewById(R.id.btnCancel);
		btnOk = (Button) hasViews.internalFindViewById(R.id.btnOk);
		txvHour = (TextView) hasViews.internalFindViewById(R.id.txvHour);
		txvMin = (TextView) hasViews.internalFindViewById(R.id.txvMin);
		txvSec = (TextView) hasViews.internalFindViewById(R.id.txvSec);
		panelCountDown = hasViews.internalFindViewById(R.id.panelCountDown);
		txvTips = (TextView) hasViews.internalFindViewById(R.id.txvTips);
		if (imbActionLeft != null) {
			imbActionLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imbActionLeftClicked();
				}
			});
		}
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					btnCancelClicked();
				}
			});
		}
		if (btnOk != null) {
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					btnOkClicked();
				}
			});
		}
		// Called last so that init() finds every view and listener in place.
		init();
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<SleepAssistantFanActivity_.IntentBuilder_> {

		private android.support.v4.app.Fragment fragmentSupport_;

		private Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, SleepAssistantFanActivity_.class);
		}

		/**
		 * Uses the fragment's activity as the context but keeps the fragment, so the result is
		 * delivered to it.
		 */
		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), SleepAssistantFanActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), SleepAssistantFanActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Starts through the most specific caller available: the support fragment, then the
			// framework fragment, then an Activity context. A non-Activity context cannot receive
			// a result, so it falls back to a plain startActivity and requestCode goes unused. The
			// support fragment path does not pass lastOptions.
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
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}
	}
}
