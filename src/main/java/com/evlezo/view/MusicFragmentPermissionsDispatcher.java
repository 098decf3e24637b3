/*
 * Runs MusicFragment's refresh only once the storage-read permission is held. If it is already
 * granted, the refresh runs at once. Otherwise the fragment is either asked to show its rationale,
 * with a request object that can later proceed or cancel, or the system dialog is opened directly.
 * The fragment forwards the system's answer to onRequestPermissionsResult, which either runs the
 * refresh or reports noPermission. The class keeps no state of its own beyond its two constants.
 */
package com.evlezo.view;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs MusicFragment's refresh only once READ_EXTERNAL_STORAGE is granted. Request code 2 must
 * stay the same here, in proceed, in cancel and in onRequestPermissionsResult.
 */
final class MusicFragmentPermissionsDispatcher {
    private static final int REQUEST_DOMUSICREFRESH = 2;
    private static final String[] PERMISSION_DOMUSICREFRESH = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private MusicFragmentPermissionsDispatcher() {
    }

    static void doMusicRefreshWithPermissionCheck(MusicFragment target) {
        // The refresh is called back on the fragment itself, so MusicFragment_.doMusicRefresh sees
        // its flag already set and runs the real refresh.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOMUSICREFRESH)) {
            target.doMusicRefresh();
        } else {
            // When the rationale should be shown, the system request is postponed until the
            // fragment's rationale UI calls proceed on the request object.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOMUSICREFRESH)) {
                target.requestSDPermission(new MusicFragmentDoMusicRefreshPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_DOMUSICREFRESH, REQUEST_DOMUSICREFRESH);
            }

        }
    }

    static void onRequestPermissionsResult(MusicFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOMUSICREFRESH:
                // An empty grant array, as sent by cancel, does not count as a grant here.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doMusicRefresh();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOMUSICREFRESH)) {
                    target.noPermission();
                }
            default:
        }
    }

    private static final class MusicFragmentDoMusicRefreshPermissionRequest implements PermissionRequest {
        /**
         * The reference is weak so that a pending rationale does not keep the fragment alive. Both
         * proceed and cancel do nothing once it has been collected.
         */
        private final WeakReference<MusicFragment> weakTarget;

        private MusicFragmentDoMusicRefreshPermissionRequest(MusicFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            MusicFragment target = this.weakTarget.get();
            if (target != null) {
                // This sends the same permission and request code as the direct path, so the
                // answer reaches the same case in onRequestPermissionsResult.
                target.requestPermissions(MusicFragmentPermissionsDispatcher.PERMISSION_DOMUSICREFRESH, REQUEST_DOMUSICREFRESH);
            }

        }

        /**
         * A declined rationale is answered as a request that got no grants, so the fragment's
         * permission flag is cleared and the next refresh checks again.
         */
        public void cancel() {
            MusicFragment target = this.weakTarget.get();
            if (target != null) {
                target.onRequestPermissionsResult(REQUEST_DOMUSICREFRESH, MusicFragmentPermissionsDispatcher.PERMISSION_DOMUSICREFRESH, new int[0]);
            }
        }
    }
}
