/*
 * Callbacks through which the SDK hands results to the game: code and message results, auth
 * tokens, account switches, custom data, payment and init results, login and logout, plus a
 * screen-capture hook.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * 游戏监听器: MLSDK passes each result to every listener set through setSDKListener.
 */
public interface MelreDorListener {
    public void onResult(int code, String msg);

    public void onAuthResult(MelreDorToken token);

    public void onSwitchAccount();

    public void onSwitchAccount(Map<String, String> data);

    public void onCustomData(String data);

    public void onPayResult(MLPayResult result);

    public void onInitResult(MLInitResult result);

    public void onScreenCapturer(IScreenCapturerCallBack callBack);

    /**
     * The only callback that returns a value: here the game supplies the bitmap.
     */
    public Bitmap onBitmap();

    public void onLoginResult(Map<String, String> data);

    public void onLogout();
}
