/*
 * Maps MLUserAdapter calls onto the ManweiSDK singleton, initializing it with MLSDK's parameters
 * at construction. switchLogin calls logout(0), which changes no state, and then login again.
 * logout passes 1, which drops the state to Inited and notifies MLSDK.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.utils.Arrays;

public class ManweiUser extends MLUserAdapter {

    /**
     * isSupportMethod answers from this list only, so exit is not reported as supported.
     */
    private String[] supportedMethods = {"login", "switchLogin", "logout", "loginResponse", "submitExtraData"};

    public ManweiUser(Activity activity) {
        ManweiSDK.getInstance().initSDK(activity, MLSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        Log.d("ManweiSDK", "====================Login=====================");
        ManweiSDK.getInstance().login();
    }

    @Override
    public void submitExtraData(MLUserExtraData mlUserExtraData) {
        // Logs the extra data map, or an empty string when it is null, before forwarding it.
        Log.d("ManweiSDK", "====================submitExtraData=====================" + (mlUserExtraData.getMapUserExtraData() != null ? mlUserExtraData.getMapUserExtraData().toString() : ""));
        ManweiSDK.getInstance().submitExtraData(mlUserExtraData);
    }

    @Override
    public void switchLogin() {
        ManweiSDK.getInstance().logout(0);
        ManweiSDK.getInstance().login();
    }

    @Override
    public void exit() {
        ManweiSDK.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void loginResponse(String result) {
        ManweiSDK.getInstance().loginResponse(result);
    }

    @Override
    public void logout() {
        ManweiSDK.getInstance().logout(1);
    }
}
