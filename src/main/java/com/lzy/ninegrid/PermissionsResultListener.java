/*
 * Callback reporting a permission request's outcome: granted or denied.
 */
package com.lzy.ninegrid;

public interface PermissionsResultListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
