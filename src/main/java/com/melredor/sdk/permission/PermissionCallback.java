/*
 * Result of a permission request: one method for granted, one for refused.
 */
package com.melredor.sdk.permission;

public interface PermissionCallback {
    public void permissionGranted();

    public void permissionRefused();
}
