/*
 * Manages one channel's init, login and order requests and links these managers into a
 * parent-to-child chain. init stores the channel's InitData and runs InitTask on a worker thread,
 * which sends a signed request to the channel host's /v2/Init. The reply is then handed to
 * postInit, which caches the key, info and clock offset, marks the data initialised, and then
 * either creates and appends a child manager or reads feature flags. login and pay walk down the
 * same chain: a manager with a child lets the child act first, then verifies the login or
 * registers the order with its own host. Callbacks live in fields, so a later login or pay call
 * replaces an earlier callback.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.MelreDorPay;
import com.melredor.NetActivity;
import com.melredor.RealNameActivity;
import com.melredor.sdk.bean.InitData;
import com.melredor.sdk.bean.UserInfo;
import com.melredor.sdk.impl.ICallBack;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.melredor.sdk.utils.ThreadManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one channel. The chain's head is the manager that
 * MLSDK.getInstance().getManager() returns, and postInit appends new managers at the tail of that
 * chain.
 */
public class SDKManager {
    public SDKManager parent;// 父管理器；
    /**
     * Set through setChild. getChannelId, getSolnoMexId, getZDUserInfo, login and pay all defer to
     * it when it is present.
     */
    public SDKManager child;// 子渠道SDK管理器；

    /**
     * Assigned by init. postInit later fills in pubKey, extInfo and timeOffset and sets initFlag,
     * and login keeps retrying until that flag is true.
     */
    public InitData initData;//初始化数据；
    /**
     * Set by setLoginResult. For a child manager this happens in its parent's LoginTask before the
     * verify request. PayTask reads the accessToken from it.
     */
    public UserInfo userInfo;// 用户数据；
    /**
     * Stored only once init has finished. LoginTask passes the verify reply to it.
     */
    public ICallBack loginCallback;// 登录回调函数
    /**
     * PayTask reports either "success" or the child's result through it.
     */
    public ICallBack payCallback;// 下单回调函数；

    public String tag = "MLSDK";// 日志标识；

    public SDKManager() {

    }

    /**
     * Removes the cached login and child-id entries keyed by this manager's channel id, then
     * clears the whole chain below it before clearing its own fields. The parent is only unlinked,
     * not destroyed.
     */
    public void destroy() {
        Log.d(tag, "开始清理SDKManager实例资源");
        // With no init data or a zero channel id the key suffix is unknown, so the preference
        // cleanup is skipped.
        if (initData != null && initData.getChannelId() != 0) {
            String channelId = initData.getChannelId() + "";
            MLSDK.getInstance().getPreferences().edit().remove("childId@" + channelId).commit();
            MLSDK.getInstance().getPreferences().edit().remove("userInfo.accessToken@" + channelId).commit();
            MLSDK.getInstance().getPreferences().edit().remove("userInfo.userId@" + channelId).commit();
            MLSDK.getInstance().getPreferences().edit().remove("userInfo.chUserId@" + channelId).commit();
        }
        // Recurses down the chain, so destroying the head also clears every child manager's cached
        // entries.
        if (child != null) {
            child.destroy();
            child = null;
        }
        if (parent != null) {
            parent = null;
        }
        initData = null;
        userInfo = null;
        loginCallback = null;
        payCallback = null;
        Log.d(tag, "SDKManager实例资源清理完成");
    }

    /**
     * Returns the channel id of the deepest manager, since each level delegates to its child. For
     * head(100) -> child(200) it returns 200. A manager without init data returns 0 even if it has
     * a child.
     */
    public int getChannelId() {
        if (initData == null) {
            return 0;
        } else if (child != null) {
            return child.getChannelId();
        } else {
            return initData.getChannelId();
        }
    }

