// Stands in for PermissionUtils' PermissionUtil (com.github.kayvannj:PermissionUtils, not served by
// any registry here); written from the app's calls in MapActivity and ShopProfileActivity.
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static PermissionRequestObject with(Activity activity) {
        return new PermissionRequestObject(activity);
    }

    public static class PermissionRequestObject {

        private final Activity activity;
        private String[] permissions;
        private Func allGranted;
        private Func anyDenied;
        private int requestCode;

        PermissionRequestObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestObject onAllGranted(Func func) {
            allGranted = func;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Func func) {
            anyDenied = func;
            return this;
        }

        /**
         * Runs onAllGranted at once when every permission is held; otherwise asks the system, and
         * the activity must forward its result to onRequestPermissionsResult.
         */
        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            allGranted.call();
            return this;
        }

        /**
         * Ignores other request codes. An empty result (the request was cancelled) counts as denied.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode)
                return;
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            if (granted)
                allGranted.call();
            else
                anyDenied.call();
        }
    }
}
