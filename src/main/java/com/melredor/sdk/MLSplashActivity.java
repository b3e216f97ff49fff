/*
 * Launch gate that runs before the game. onCreate loads SharedPreferences and the properties, then
 * either goes straight to startAfterConsent or shows the consent dialog first. startAfterConsent
 * chooses between opening the game directly (startGame) and asking for a permission first
 * (startGameActivity). The permission answer arrives in onRequestPermissionsResult, which calls
 * startGame. The game activity is found by class name at run time, and a successful start always
 * finishes this activity.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.melredor.MLBaseActivity;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.privacyUtil.PrivacyCustomDialog;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.utils.ServiceDialogUtil;

/**
 * Asks for consent to the service agreement and privacy policy before the game. Once
 * isAllowService is stored in "AccountVists", later launches go straight on. With
 * ML_skipRequestPermission the game activity opens at once; otherwise READ_PHONE_STATE is asked
 * for first and the game opens whatever the answer.
 */
public class MLSplashActivity extends MLBaseActivity {

  private static final String TAG = "MLSplashActivity";
  /**
   * Request code matched in onRequestPermissionsResult, so only this activity's own permission
   * request starts the game.
   */
  private static final int PERMISSION_REQUEST_CODE = 0x15;

  /**
   * Set in onCreate; it is null until then, and getPrefs returns it as it is.
   */
  public SharedPreferences prefs;

  public static SharedPreferences getPrefs(MLSplashActivity activity) {
    return activity.prefs;
  }

  /**
   * Opens the game activity and finishes the splash. If that fails, a dialog offers retry and
   * skip, and both call this again.
   */
  public static void startGame(MLSplashActivity activity) {
    try {
      // The class is loaded by name, so a missing game class throws ClassNotFoundException, which
      // is caught below and shown as the retry dialog.
      Class clazz = Class.forName("qyhx.MainActivity");
      Intent intent = new Intent(activity, clazz);
      activity.startActivity(intent);
      // finish runs only after startActivity returns without throwing, so a failed start leaves
      // the splash open with the dialog.
      activity.finish();
    } catch (Exception e) {
      e.printStackTrace();
      new AlertDialog.Builder(activity)
          .setTitle("提示")
          .setMessage("游戏启动失败")
          .setCancelable(false)
          .setPositiveButton("重试", new SplashRetryClickListener(activity))
          .setNegativeButton("跳过", new SplashSkipClickListener(activity))
          .show();
    }
  }

  /**
   * Asks for the phone-state permission, then calls startGame from onRequestPermissionsResult.
   */
  public static void startGameActivity(MLSplashActivity activity) {
    // Below Android 6.0 (M), or when the permission is already granted, the game starts at once
    // without a request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
        android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      activity.requestPermissions(new String[] { android.Manifest.permission.READ_PHONE_STATE },
          PERMISSION_REQUEST_CODE);
    } else {
      startGame(activity);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefs = getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
    // Loaded before startAfterConsent and openAgreement read their settings and server values from
    // MLPropertiesUtils.
    MLPropertiesUtils.initProperties(this);
    // The default false means that a first launch, or a launch after cleared data, shows the
    // consent dialog.
    if (prefs.getBoolean("isAllowService", false)) {
      startAfterConsent();
    } else {
      showServiceDialog();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSION_REQUEST_CODE) {
      startGame(this);
    }
  }

  private void startAfterConsent() {
    if (MLPropertiesUtils.skipToastPermission()) {
      startGame(this);
    } else {
      startGameActivity(this);
    }
  }

  /**
   * Agreeing goes through ServiceAgreementClickListener. Refusing shows the SDK's reminder, which
   * can bring back its own consent dialog; a final refusal closes the splash.
   */
  private void showServiceDialog() {
    PrivacyCustomDialog.Builder builder = new PrivacyCustomDialog.Builder(this);
    // Arguments in order: the agree handler, the refuse handler, then the links to the service
    // agreement, the privacy policy and the children's privacy statement.
    builder.setPositiveButton(new ServiceAgreementClickListener(this),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ServiceDialogUtil.showReminder(MLSplashActivity.this, new ICallBack() {
              @Override public void onFinish(String result, boolean agreed) {
                // A positive answer from the reminder goes to startAfterConsent directly, without
                // this method storing any consent flag.
                if (agreed) {
                  startAfterConsent();
                } else {
                  finish();
                }
              }
            });
          }
        }, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            openAgreement("/v3/uc/agreement", "服务协议");
          }
        }, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            openAgreement("/v3/uc/privacy", "隐私政策");
          }
        }, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            openAgreement("/v3/uc/privacy/kids", "儿童隐私保护声明");
          }
        });
    // If building or showing the dialog throws, the error is only printed, leaving the splash open
    // with no dialog.
    try {
      PrivacyCustomDialog dialog = builder.createCommon();
      // The window spans the full width and wraps its content's height, centred on screen.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openAgreement(String path, String title) {
    Intent intent = new Intent(this, NetMessageActivity.class);
    // For example, the privacy link becomes <serverUrl>/v3/uc/privacy?channelId=<serverId>&bar=0;
    // all three pages use the same query.
    String url = MLPropertiesUtils.getServerUrl() + path + "?channelId=" + MLPropertiesUtils.getServerId() + "&bar=0";
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    Log.d(TAG, "url:" + url);
    startActivity(intent);
  }
}
