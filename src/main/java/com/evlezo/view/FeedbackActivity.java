/*
 * Checks the input before any request, then posts the trimmed text and the contact through
 * Retrofit asynchronously. Every outcome dismisses the loading indicator before showing a toast.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlezo.activity.BuildConfig;
import com.evlezo.activity.R;
import com.evlezo.net.AppNetService;
import com.evlezo.net.BaseResult;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.NetworkUtil;

/**
 * Sends the user's feedback, with an optional contact, to the vendor's server. The screen closes
 * once the server has taken it; otherwise it stays with the text kept.
 */
@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    /**
     * Each field is filled from the view whose id matches its name once FeedbackActivity_ sets the
     * layout, and stays null until then.
     */
    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvTitle;

    @ViewById
    EditText edtContent;

    @ViewById
    EditText edtContact;

    @ViewById
    Button btnSubmit;

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void btnSubmitClicked() {
        // Empty content never reaches the server; the field shows an error and takes focus
        // instead.
        if (ContentUtil.isEmpty(edtContent)) {
            setErrorAndRequestFocus(edtContent, getString(R.string.feedbackContentEmpty));
            return;
        }
        showLoading(false);
        // A blank contact is sent as null rather than as an empty string.
        NetworkUtil.baseRetrofit(BuildConfig.BASE_URL).create(AppNetService.class)
                .feedback(edtContent.getText().toString().trim(), ContentUtil.nullIfEmpty(edtContact))
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        dismissLoading();
                        // Retrofit gives a null body for a non-2xx reply, which falls through to
                        // the generic network toast.
                        BaseResult result = response.body();
                        if (result != null && result.getStatus() == BaseResult.STATUS_OK) {
                            toast(R.string.feedbackThanks);
                            finish();
                        } else if (result != null && !ContentUtil.isEmpty(result.getMsg())) {
                            toast(result.getMsg());
                        } else {
                            toast(R.string.requestErrorPleaseCheckNetwork);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        // Reached when the call itself fails. The activity stays open with the
                        // typed text, so the user can resend.
                        dismissLoading();
                        toast(R.string.requestErrorPleaseCheckNetwork);
                    }
                });
    }
}