    /**
     * Walks down the chain until a manager's host contains ".sdkportal.example" and returns that
     * manager's own channel id. If no level matches, the last manager reaches getChannelId, which
     * returns its own id. A manager without init data returns 0.
     */
    public int getSolnoMexId() {
        if (initData == null) {
            return 0;
        } else if (initData.getSdkHost().contains(".sdkportal.example")) {
            return initData.getChannelId();
        } else if (child != null) {
            return child.getSolnoMexId();
        } else {
            return getChannelId();
        }
    }

    /**
     * Returns the login data of the deepest manager, so a parent's own userInfo is ignored while
     * it has a child.
     */
    public UserInfo getZDUserInfo() {
        if (child != null) {
            return child.getZDUserInfo();
        } else {
            return userInfo;
        }
    }

    /**
     * Reads initData from the enclosing manager on the worker thread, so init must assign it
     * before the task is scheduled.
     */
    public class InitTask implements Runnable {// 初始化线程，需要放到另外的线程执行；
        public ICallBack callback;

        public InitTask(ICallBack callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Stays empty if any step below throws, so a present callback still runs and receives
            // an empty string. postInit treats that as a failed init.
            String result = "";
            try {
                String channelId = initData.getChannelId() + "";
                Map<String, String> parameters = new HashMap<>();
                parameters.put("channelId", channelId);
                Map<String, String> headers = new HashMap<>();
                // Takes the last two digits of the channel id, so 1233 gives 33. An id with fewer
                // than two digits makes substring throw, which lands in the catch with an empty
                // result.
                int channelSuffix = Integer.valueOf(channelId.substring(channelId.length() - 2, channelId.length()));
                // When the last two digits are 33 or the channel is overseas, the advertising id
                // is sent; every other channel sends the OAID header instead.
                if (channelSuffix == 33 || MLSDK.getInstance().isOverseasChannel()) {
                    headers.put("X-App-AdvId", MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext()));
                } else {
                    headers.put("X-App-OAID", MLSDK.getInstance().getOAID());
                }
                LogUtil.d("OAID:" + MLSDK.getInstance().getOAID());
                headers.put("X-App-AndroidId", MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));
                headers.put("X-App-MAC", MLSDKTools.getMac());
                headers.put("X-App-DeviceId", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
                headers.put("X-App-DeviceModel", Build.MODEL);
                LogUtil.d("BID:" + MLSDK.getInstance().getCurrChannelBid());
                headers.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
                headers.put("X-App-OS", "Android");
                headers.put("X-App-Vists", MLSDK.getInstance().getVists() + "");
                headers.put("X-App-OSVersion", Build.VERSION.RELEASE);
                headers.put("X-App-NetType", MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));
                headers.put("X-App-IMEI", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
                headers.put("X-App-BId", MLSDKTools.getPackageName(MLSDK.getInstance().getContext()));
                headers.put("X-App-Time", Long.toString(System.currentTimeMillis()));
                // Sign receives both the parameter and header maps as they are at this point. Any
                // header added after this line would not be part of its input, so the signature
                // must be the last header set.
                headers.put("X-App-Sign", MLHttpUtils.Sign(parameters, headers, getInitDataOf(SDKManager.this).getAppKey()));

                // Posts to this manager's own host, so a child manager initialises against the
                // appHost taken from its parent's extData.
                result = MLHttpUtils.sendPost(getInitDataOf(SDKManager.this).getSdkHost() + "/v2/Init", parameters, headers);
                LogUtil.d(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResponse(result);
            }
        }
    }

    /**
     * Registers an order with this manager's host. It then either hands the order to the child
     * chain or, at the end of the chain, starts the payment on the main thread.
     */
    public class PayTask implements Runnable {// 下单异步线程需放到其它线程执行；
        public MLPayParams params;
        public Map<String, String> extraParams;

        public PayTask(MLPayParams params, Map<String, String> extraParams) {
            this.params = params;
            this.extraParams = extraParams;
        }

