/*
 * Shows the app's version screen. After the views are bound, init fills the version label by
 * formatting the appVersionIsXXX string with the version name read through PackageUtils. The
 * toolbar's left button closes the screen, and the update button hands an in-app update check to
 * AppService.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppService;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.PackageUtils;

@EActivity(R.layout.activity_more)
public class MoreActivity extends BaseActivity {

	@ViewById
	TextView txvTitle;
	@ViewById
	ImageButton imbActionLeft;
	@ViewById
	Button btnCheckUpdate;
	@ViewById
	TextView txvVersion;
	@ViewById
	Toolbar barTitle;

	@AfterViews
	void init() {
		txvVersion.setText(getString(R.string.appVersionIsXXX, PackageUtils.getVersionName(getContext())));
	}

	@Click
	void imbActionLeftClicked() {
		finish();
	}

	@Click
	void btnCheckUpdateClicked() {
		AppService.startCheckUpdateInApp(context);
	}
}
