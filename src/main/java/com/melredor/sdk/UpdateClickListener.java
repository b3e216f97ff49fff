/*
 * Update button handler that starts the package download for its URL. On Android 6.0 and above,
 * when write-external-storage permission is not yet held, it first asks for it, and
 * StoragePermissionCallback starts the download only after the grant. The dialog is not dismissed
 * here.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.Build;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionManager;

class UpdateClickListener implements DialogInterface.OnClickListener {

  final MLSDK sdk;
  private final String downloadUrl;

  UpdateClickListener(MLSDK sdk, String downloadUrl) {
    this.sdk = sdk;
    this.downloadUrl = downloadUrl;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LogUtil.d("setPositiveButton");
    // 检测Android6.0以上版本，申请存储权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!PermissionManager.checkPermission(
        this.sdk.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE"))) {
      PermissionManager.askForPermission(MLSDK.getInstance().getContext(),
          new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
          new StoragePermissionCallback(this, this.downloadUrl));
    } else {
      this.sdk.updatePackage.GoUpdatePackage(this.downloadUrl);
    }
  }
}
