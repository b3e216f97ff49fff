/*
 * Result of the storage permission request for an update. When granted, it starts the package
 * download for the stored URL through the listener's SDK updatePackage. When refused, it logs the
 * refusal and shows a long toast asking the user to enable storage in settings.
 */
package com.melredor.sdk;

import android.widget.Toast;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionCallback;

class StoragePermissionCallback implements PermissionCallback {

  StoragePermissionCallback(UpdateClickListener listener, String downloadUrl) {
    this.updateClickListener = listener;
    this.downloadUrl = downloadUrl;
  }

  @Override
  public void permissionGranted() {
    LogUtil.d("Permission:" + "存储权限申请成功");
    this.updateClickListener.sdk.updatePackage.GoUpdatePackage(this.downloadUrl);
  }

  @Override
  public void permissionRefused() {
    LogUtil.d("Permission:" + "存储权限申请失败");
    Toast.makeText(MLSDK.getInstance().getContext(), "您已拒绝存储权限，无法正常更新，请先前往设置内打开存储权限后重试", Toast.LENGTH_LONG).show();
  }

  private final String downloadUrl;
  final UpdateClickListener updateClickListener;
}
