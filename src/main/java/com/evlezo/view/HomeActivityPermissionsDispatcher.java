/*
 * Runs tryShare on a HomeActivity only when storage permission is held, and otherwise asks for it
 * with request code 1. onRequestPermissionsResult takes the grant results for that code and sends
 * them to tryShare, onNeverAskAgain or onPermissionDenied.
 */
package com.evlezo.view;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {

    private static final int REQUEST_TRYSHARE = 1;

    private static final String[] PERMISSION_TRYSHARE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeActivityPermissionsDispatcher() {
    }

    /**
     * If the permission is already granted, the share opens at once; otherwise the system prompt
     * is shown and the outcome arrives through onRequestPermissionsResult.
     */
    static void tryShareWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TRYSHARE)) {
            target.tryShare();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TRYSHARE, REQUEST_TRYSHARE
            );
        }
    }

    static void onRequestPermissionsResult(HomeActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TRYSHARE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.tryShare();
                } else {
                    // When the denial comes without a rationale to show, it is treated as never
                    // ask again; otherwise it is a temporary denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                            PERMISSION_TRYSHARE)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