        @Override
        public void run() {
            try {
                // A non-empty game extension replaces orderExt, so the extension is what this host
                // receives as orderExt.
                if (!StringUtils.isNullorEmpty(params.getExtension())) {
                    params.setOrderExt(params.getExtension());
                }
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("amount", String.valueOf(params.getPrice()));
                parameters.put("productId", params.getProductId());
                parameters.put("productName", params.getProductName());
                parameters.put("productDesc", params.getProductDesc());
                parameters.put("roleId", params.getRoleId());
                parameters.put("roleName", params.getRoleName());
                parameters.put("serverId", params.getServerId());
                parameters.put("serverName", params.getServerName());
                parameters.put("channelId", getInitDataOf(SDKManager.this).getChannelId() + "");
                parameters.put("orderExt", params.getOrderExt());
                parameters.put("accessToken", getUserInfoOf(SDKManager.this).getAccessToken());
                parameters.put("level", Integer.toString(params.getRoleLevel()));
                if (params.getCurrency() != null && params.getCurrency().length() > 0)
                    parameters.put("currency", params.getCurrency());
                else
                    parameters.put("currency", "CNY");//在没填充时，默认币种为人民币
                parameters.put("noticeUrl", params.getPayNotifyUrl());

                // Channel ext values are sent with a "ch_" prefix unless they already have one,
                // and empty values are skipped. The fixed fields above never start with "ch_", so
                // these entries cannot replace them.
                Map<String, String> tokenExtData = MLSDK.getInstance().getUToken().getExtData();
                // Token ext entries go in first and extraParams second. When both produce the same
                // key, for example "level" and "ch_level" both become ch_level, the extraParams
                // value wins.
                for (Map.Entry<String, String> entry : tokenExtData.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().length() > 0) {
                        if (entry.getKey().startsWith("ch_"))
                            parameters.put(entry.getKey(), entry.getValue());
                        else
                            parameters.put("ch_" + entry.getKey(), entry.getValue());
                    }
                }
                // extraParams may be null. It is also passed unchanged to the child's pay below.
                if(extraParams != null) {
                    for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                        if (entry.getValue() != null && entry.getValue().length() > 0) {
                            if (entry.getKey().startsWith("ch_"))
                                parameters.put(entry.getKey(), entry.getValue());
                            else
                                parameters.put("ch_" + entry.getKey(), entry.getValue());
                        }
                    }
                }

