package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;

/**
 * Shows the web page given by the path extra, under the title extra. Links open in the same view.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    TextView txvTitle;
    @ViewById
    WebView webView;

    @Extra
    String path;
    @Extra
    String title;

    @AfterViews
    void init() {
        txvTitle.setText(title);
        // The mobile music sites build their pages with script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(path);
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
