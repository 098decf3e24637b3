/*
 * Screen built from activity_qr_show, with a toolbar, a title, a left action button and a QR image
 * view bound by AndroidAnnotations. init() runs once the views are bound but does nothing.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_qr_show)
public class QRShowActivity extends BaseActivity {

    //==============================================================================================
    // Interface Method
    //==============================================================================================

    @AfterViews
    void init() {

    }

    /**
     * The left action is the only click handler; finish() closes this screen and returns to the
     * previous one.
     */
    @Click
    void imbActionLeftClicked() {
        finish();
    }

    //==============================================================================================
    // Instance Variable
    //==============================================================================================

    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvTitle;

    @ViewById
    ImageView imvQR;
}
