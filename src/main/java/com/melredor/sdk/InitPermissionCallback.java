/*
 * Permission callback that runs SDK init with the singleton's context whether the request is
 * granted or refused, logging only which outcome occurred.
 */
package com.melredor.sdk;

import android.util.Log;

import com.melredor.sdk.permission.PermissionCallback;

class InitPermissionCallback implements PermissionCallback {

  final MLSDK sdk;

  InitPermissionCallback(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void permissionGranted() {
    Log.d("MLSDK", "权限申请成功");
    this.sdk.init(MLSDK.getInstance().getContext());
  }

  @Override
  public void permissionRefused() {
    Log.d("MLSDK", "权限申请失败：" + this.sdk.getUserExtraData());
    this.sdk.init(MLSDK.getInstance().getContext());
  }
}
