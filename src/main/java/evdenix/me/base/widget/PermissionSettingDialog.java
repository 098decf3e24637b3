/*
 * A chained builder for a settings-redirect dialog. One of the two build factories fixes whether
 * the settings result goes to an activity or a fragment, and the setters store the theme, content,
 * third-button text and callback, and whether the dialog can be cancelled. show builds a
 * MaterialDialog with the "tips" title and open and cancel buttons. Its positive button starts the
 * system page for this app's details with requestCode, so the result arrives in that activity's or
 * fragment's onActivityResult.
 */
package evdenix.me.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.evlezo.activity.R;

/**
 * Tells the user that a permission can now only be given in the system settings, and opens this
 * app's settings page for a result (requestCode) on the activity or fragment given. An optional
 * third button ("never" text) calls onNever, e.g. to stop asking.
 */
public class PermissionSettingDialog {
    private final Activity activity;
    /**
     * Exactly one of activity and fragment is non-null, as set by the factories.
     */
    private final Fragment fragment;
    private final int requestCode;
    private Theme theme = Theme.LIGHT;
    @StringRes
    private int content;
    private CharSequence neverText;
    private MaterialDialog.SingleButtonCallback onNever;
    private boolean canCancel = true;

    private PermissionSettingDialog(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public static PermissionSettingDialog build(Activity activity, int requestCode) {
        return new PermissionSettingDialog(activity, null, requestCode);
    }

    public static PermissionSettingDialog build(Fragment fragment, int requestCode) {
        return new PermissionSettingDialog(null, fragment, requestCode);
    }

    public PermissionSettingDialog theme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public PermissionSettingDialog content(@StringRes int content) {
        this.content = content;
        return this;
    }

    /** null shows no third button. */
    public PermissionSettingDialog neverText(CharSequence neverText) {
        this.neverText = neverText;
        return this;
    }

    /**
     * The text is resolved right away, so for a fragment-based dialog the fragment must already be
     * attached here.
     */
    public PermissionSettingDialog neverText(@StringRes int neverText) {
        return neverText(getContext().getText(neverText));
    }

    public PermissionSettingDialog onNever(MaterialDialog.SingleButtonCallback onNever) {
        this.onNever = onNever;
        return this;
    }

    public PermissionSettingDialog canCancel(boolean canCancel) {
        this.canCancel = canCancel;
        return this;
    }

    private Context getContext() {
        // Falls back to the fragment's context when no activity was given.
        return activity != null ? activity : fragment.getContext();
    }

    public MaterialDialog show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .theme(theme)
                .title(R.string.tips)
                .content(content)
                .cancelable(canCancel)
                .positiveText(R.string.permissionSettingOpen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        openAppSettings();
                    }
                })
                .negativeText(R.string.cancel);
        // The third button appears only when neverText is set. onNever without a text is ignored,
        // and a text without onNever shows a button with no callback attached.
        if (neverText != null) {
            builder.neutralText(neverText);
            if (onNever != null) {
                builder.onNeutral(onNever);
            }
        }
        return builder.show();
    }

    private void openAppSettings() {
        // The "package:<name>" URI points the settings screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getContext().getPackageName(), null));
        // Starting from the fragment sends the result to the fragment's own onActivityResult
        // instead of the activity's.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
