package evdenix.yzsm.com.easypermissiondialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.evlezo.activity.R;

/**
 * Explains a refused permission. typeTemporaryDeny offers to ask again; typeNeverAsk (the system
 * no longer asks) offers this app's settings page, opened for a result with the given request
 * code. The callback gets true when the user took that offer and false when the dialog was left
 * any other way; it is called once per dialog.
 */
public class EasyPermissionDialog {

    public interface Callback {
        void onResult(boolean accepted);
    }

    private final Activity activity;
    private String[] permissions = new String[0];
    private boolean neverAsk;
    private int requestCode;
    private Callback callback;

    private EasyPermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermissionDialog build(Activity activity) {
        return new EasyPermissionDialog(activity);
    }

    public EasyPermissionDialog permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermissionDialog typeTemporaryDeny(Callback callback) {
        this.neverAsk = false;
        this.callback = callback;
        return this;
    }

    public EasyPermissionDialog typeNeverAsk(int requestCode, Callback callback) {
        this.neverAsk = true;
        this.requestCode = requestCode;
        this.callback = callback;
        return this;
    }

    public MaterialDialog show() {
        final boolean[] answered = {false};
        return new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(R.string.tips)
                .content(activity.getString(neverAsk ? R.string.easyPermissionNeverAsk : R.string.easyPermissionDenied,
                        permissionLabels()))
                .positiveText(neverAsk ? R.string.permissionSettingOpen : R.string.easyPermissionAskAgain)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        answered[0] = true;
                        if (neverAsk) {
                            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
                        }
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0] && callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .show();
    }

    /** The system's names of the permissions, e.g. "read the contents of your shared storage". */
    private String permissionLabels() {
        PackageManager pm = activity.getPackageManager();
        StringBuilder labels = new StringBuilder();
        for (String permission : permissions) {
            CharSequence label;
            try {
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                label = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (labels.length() > 0) {
                labels.append(", ");
            }
            labels.append(label);
        }
        return labels.toString();
    }
}
