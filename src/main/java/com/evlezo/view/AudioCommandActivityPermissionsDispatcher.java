/*
 * Guards AudioCommandActivity.startRecord behind the RECORD_AUDIO runtime permission. When the
 * permission is already held it calls straight through; otherwise it stores the call as a pending
 * request and asks the system. The answer, given to onRequestPermissionsResult, either replays the
 * stored call or picks one of the activity's two refusal dialogs, and then clears the pending
 * request.
 */
package com.evlezo.view;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AudioCommandActivityPermissionsDispatcher {

    /**
     * Request code that identifies answers to this dispatcher's permission request; other codes
     * are ignored.
     */
    private static final int REQUEST_STARTRECORD = 0;

    private static final String[] PERMISSION_STARTRECORD = new String[] {Manifest.permission.RECORD_AUDIO};

    /**
     * Holds at most one waiting call; a new unpermitted check replaces any earlier one.
     */
    private static GrantableRequest PENDING_STARTRECORD;

    private AudioCommandActivityPermissionsDispatcher() {
    }

    static void startRecordWithPermissionCheck(@NonNull AudioCommandActivity target, boolean onlyAskForPermission) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECORD)) {
            target.startRecord(onlyAskForPermission);
        } else {
            // The target and flag are saved so that a later grant can run startRecord exactly as
            // it was asked for.
            PENDING_STARTRECORD = new AudioCommandActivityStartRecordPermissionRequest(target, onlyAskForPermission);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORD, REQUEST_STARTRECORD);
        }
    }

    static void onRequestPermissionsResult(@NonNull AudioCommandActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTRECORD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTRECORD != null) {
                        PENDING_STARTRECORD.grant();
                    }
                } else {

                    // No rationale after a refusal means the request will not be shown again, so
                    // the settings dialog is used instead of the ask-again dialog.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORD)) {
                        target.noMicPermission();
                    } else {
                        target.denyMicPermission();
                    }

                }
                // Cleared after every answer to this code, so a stored request runs at most once.
                PENDING_STARTRECORD = null;
                break;
            default:
                break;
        }
    }

    private static final class AudioCommandActivityStartRecordPermissionRequest implements GrantableRequest {

        /**
         * Held weakly so a waiting request does not keep a finished activity alive; each method
         * returns quietly once it has been collected.
         */
        private final WeakReference<AudioCommandActivity> weakTarget;

        private final boolean onlyAskForPermission;

        private AudioCommandActivityStartRecordPermissionRequest(AudioCommandActivity target, boolean onlyAskForPermission) {
            this.weakTarget = new WeakReference<AudioCommandActivity>(target);
            this.onlyAskForPermission = onlyAskForPermission;
        }

        @Override
        public void proceed() {
            AudioCommandActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORD, REQUEST_STARTRECORD);
        }

        @Override
        public void cancel() {
            AudioCommandActivity target = weakTarget.get();
            if (target == null) return;
            target.denyMicPermission();
        }

        @Override
        public void grant() {
            AudioCommandActivity target = weakTarget.get();
            if (target == null) return;
            target.startRecord(onlyAskForPermission);
        }
    }
}
