/*
 * Singleton front for the user plugin that also runs the SDK's own login. Each account action goes
 * to the plugin first. Where the data-report plugin supports the same method name, the action is
 * repeated there. login waits for SDKManager init, then calls its login and parses the JSON reply.
 * It writes tokens and ids into the MLSDK cache, stores a UserInfo on the manager and reports a
 * MelreDorToken through onAuthResult. init falls back to MLSimpleDefaultUser when the factory
 * returns nothing.
 */
package com.melredor.sdk.plugin;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLAdData;
import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLRealNameInfoListener;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUser;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.SDKManager;
import com.melredor.sdk.bean.UserInfo;
import com.melredor.sdk.impl.ICallBack;
import com.melredor.sdk.impl.MLSimpleDefaultUser;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMLUser {

    public MLUser plugin;
    /**
     * Set by login(SDKManager, ICallBack) and read back through getCall. It is null until that
     * call.
     */
    public ICallBack callback;
    public SDKManager manager;
    public static UMLUser instance;

    public static UMLUser getInstance() {
        if (instance == null) {
            instance = new UMLUser();
        }
        return instance;
    }

    public void init() {
        this.plugin =
                (MLUser) MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_USER);
        // With this fallback, plugin is non-null after init, so the null checks below matter only
        // before init.
        if (null == plugin) {
            this.plugin = new MLSimpleDefaultUser();
        }
    }

    /**
     * customAdExtraData 将 MLAdData 参数提交给渠道插件.
     *
     * @param adData
     */
    public void customAdExtraData(MLAdData adData) {

        if (null == plugin)
            return;

        plugin.customAdExtraData(adData);
    }

    /**
     * 提交自定义信息.
     *
     * @param data 自定义信息, 自定义信息应该是一个字典信息的 JSON 字符串, 如 {"name":"aa","score":13,"strength":2}
     */
    public void customExtraData(String data) {
        if (plugin == null)
            return;

        this.plugin.customExtraData(data);

        // 向数据上报插件提交数据.
        if (MLDataReport.getInstance().isSupport("customExtraData")) {
            MLDataReport.getInstance().customExtraData(data);
        }
    }

    /**
     * exit 在游戏退出时调用.
     */
    public void exit() {
        if (null == plugin) {
            return;
        }

        this.plugin.exit();

        // 向数据上报插件提交数据.
        if (MLDataReport.getInstance().isSupport("exit")) {
            MLDataReport.getInstance().exit();
        }
    }

    public boolean isSupport(String functionName) {
        if (plugin == null)
            return false;

        return this.plugin.isSupportMethod(functionName);
    }

    /**
     * 初始化完成后走 SDKManager 的登录, 未完成时 2 秒后重试.
     */
    public void login() {
        if (plugin == null)
            return;

        // Missing init data or a false init flag means SDK initialisation has not finished.
        if (MLSDK.getInstance().getManager().getInitData() == null || !MLSDK.getInstance().getManager()
                .getInitData().isInitFlag()) {
            LogUtil.d("未初始化成功，稍后重试");
            // Retries every 2000 ms, with no limit, until init completes. new Handler() binds to
            // the calling thread's Looper, so login must be called from a thread that has one,
            // such as the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    login();
                }
            }, 2000);

        } else {
            // The report login event is sent before the SDK login request, so it fires even when
            // that login later fails.
            if (MLDataReport.getInstance().isSupport("login")) {
                MLDataReport.getInstance().login();
            }
            MLSDK.getInstance().getManager().login(new ICallBack() {

                @Override
                public void onResponse(String response) {
                    LogUtil.d("登录成功  " + response);
                    try {
                        JSONObject retJson = new JSONObject(response);
                        // Any result other than 200 counts as failure: a non-empty msg is shown
                        // and an empty MelreDorToken is reported. A missing "result" throws and ends
                        // in the catch below.
                        int errorNo = retJson.getInt("result");
                        if (errorNo != 200) {
                            Log.d("MLSDK", "auth failed. the state is " + errorNo);
                            String msg = retJson.optString("msg");
                            if (msg != null && msg.length() > 0) {
                                MLSDK.getInstance().showTips(msg);
                            }
                            MLSDK.getInstance().onAuthResult(new MelreDorToken());
                            return;
                        }
                        // A 200 reply with no data object throws here, and the outer catch then
                        // reports an empty token.
                        JSONObject jsonData = retJson.getJSONObject("data");
                        int isIdentityFlag = jsonData.optInt("realNameFlag");
                        int isGuestFlag = jsonData.optInt("guestFlag");

                        Map<String, String> extData = new HashMap<String, String>();
                        // The whole data object goes in under LoginSuc. An extData key with the
                        // same name overwrites it in the loop below.
                        extData.put("LoginSuc", jsonData.toString());
                        // extData is read only when its text is non-empty and not the literal
                        // null. If it is present but is not a JSON object, getJSONObject throws
                        // and the login ends with an empty token.
                        if (!TextUtils.isEmpty(jsonData.optString("extData")) && !"null".equals(jsonData.optString("extData"))) {
                            JSONObject extDataObj = jsonData.getJSONObject("extData");
                            String channelId = extDataObj.optString("channelId");
                            if (channelId != null && channelId.length() > 0) {
                                // This writes childId plus the channel, with no @. The block
                                // further down separately writes childId@ plus the channel.
                                MLSDK.getInstance()
                                        .setCache("childId" + MLSDK.getInstance().getCurrChannel(),
                                                channelId);
                            }
                            Iterator<String> iterator = extDataObj.keys();
                            // Every extData value is copied as a string. For example,
                            // {"channelId":"7","vip":3} adds channelId=7 and vip=3 to the map.
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                extData.put(key, extDataObj.optString(key));
                            }
                        }

                        // Only a guest (guestFlag 1) keeps its accessToken under the plain
                        // accessToken key. Others get an empty value there and guestFlag 0. A
                        // missing guestFlag reads as 0 and so counts as non-guest.
                        if (isGuestFlag == 1) {
                            MLSDK.getInstance()
                                    .setCache("accessToken", jsonData.optString("accessToken"));
                            MLSDK.getInstance().setCache("guestFlag", "1");

                        } else {
                            MLSDK.getInstance().setCache("accessToken", "");
                            MLSDK.getInstance().setCache("guestFlag", "0");
                        }

                        // Cache errors are caught here so they do not stop the login result from
                        // being delivered.
                        try {
                            MLSDK.getInstance().setCache("userInfo.accessToken@" + MLSDK
                                    .getInstance().getCurrChannel(), jsonData.optString("accessToken"));
                            MLSDK.getInstance().setCache("userInfo.userId@" + MLSDK.getInstance()
                                    .getCurrChannel(), jsonData.optString("userId"));
                            MLSDK.getInstance().setCache("userInfo.chUserId@" + MLSDK.getInstance()
                                    .getCurrChannel(), jsonData.optString("chUserId"));

                            // 记录渠道ID
                            JSONObject extDataOption = jsonData.optJSONObject("extData");
                            // childId@ plus the channel is always written, as an empty string when
                            // extData has no channelId. This way a value from an earlier login
                            // does not stay behind.
                            if (extDataOption != null && extDataOption.has("channelId")) {
                                MLSDK.getInstance().setCache("childId@" + MLSDK
                                        .getInstance().getCurrChannel(), extDataOption.optString("channelId"));
                            } else {
                                MLSDK.getInstance().setCache("childId@" + MLSDK
                                        .getInstance().getCurrChannel(), "");
                            }

                            Log.d("mlcore","test:" + MLSDK.getInstance().getCache("mlcore@channelId"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 登录成功.
                        UserInfo data =
                                new UserInfo(jsonData.optString("userId"), jsonData.optString("chUserId"),
                                        jsonData.optString("userToken"), jsonData.optString("userToken"),
                                        isIdentityFlag, jsonData.optInt("guestFlag"),
                                        jsonData.optString("accessToken"), extData);
                        // The login result is stored on the manager before onAuthResult is called.
                        MLSDK.getInstance().getManager().setLoginResult(data);
                        MLSDK.getInstance().setAccessToken(jsonData.optString("accessToken"));
                        // A missing bindPhoneFlag reads as false.
                        boolean isBindPhone = jsonData.optBoolean("bindPhoneFlag");
                        MelreDorToken gameToken =
                                new MelreDorToken(jsonData.optString("userId"), jsonData.optString("chUserId"),
                                        jsonData.optString("userToken"), jsonData.optString("extData"),
                                        isIdentityFlag, isGuestFlag, extData);
                        gameToken.setBindUserFlag(isBindPhone);
                        MLSDK.getInstance().onAuthResult(gameToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MLSDK.getInstance().onAuthResult(new MelreDorToken());
                    }

                }

            });

        }
    }

    /**
     * 将登录响应转交给渠道插件
     */
    public void loginResponse(String aResponse) {
        if (null == plugin) {
            return;
        }

        // Only forwarded to the user plugin; unlike logout, no data-report event is sent.
        this.plugin.loginResponse(aResponse);
    }

    public void postGiftCode(String aGiftCode) {
        if (null == plugin) {
            return;
        }

        this.plugin.postGiftCode(aGiftCode);
    }

    public void realNameRegister(MLRealNameInfoListener aListener) {
        if (null == plugin) {
            return;
        }

        this.plugin.realNameRegister(aListener);
    }

    public void logout() {
        if (null == plugin) {
            return;
        }

        this.plugin.logout();

        // 向数据上报插件提交数据.
        if (MLDataReport.getInstance().isSupport("logout")) {
            MLDataReport.getInstance().logout();
        }
    }

    /**
     * 渠道用户中心功能.
     */
    public void showAccountCenter() {
        if (null == this.plugin) {
            return;
        }
        this.plugin.showAccountCenter();
    }

    /**
     * 提交游戏信息.
     *
     * @param data 游戏信息
     */
    public void submitExtraData(MLUserExtraData data) {
        // Null data is ignored entirely. Otherwise it goes to the plugin, then to MLSDK, then to
        // the data-report plugin when that plugin supports submitExtraData.
        if (null == this.plugin || null == data) {
            return;
        }
        this.plugin.submitExtraData(data);

        // 同时提交给 MLSDK.
        MLSDK.getInstance().submitExtraData(data);

        // 向数据上报插件提交数据.
        if (MLDataReport.getInstance().isSupport("submitExtraData")) {
            MLDataReport.getInstance().submitExtraData(data);
        }
    }

    /**
     * 渠道提供的账户切换功能
     */
    public void switchLogin() {
        if (null == plugin) {
            return;
        }

        this.plugin.switchLogin();

        // 向数据上报插件提交数据.
        if (MLDataReport.getInstance().isSupport("switchLogin")) {
            MLDataReport.getInstance().switchLogin();
        }
    }

    /**
     * Stores the manager and callback before plugin.login(), so getCall and getManager already
     * return them while the plugin's login runs.
     */
    public void login(SDKManager manager, ICallBack callback) {
        LogUtil.d("终端登录");
        this.callback = callback;
        this.manager = manager;
        this.plugin.login();
    }

    public void login(String aExtInfo) {
        if (this.plugin == null)
            return;

        // aExtInfo is passed unchanged to the plugin's loginCustom. This overload does not use the
        // SDKManager login flow.
        this.plugin.loginCustom(aExtInfo);
    }

    public ICallBack getCall() {
        return callback;
    }

    public SDKManager getManager() {
        return manager;
    }


}
