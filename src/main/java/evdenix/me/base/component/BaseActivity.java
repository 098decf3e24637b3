package evdenix.me.base.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.activity.R;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of every screen: toasts, a loading dialog, main-thread posting, back handling through
 * {@link #onBack()}, a result that the calling screen shows as a toast, and the action bar set up
 * once the views are bound.
 */
public class BaseActivity extends RxAppCompatActivity {

    protected Context context = this;

    private Handler mainHandler;
    private MaterialDialog loadingDialog;
    private float downX;
    private float downY;

    public Context getContext() {
        return context;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The generated subclasses bind the views in onCreate, so they are all there by now.
        initActionBar();
    }

    /**
     * The screens draw their own title in the toolbar, so the action bar shows none.
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (!onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * @return true when the back press was handled and the screen must stay
     */
    public boolean onBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra(IntentKey.EXTRA_SHOW_TOAST, false)) {
            toast(data.getStringExtra(IntentKey.EXTRA_TOAST_CONTENT));
        }
    }

    /**
     * Finishes with RESULT_OK and a message that the screen that started this one shows.
     */
    public void setShowResult(@StringRes int resId) {
        setResult(RESULT_OK, new Intent()
                .putExtra(IntentKey.EXTRA_SHOW_TOAST, true)
                .putExtra(IntentKey.EXTRA_TOAST_CONTENT, getString(resId)));
    }

    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.baseLoading)
                    .progress(true, 0)
                    .build();
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void postInMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public void postInMainDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public void setErrorAndRequestFocus(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * Feed it every touch event of a view that consumes its touches.
     *
     * @return true on the up event of a tap: short, and not moved beyond the touch slop
     */
    public boolean detectClickEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                return event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()
                        && Math.abs(event.getX() - downX) <= slop
                        && Math.abs(event.getY() - downY) <= slop;
            default:
                return false;
        }
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        View view = focus != null ? focus : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