                // Header头
                MLHttpUtils.setTimeOffset(getInitDataOf(SDKManager.this).getTimeOffset());
                // The clock offset stored by postInit is handed to MLHttpUtils before the common
                // headers are fetched, the same order LoginTask uses.
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                headers.put("X-App-Sign", MLHttpUtils.Sign(parameters, headers, getInitDataOf(SDKManager.this).getAppKey()));
                final String result = MLHttpUtils.sendPost(getInitDataOf(SDKManager.this).getSdkHost() + "/v2/Pay/Order", parameters, headers);
                // A non-JSON reply or a missing result field throws here. The outer catch then
                // shows the 下单失败2 tip and payCallback is not called.
                final JSONObject jObject = new JSONObject(result);
                final int responseCode = jObject.getInt("result");
                LogUtil.d(tag + "下单：" + result);
                final int realNameFlag = jObject.optInt("realNameFlag");
                // Only 200 and 301 continue. Any other code shows the server message and returns
                // without calling payCallback.
                if (responseCode != 200 && responseCode != 301) {
                    MLSDK.getInstance().showTips("下单失败。 error:" + jObject.optString("msg"));
                    return;
                }
                // 下单成功获取订单号
                final JSONObject data = jObject.getJSONObject("data");
                String orderId = data.getString("orderId");
                if (StringUtils.isNullorEmpty(orderId)) {
                    MLSDK.getInstance().showTips("获取订单号失败");
                    return;
                }
                // orderExt now holds this host's order id, which the child sends as its own
                // orderExt when it places the next order.
                params.setOrderExt(orderId);
                // With a child, this level only registers the order. The extension is cleared so
                // the child's PayTask does not overwrite orderExt with it, and the child's result
                // is passed up through this manager's payCallback.
                if (getChild() != null) {// 交由子渠道下单
                    params.setPayNotifyUrl("");
                    params.setExtension("");
                    getChild().pay(params, extraParams, new ICallBack() {
                        @Override
                        public void onResponse(String childResult) {
                            getPayCallBackOf(SDKManager.this).onResponse(childResult);
                        }
                    });
                    return;
                }
                // At the end of the chain, payCallback gets "success" as soon as the order exists,
                // before any payment UI opens. The payment steps run on the main thread because
                // they show dialogs and start activities.
                getPayCallBackOf(SDKManager.this).onResponse("success");
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (responseCode == 200 || responseCode == 301) {
                                if (responseCode == 200) {
                                    // A 200 reply with realNameFlag 1 shows the real-name prompt
                                    // instead of paying. The positive button opens
                                    // RealNameActivity marked as coming from pay, and neither
                                    // button calls channelPay.
                                    if (realNameFlag == 1) {
                                        CustomDialog.Builder builder = new CustomDialog.Builder(MLSDK.getInstance().getContext(), "R.layout.ml_realname_warn", "");
                                        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(MLSDK.getInstance().getContext(), RealNameActivity.class);
                                                intent.putExtra("fromActivity", "pay");
                                                MLSDK.getInstance().getContext().startActivity(intent);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.createCommon().show();
                                    } else {
                                        // A 200 reply without the flag pays through channelPay,
                                        // using the server order id and extData as the extension.
                                        // It then reports the payment if the data reporter
                                        // supports "pay".
                                        Log.d("MelreDorSDK", "获取订单成功，订单号为:" + data.getString("orderId"));
                                        params.setOrderID(data.getString("orderId"));
                                        params.setExtension(data.getString("extData"));
                                        MelreDorPay.getInstance().channelPay(params);
                                        if (MLDataReport.getInstance().isSupport("pay")) {
                                            MLDataReport.getInstance().pay(params);
                                        }
                                    }
                                } else {
                                    // A 301 reply pays through a web page. The order id is set
                                    // first, then a repeated tap or an already-open NetActivity
                                    // ends the flow, so only one page opens.
                                    params.setOrderID(data.getString("orderId"));
                                    if (MLSdkUtils.isFastClick()) {
                                        return;
                                    }
                                    if (MLSDK.getInstance().isTopActivity("NetActivity")) {
                                        return;
                                    }
                                    // The channel payment is also called alongside the web page
                                    // only when TouTiao_channle is set.
                                    String touTiaoChannel = MLSDK.getInstance().getSDKParams().getString("TouTiao_channle");
                                    if (touTiaoChannel != null && touTiaoChannel.length() > 0)
                                        MelreDorPay.getInstance().channelPay(params);
                                    if (MLDataReport.getInstance().isSupport("pay")) {
                                        MLDataReport.getInstance().pay(params);
                                    }
                                    Intent intent = new Intent();
                                    String purl = data.getString("payUrl");
                                    if (!purl.startsWith("http"))// 相对路径时补上主渠道地址
                                        purl = MLSDK.getInstance().getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id()) + purl;
                                    LogUtil.d("purl:" + purl);
                                    intent.putExtra("url", purl);
                                    // getPrice is divided by 100 for the page, so 600 becomes 6.0.
                                    double payprice = params.getPrice() / 100.0;
                                    intent.putExtra("price", payprice);
                                    intent.setClass(MLSDK.getInstance().getContext(), NetActivity.class);
                                    // startActivityForResult and overridePendingTransition are
                                    // Activity methods, so getContext() must return an Activity
                                    // here.
                                    MLSDK.getInstance().getContext().startActivityForResult(intent, 0);
                                    MLSDK.getInstance().getContext().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
                                builder.setMessage(jObject.optString("msg"));
                                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                                Log.d("MLSDK", "get order failed. code:" + responseCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("MLSDK", "error:" + e.getMessage());
                            MLSDK.getInstance().showTips("下单失败1：数据解析异常");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MLSDK", "error:" + e.getMessage());
                MLSDK.getInstance().showTips("下单失败2：数据解析异常");
            }
        }
    }

