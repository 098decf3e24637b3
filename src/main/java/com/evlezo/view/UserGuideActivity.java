/*
 * A static guide screen whose steps are all in the layout; the UserGuideActivity_ subclass binds
 * the views and routes the left toolbar button here.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;

/**
 * The getting-started guide, opened from the drawer. The steps are in the layout.
 */
@EActivity(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseActivity {

    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvTitle;

    @Click
    void imbActionLeftClicked() {
        // Closing returns to the screen that opened the guide, just as the back key does through
        // BaseActivity.
        finish();
    }
}
