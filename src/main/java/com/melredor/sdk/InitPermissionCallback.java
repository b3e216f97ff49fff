package com.melredor.sdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melredor.sdk.permission.PermissionCallback;

/**
 * Init runs on both grant and refusal; only the log line differs.
 */
class InitPermissionCallback implements PermissionCallback {

  final MLSDK sdk;

  InitPermissionCallback(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void permissionGranted() {
    Log.d("MLSDK", "权限申请成功");
    this.sdk.init(MLSDK.getInstance().getContext());
    // The view is removed only while it still has a parent, so a second callback skips the
    // removal. The flag call follows only a successful removal.
    if (MLSDK.getPingButtonResId(this.sdk) != null
        && MLSDK.getPingButtonResId(this.sdk).getParent() != null) {
      MLSDK.getPingButtonResId(this.sdk).setVisibility(View.GONE);
      ((ViewGroup) MLSDK.getPingButtonResId(this.sdk).getParent()).removeView(
          MLSDK.getPingButtonResId(this.sdk));
      MLSDK.isPingCloseFlag(this.sdk);
    }
  }

  @Override
  public void permissionRefused() {
    Log.d("MLSDK", "权限申请失败：" + MLSDK.getExtraData(this.sdk));
    this.sdk.init(MLSDK.getInstance().getContext());
    // Same steps as on a grant: init first, then remove the view if it is attached.
    if (MLSDK.getPingButtonResId(this.sdk) != null
        && MLSDK.getPingButtonResId(this.sdk).getParent() != null) {
      MLSDK.getPingButtonResId(this.sdk).setVisibility(View.GONE);
      ((ViewGroup) MLSDK.getPingButtonResId(this.sdk).getParent()).removeView(
          MLSDK.getPingButtonResId(this.sdk));
      MLSDK.isPingCloseFlag(this.sdk);
    }
  }
}