    /**
     * parent must be non-null, since it is logged with toString().
     */
    public void setParent(SDKManager parent) {
        this.parent = parent;
        LogUtil.d(tag + " setParent " + parent.toString());
    }

    /**
     * child must be non-null, for the same logging reason as setParent.
     */
    public void setChild(SDKManager child) {
        this.child = child;
        LogUtil.d(tag + " setChild + " + child.toString());
    }

    /**
     * Stores the data before scheduling InitTask, which reads it on the worker thread. The
     * callback receives the raw reply, which postInit expects, as the child setup in postInit
     * shows.
     */
    public void init(InitData initData, ICallBack cb) {// 对外调用的初始化函数；
        this.initData = initData;
        LogUtil.d(tag + " init " + initData);
        ThreadManager.execute(new InitTask(cb));
    }

    public void setLoginResult(UserInfo uinfo) {
        this.userInfo = uinfo;
        LogUtil.d(tag + " userInfo    " + uinfo);
    }

    /**
     * payCallback is replaced before the task starts, so if pay is called again before the first
     * order finishes, both orders report to the newer callback.
     */
    public void pay(MLPayParams params, Map<String, String> extraParams, ICallBack cb) {
        payCallback = cb;
        ThreadManager.execute(new PayTask(params, extraParams));
    }

    /**
     * Sends what and info to the SDK handler. If MLSDK has no handler yet, the message is dropped.
     */
    public final void postMessage(int what, String info) {
        final Message msg = new Message();
        msg.what = what;
        msg.obj = info;
        if (MLSDK.getInstance().getHandler() != null) {
            MLSDK.getInstance().getHandler().sendMessage(msg);
        }
    }

