/*
 * Runs SearchActivity2.doScanAfter23 only once ACCESS_COARSE_LOCATION is granted, using the
 * PermissionsDispatcher helpers. The activity starts the check by calling
 * doScanAfter23WithPermissionCheck and forwards its onRequestPermissionsResult here. A grant then
 * resumes the scan, and a denial with no rationale left reaches noLCPermission.
 */
package com.evlezo.view;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SearchActivity2PermissionsDispatcher {
    private static final String[] PERMISSION_DOSCANAFTER23 = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_DOSCANAFTER23 = 3;

    private SearchActivity2PermissionsDispatcher() {
    }

    /**
     * There are three outcomes. If the permission is already granted, the scan runs at once. If
     * Android says a rationale should be shown, the activity gets a request object it can proceed
     * with or cancel. Otherwise the system dialog is shown directly.
     */
    static void doScanAfter23WithPermissionCheck(SearchActivity2 target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSCANAFTER23)) {
            target.doScanAfter23();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSCANAFTER23)) {
            target.requestLCPermission(new SearchActivity2PermissionsDispatcher.SearchActivity2DoScanAfter23PermissionRequest(target));
        } else {
            // The request code must stay the one that onRequestPermissionsResult handles, or
            // results are never routed back.
            ActivityCompat.requestPermissions(target, PERMISSION_DOSCANAFTER23, REQUEST_DOSCANAFTER23);
        }

    }

    /**
     * A denial while a rationale would still be shown does nothing. A denial with no rationale, as
     * after the user chose not to be asked again, calls noLCPermission. Other request codes are
     * ignored.
     */
    static void onRequestPermissionsResult(SearchActivity2 target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOSCANAFTER23:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doScanAfter23();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSCANAFTER23)) {
                    target.noLCPermission();
                }
            default:
        }
    }

    private static final class SearchActivity2DoScanAfter23PermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale request does not keep the activity alive; calling proceed
         * after the activity is collected sends nothing.
         */
        private final WeakReference<SearchActivity2> weakTarget;

        private SearchActivity2DoScanAfter23PermissionRequest(SearchActivity2 target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            SearchActivity2 target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DOSCANAFTER23, REQUEST_DOSCANAFTER23);
            }

        }

        /**
         * Cancelling is a no-op, and no callback tells the activity the request was dropped.
         */
        public void cancel() {
        }
    }
}
