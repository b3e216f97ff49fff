/*
 * Wraps Android runtime permission checks and requests around a shared static list of pending
 * requests. askForPermission calls the callback at once when every permission is already granted.
 * Otherwise it records a PermissionRequest with a random request code and asks the system. The
 * host must later pass the system's answer to onRequestPermissionResult, which matches the code,
 * notifies the callback and drops the entry. Refusal is reported only while READ_PHONE_STATE is
 * still missing, and the dialog helpers either show a plain message or send the user to this app's
 * settings page.
 */
package com.melredor.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;

import com.solnomex.utils.CustomDialog;
import com.melredor.sdk.MLSDK;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager{

	public static final String TAG = PermissionManager.class.getSimpleName();


	/**
	 * Requests waiting for a system answer, matched by request code alone because
	 * PermissionRequest equality compares only codes. Entries leave only through
	 * onRequestPermissionResult, so a request whose answer never arrives stays here.
	 */
	public static ArrayList<PermissionRequest> pendingRequests = new ArrayList<PermissionRequest>();

	public static void showMessageDialog(final Activity activity, final String permissionName, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(permissionName)
				.setPositiveButton("确定", listener)
				.create();
		dialog.show();
		// The dialog's buttons exist only once the dialog has been shown, so the colour is set
		// after show().
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setTextColor(Color.BLUE);
	}


	/**
	 * Unlike hasPermission, a null activity is rejected with a RuntimeException here instead of
	 * being passed on.
	 */
	public static boolean checkPermission(Activity activity, String permission){
		if(activity == null){
			throw new RuntimeException("permission context is null");
		}
		return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true only if every entry is granted, and an empty array gives true.
	 */
	public static boolean hasPermission(Activity context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Builds a probe that carries only the code, so contains and indexOf find the stored
		// request through equals on requestCode. Codes with no stored request are ignored.
		PermissionRequest permissionRequest = new PermissionRequest(requestCode);
		if(pendingRequests.contains(permissionRequest)){
			permissionRequest = pendingRequests.get(pendingRequests.indexOf(permissionRequest));

			PermissionCallback callback = permissionRequest.getPermissionCallback();
			if (callback != null) {
				if (verifyPermissions(grantResults)) {
					callback.permissionGranted();
				} else {
					// After a partial or full denial, permissionRefused is called only when
					// READ_PHONE_STATE is not granted on the SDK context. Otherwise the callback
					// gets neither call.
					if(!checkBasePermission(MLSDK.getInstance().getContext())){
						callback.permissionRefused();
					}
				}
			}

			// The entry is removed whether or not a callback ran, so a repeated answer for the
			// same code finds nothing.
			pendingRequests.remove(permissionRequest);
		}
	}


	public static void askForPermission(Activity activity, final String[] permissions, final PermissionCallback callback){
		// Without a callback, nothing is requested and nothing is stored.
		if(callback == null){
			return;
		}
		if(hasPermission(activity, permissions)){
			callback.permissionGranted();
			return;
		}else{
			// The permissions are copied into a new list. The request's random code is what the
			// system hands back with the answer.
			PermissionRequest request = new PermissionRequest(new ArrayList<String>(Arrays.asList(permissions)), callback);
			pendingRequests.add(request);
			ActivityCompat.requestPermissions(activity, permissions,request.getRequestCode());
		}

	}




    public static boolean checkBasePermission(final Activity activity){

        if (activity == null) {
            Log.e(TAG, "activity is null");
        }

        // Below API 23 (Android 6.0), permissions are granted at install time, so the check passes
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean ret = true;

        // Only READ_PHONE_STATE decides the result. A null activity reaches checkPermission, which
        // throws.
        if (!checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            ret = false;
            return ret;
        }

        return ret;
    }

    public static void customPerDialog(final Activity activity,String message){
		CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_permission_dialog", "");
		// The positive button opens this app's details page in system settings; the negative
		// button closes the activity.
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package scheme with this app's package name selects which app's details page
				// opens.
				Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
				intent.setData(uri);
				activity.startActivityForResult(intent, 0x14d);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		CustomDialog dialog = builder.createCommon();

		dialog.show();
	}

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

	/**
	 * A single non-granted entry gives false, while an empty array gives true and would be
	 * reported as granted.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

}