    /**
     * Handles this manager's /v2/Init reply. An empty, whitespace-only or literal "null" reply
     * sends message 32 with "result is null", and any exception sends 32 with the raw reply.
     */
    public void postInit(String result) {
        if (result != null && !result.trim().equals("") && !result.trim().equals("null")) {
            try {
                // The visit count is read before the increment, so each successful init that
                // passes the host check below adds exactly one.
                final int count = MLSDK.getInstance().getVists();
                JSONObject json = new JSONObject(result);

                int resCode = json.getInt("result");
                if (resCode == 200) {
                    if (this.initData.getSdkHost().equals(getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id()))) {//仅主渠道
                        MLSDK.getInstance().getPreferences().edit().putInt("vists", count + 1).commit();
                    }
                    JSONObject data = json.getJSONObject("data");
                    // The offset is server time minus device time. A server time of 1000500 ms
                    // read at device time 1000000 gives 500. It is cached per channel and passed
                    // to MLHttpUtils before signed requests.
                    final long timeOffset = data.getLong("time") - System.currentTimeMillis();

                    final String pubkey = data.getString("publicKey");
                    final String extInfo = data.getString("extInfo");

                    // Cache keys end with this manager's channel id, so each level of the chain
                    // keeps its own key, info and offset.
                    putCache("publicKey@" + this.initData.getChannelId(), pubkey);
                    putCache("extInfo@" + this.initData.getChannelId(), extInfo);
                    putCache("time@" + this.initData.getChannelId(), timeOffset + "");

                    this.initData.setPubKey(pubkey);
                    this.initData.setExtInfo(extInfo);
                    this.initData.setTimeOffset(timeOffset);
                    // Setting initFlag lets a login call that is retrying every 1500 ms go ahead.
                    this.initData.setInitFlag(true);

                    // getJSONObject throws if extData is missing. The remaining steps are then
                    // skipped and message 32 is sent with the raw reply, although initFlag is
                    // already true.
                    JSONObject extData = json.getJSONObject("extData");

                    if (this.initData.getSdkHost().equals(MLSDK.getInstance().getMainURL())) {// 仅主渠道时调用mlsdk初始化回调；
                        final MLInitResult initResult = new MLInitResult();
                        initResult.setExtension("ok");// 默认ok
                        MLSDK.getInstance().onInitResult(initResult);// 触发初始化回调
                        LogUtil.d("LOAD CONFIG suc" + result);
                    }

                    // More than three keys plus a non-empty appKey describe a child channel. Its
                    // id, key, host and channel id are cached under the child's channel id and a
                    // new manager is initialised with them. Otherwise this is the last channel,
                    // and data.flag is read.
                    if (extData != null && extData.length() > 3 && !TextUtils.isEmpty(extData.getString("appKey"))) {// 获取子渠道
                        SDKManager chManager = new SDKManager();// 多子渠道
                        InitData childData = new InitData();
                        Log.d("SDKTEST", "second channel" + extData.getInt("channelId"));
                        childData.setAppId(extData.getInt("appId"));
                        childData.setAppKey(extData.getString("appKey"));
                        childData.setSdkHost(extData.getString("appHost"));
                        childData.setChannelId(extData.getInt("channelId"));
                        putCache("appId@" + childData.getChannelId(), childData.getAppId() + "");
                        putCache("appKey@" + childData.getChannelId(), childData.getAppKey());
                        putCache("channelId@" + childData.getChannelId(), childData.getChannelId() + "");
                        putCache("mainHost@" + childData.getChannelId(), childData.getSdkHost());
                        // The child feeds its own reply into its own postInit, so a child whose
                        // reply also has extData repeats this step and adds a further manager.
                        chManager.init(childData, new ICallBack() {
                            @Override
                            public void onResponse(String result) {
                                chManager.postInit(result);
                            }
                        });
                        // The new manager is appended at the tail of the chain that starts at
                        // MLSDK's manager, found by following getChild until it is null. For head
                        // -> A, a new B gives head -> A -> B.
                        if (MLSDK.getInstance().getManager().getChild() != null) {
                            SDKManager next = MLSDK.getInstance().getManager().getChild();
                            SDKManager tail = MLSDK.getInstance().getManager();
                            while (true) {
                                if (next != null) {
                                    tail = next;
                                    next = next.getChild();
                                    Log.d("MLSDK", "while ....");
                                } else {
                                    tail.setChild(chManager);
                                    chManager.setParent(tail);
                                    break;
                                }
                            }
                        } else {
                            MLSDK.getInstance().getManager().setChild(chManager);
                            chManager.setParent(MLSDK.getInstance().getManager());
                        }
                    } else {// 获取单渠道
                        data.optString("gameUrl");
                        int flag = data.getInt("flag");

                        // A negative flag turns off every feature below. Otherwise each bit is
                        // tested on its own: flag 0x2200 (8704) enables the float view and sandbox
                        // but neither flag3 nor the fast-register limit.
                        if (flag > -1 && (flag & 0x00000800) == 2048) {
                            // flag3 is only ever set to true. A later reply without this bit
                            // leaves an earlier true in place.
                            MLSDK.getInstance().getPreferences().edit().putBoolean("flag3", true).commit();
                        }
                        if (flag > -1 && (flag & 0x00000200) == 512) {// 悬浮窗
                            LogUtil.d("showFloatView:true");
                            // The float view state goes to both preferences and the SDK cache.
                            // Preferences hold "true" or an empty string, and the cache holds
                            // "true" or "false".
                            MLSDK.getInstance().getPreferences().edit().putString("showFloatView", "true").commit();
                            putCache("showFloat@ML", "true");
                        } else {
                            LogUtil.d("showFloatView:false");
                            MLSDK.getInstance().getPreferences().edit().putString("showFloatView", "").commit();
                            putCache("showFloat@ML", "false");
                        }
                        if (flag > -1 && (flag & 0x00000040) == 64) {// 快速注册
                            Log.d(tag, "litmit fast register");
                            putCache("litmitFastRegister", "true");
                        } else {
                            putCache("litmitFastRegister", "false");
                        }
                        if (flag > -1 && (flag & 0x00002000) == 8192) {// 沙盒测试
                            MLSDK.getInstance().setSandBox(true);
                            Log.d(tag, "sandbox 测试");
                        } else {
                            MLSDK.getInstance().setSandBox(false);
                            Log.d(tag, "Release 版本");
                        }
                    }
                } else if (resCode == 301) {
                    // A 301 reply sends message 30 with data.url. Any other code sends 32 with the
                    // server message and the code.
                    postMessage(30, json.getJSONObject("data").optString("url"));
                } else {
                    LogUtil.d("初始化失败:result =  " + resCode);
                    postMessage(32, "初始化失败：" + json.optString("msg") + " code:" + resCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postMessage(32, result);
            }
        } else {
            postMessage(32, "result is null");
            LogUtil.d("初始化失败：result is null");
        }
    }

    /**
     * Runs for a parent manager after its child reports a login. The child's userToken is checked
     * against this manager's host at /v2/User/VerifyChannel, and the reply is passed to this
     * manager's loginCallback.
     */
    public class LoginTask implements Runnable {
        public String userToken;

        public LoginTask(String userToken) {
            this.userToken = userToken;
        }

        @Override
        public void run() {

            try {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("channelId", getInitData().getChannelId() + "");
                // 这里需要对Token验证结果进行处理；
                JSONObject data = new JSONObject(userToken);
                // A non-200 result with a message shows that message and stops. A non-200 result
                // without a message goes on to read data.
                if (data.optInt("result") != 200 && data.optString("msg").length() > 0) {
                    Log.d(SDKManager.getTag(SDKManager.this), " login error:" + userToken);
                    MLSDK.getInstance().showTips(data.optString("msg"));
                    return;
                }
                JSONObject datainner = data.getJSONObject("data");
                paramsMap.put("ch_userToken", datainner.getString("userToken"));
                Log.d("MLSDK", " login data:c:" + getInitDataOf(SDKManager.this).getChannelId());

                // When the request is signed, the parameter map holds only channelId and
                // ch_userToken. The ext map built below goes into UserInfo, not into the request.
                MLHttpUtils.setTimeOffset(getInitDataOf(SDKManager.this).getTimeOffset());
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                headers.put("X-App-Sign", MLHttpUtils.Sign(paramsMap, headers, getInitDataOf(SDKManager.this).getAppKey()));

                JSONObject extData = datainner.optJSONObject("extData");
                Map<String, String> ext = new HashMap<>();
                if (extData != null && extData.length() > 0) {
                    for (Iterator<String> it = extData.keys(); it.hasNext(); ) {
                        String k = it.next();
                        ext.put(k, extData.optString(k));
                    }
                }

                Log.d(SDKManager.getTag(SDKManager.this), getInitDataOf(SDKManager.this).getChannelId() + ":" + datainner.optInt("guestFlag"));
                //保存登录信息
                UserInfo uinfo = new UserInfo(datainner.optString("userId"),
                        datainner.optString("chUserId"),
                        datainner.optString("userToken"),
                        datainner.optString("userToken"),
                        datainner.optInt("realNameFlag"),
                        datainner.optInt("guestFlag"),
                        datainner.optString("accessToken"), ext);
                // The login result is stored on the child, not on this manager, before the verify
                // request is sent.
                getChild().setLoginResult(uinfo);
                String verifyResponse = MLHttpUtils.sendPost(getInitDataOf(SDKManager.this).getSdkHost() + "/v2/User/VerifyChannel", paramsMap, headers);

                String accesstoken = "";
                String uid = "";
                String chuid = "";
                // Parse failures here are swallowed. The cached access token, user id and chUserId
                // then become empty strings, and the raw verify reply is still passed to
                // loginCallback.
                try {
                    JSONObject verifyData = new JSONObject(verifyResponse).getJSONObject("data");
                    accesstoken = verifyData.getString("accessToken");
                    uid = verifyData.getString("userId");//user id
                    chuid = verifyData.getString("chUserId");//chUserId
                    JSONObject verifyExtData = null;
                    if (verifyData.optJSONObject("extData") != null)
                        verifyExtData = verifyData.optJSONObject("extData");
                    else
                        verifyExtData = new JSONObject();
                    // childId is cached as extData.channelId, or as an empty string, keyed by this
                    // manager's channel id. destroy removes this entry.
                    if (verifyExtData.has("channelId")) {
                        MLSDK.getInstance().setCache("childId@" + getInitDataOf(SDKManager.this).getChannelId(), verifyExtData.optString("channelId"));
                    } else {
                        MLSDK.getInstance().setCache("childId@" + getInitDataOf(SDKManager.this).getChannelId(), "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                MLSDK.getInstance().setCache("userInfo.accessToken@" + getInitDataOf(SDKManager.this).getChannelId(), accesstoken);
                MLSDK.getInstance().setCache("userInfo.userId@" + getInitDataOf(SDKManager.this).getChannelId(), uid);
                MLSDK.getInstance().setCache("userInfo.chUserId@" + getInitDataOf(SDKManager.this).getChannelId(), chuid);
                getCallBackOf(SDKManager.this).onResponse(verifyResponse);
            } catch (JSONException ex) {
                ex.printStackTrace();
                // The child's login result can't be verified: the login ends as failed.
                MLSDK.getInstance().onAuthResult(new MelreDorToken());
            }
        }
    }

    /**
     * Until init has finished, login reschedules itself every 1500 ms on a Handler created on the
     * calling thread, so that thread needs a Looper. The callback is stored only after init is
     * done.
     */
    public void login(final ICallBack cb) {
        if (initData == null || !initData.isInitFlag()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(cb);
                }
            }, 1500);
            return;
        }

        loginCallback = cb;
        // With a child, the deepest channel logs in first and each parent verifies the reply in a
        // LoginTask on a worker thread. The last manager in the chain logs in through UMLUser.
        if (getChild() != null) {// 子渠道验证
            getChild().login(new ICallBack() {
                @Override
                public void onResponse(String result) {
                    LogUtil.d(tag + "子渠道验证11：" + result);
                    Log.d("SDKTEST", "子渠道验证11：" + result);
                    ThreadManager.execute(new LoginTask(result));
                }
            });
        } else {//父渠道验证
            UMLUser.getInstance().login(this, cb);
        }
    }

    /**
     * These static accessors let the inner task classes reach the enclosing manager's fields
     * through SDKManager.this.
     */
    public static String getTag(SDKManager manager) {
        return manager.tag;
    }

    public static InitData getInitDataOf(SDKManager manager) {
        return manager.initData;
    }

    public static ICallBack getCallBackOf(SDKManager manager) {
        return manager.loginCallback;
    }

    public static UserInfo getUserInfoOf(SDKManager manager) {
        return manager.userInfo;
    }

    public static ICallBack getPayCallBackOf(SDKManager manager) {
        return manager.payCallback;
    }

    /**
     * Both methods use MLSDK's shared cache, so entries written by one manager can be read by
     * every other manager in the chain.
     */
    public final String getCache(String key) {
        return MLSDK.getInstance().getCache(key);
    }

    public final void putCache(String key, String value) {
        MLSDK.getInstance().setCache(key, value);
    }

    public SDKManager getChild() {
        return child;
    }

    public InitData getInitData() {
        return initData;
    }

    public UserInfo getLoginData() {
        return userInfo;
    }

    public SDKManager getParent() {
        return parent;
    }

}
