/*
 * Central singleton of a game SDK that connects the host game, its activities and application, a
 * set of plugin singletons, and several server endpoints. onAppAttachBaseContext must run first:
 * it opens the preference files, loads sdkParams and metaData, and builds the application
 * listeners, and until then every configuration getter returns 0, an empty string or false. init,
 * called from the launch activity, starts SDKManager and the plugins and writes configuration into
 * the "AccountVists" preferences under keys that end in a channel id; the login verify, event
 * upload, ping and customer-service code read those keys back later. Network work runs on
 * ThreadManager's executor or on plain threads, and results reach the UI through handler,
 * mainHandler or runOnMainThread. Results for the game go to every registered MelreDorListener,
 * and lifecycle calls go to every MLActivityCallback.
 */
package com.melredor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.solnomex.utils.CustomDialog;
import com.melredor.CustomerServiceActivity;
import com.melredor.MelreDorPay;
import com.melredor.NetMessageActivity;
import com.melredor.RealNameActivity;
import com.melredor.WebCustomDiaLog;
import com.melredor.download.MLUpdatePackage;
import com.melredor.menusdk.KFActivity;
import com.melredor.sdk.ball.FloatingMagnetView;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.MLFloatClickListener;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.bean.InitData;
import com.melredor.sdk.crash.LogcatManager;
import com.melredor.sdk.impl.ICallBack;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionCallback;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLDownload;
import com.melredor.sdk.plugin.UMLPush;
import com.melredor.sdk.plugin.UMLShare;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.ActivityCheckUtils;
import com.melredor.sdk.utils.AdvertisingIdClient;
import com.melredor.sdk.utils.DailyUtils;
import com.melredor.sdk.utils.EmulatorUtils;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.melredor.sdk.utils.ThreadManager;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;
import com.melredor.sdk.vip.HandleVipUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, although the constructor is public. The
 * inner task classes are non-static, so they read and write this object's fields, such as
 * userExtraData, pingTimer and loadingDialog, directly.
 */
public class MLSDK {
    public static final String PACKAGE_NAME = "com.melredor.sdk";
    public static final String APPLICATION_PROXY_NAME = "ML_APPLICATION_PROXY_NAME";
    public static final String GAME_APPLICATION_KEY = "ML_Game_Application";
    public static final String CHANNEL_PREFIX = "mlchannel_";
    public static final String OVERSEAS_CHANNEL_KEY = "app_channel_overseas";
    public static MLSDK instance = null;
    public static String TAG = "MLSDK";
    public static final int SDK_CODE = 10110;

    static {
        // Runs once when the class is first initialized, before getInstance can return. If the
        // native library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("MLFunc");
    }

    /**
     * Read in init from the "vists" preference, with 1 when the key is absent; this class never
     * increments or stores it.
     */
    public int visits = 0;//启动次数
    public long curTime = 0;//当前时间戳
    /**
     * Replaced on every init call, even one that init refuses as busy. Dialogs, toasts, started
     * activities and the lazy preference opening in setCache and getCache all use it, so it must
     * be an activity that is still alive.
     */
    public Activity activity;// 启动activity

    public Application application;

    /**
     * initializing is set on entry to init, and initialized is set only by the SDKManager
     * callback; together they make init refuse a second run until resetAndInit clears both. If
     * that callback never arrives, initializing stays true and later init calls only report the
     * busy message.
     */
    public boolean initialized = false;// 是否已经初始化
    public boolean initializing = false; //是否正在初始化中
    /**
     * Loaded from the "isExcuteAskPermission" preference in init; this class never writes that
     * key.
     */
    public boolean askPermissionDone = false;//是否请求过权限
    public boolean sandBox = false;//是否是沙盒模式

    /**
     * Created on the first schedulePing call and kept. Each run starts a PingTask and then reposts
     * itself with the current pingInterval, so the loop continues until onDestroy or onLoginResult
     * removes it from mainHandler.
     */
    public Runnable pingRunnable;// ping 的任务

    /**
     * Bound to the main looper in the constructor, so a post from any thread runs on the UI
     * thread. runOnMainThread uses it before activity.runOnUiThread.
     */
    public Handler mainHandler;

    /**
     * These are plain ArrayLists walked with for-each, so a callback must not add or remove a
     * listener while it is being called, or the loop throws ConcurrentModificationException.
     */
    public List<MelreDorListener> gameListeners; //游戏监听器
    public List<MLActivityCallback> activityCallbacks; //activity回调监听器
    public List<MLApplicationListener> applicationListeners; //application 回调监听器

    /**
     * 主线程消息处理
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 30 opens the update dialog with msg.obj as the package URL, 32 passes
            // msg.obj to the one-argument customDialog, and 33 stores msg.obj as adId. sendMessage
            // is the producer in this class (fetchAdId posts 33), and init also hands this handler
            // to MLUpdatePackage. For 30 and 32 msg.obj must be non-null, because toString is
            // called on it.
            switch (msg.what) {
                case 30:
                    customDialog(msg.what, msg.obj.toString());
                    break;
                case 32:
                    customDialog(msg.obj.toString());
                    break;
                case 33: //adver
                    setAdId(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Session values exposed through getters. sdkUserId and uToken are filled by onAuthResult
     * after a success, and accessToken only by setAccessToken.
     */
    public String publicKey = null;//公钥
    public String extInfo = null;// 扩展信息
    public String accessToken = null;//访问令牌
    public String sdkUserId = null;//第三流量用户ID
    public MelreDorToken uToken = null;//用户token

    public long lastSeenTime = 0;//最近在线时间

    /**
     * The four ping dialog fields are filled by http_Ping for a 302 reply and read by the dialog
     * it posts to the main thread. pingButtonResId holds a string resource id looked up by name,
     * not the button text itself.
     */
    public String pingMessage;//ping错误弹框内容
    public int pingButtonResId;//ping错误弹框按钮内容
    public boolean pingCloseFlag = false;//ping实名的弹框中按钮是否要关闭游戏
    public String pingTitle;//ping 错误弹框标题
    /**
     * Milliseconds between pings: 3 * 60 * 1000 = 180000 by default. http_Ping replaces it with
     * the server's nextPing on result 200 (180000 again if that is 0 or missing), with 30000 when
     * a 302 asks to close the game, and with 10000 while a real-name activity is on top.
     */
    public long pingInterval = 3 * 60 * 1000l;//两次Ping的间隔
    /**
     * One-shot timer whose task starts the repeating loop by calling schedulePing(0) on the timer
     * thread. While it is non-null, http_Ping arms no further timer and submitExtraData starts no
     * first ping, so it also marks that the loop is set up. onDestroy and onLoginResult cancel it
     * and set it to null.
     */
    public Timer pingTimer;//Ping 的定时器

    public MLUpdatePackage updatePackage;//软件包更新工具类

    /**
     * Both are private preference files. accountPrefs ("AccountVists") holds the cache that
     * setCache and getCache use. It is opened in onAppAttachBaseContext, again in init, or lazily
     * by setCache and getCache.
     */
    public SharedPreferences accountPrefs;
    public SharedPreferences msgPrefs;

    public SDKManager sdkManager;

    /**
     * Filled in onAppAttachBaseContext from MLPluginFactory. Each get accessor below checks
     * contains before it reads, so a missing key gives that accessor's default instead of an
     * error.
     */
    public MLSDKParams sdkParams;//sdk 参数
    public Bundle metaData;//sdk MetaDta

    /**
     * Created lazily by LoginAuthTask.onPreExecute and reused by later logins, so its text is
     * fixed by the first creation.
     */
    public Dialog loadingDialog;

    /**
     * When non-empty, getBid returns it and skips every other source.
     */
    public String bid;//bid

    /**
     * Cached by getLogicChannel once a positive value is parsed; 0 means no value has been found
     * yet.
     */
    public int logicChannel;//逻辑渠道

    /**
     * Set when the 302 ping dialog is shown and cleared only by its button, so any 302 that
     * arrives while the dialog is open is dropped.
     */
    public boolean realNameShowing = false;//ping实名弹框是否显示
    /**
     * Milliseconds (3000) that isFastClick requires between accepted calls.
     */
    public final int fastClickInterval;//快速点击的间隔时间
    /**
     * Time of the previous isFastClick call. It starts at 0, so the first call always passes.
     */
    public long lastClickTime;

    public String logicChannelPackId;
    /**
     * The last event map that submitExtraData received for upgrade, enterGame or createRole.
     * PingTask returns an empty string while it is null, and saveKFData copies its role fields.
     * onDestroy and onLoginResult clear it.
     */
    public MLUserExtraData userExtraData;
    /**
     * Result of the most recent getImei call. The field keeps its value between calls.
     */
    public String deviceId = null;

    /**
     * Stays null until a lookup finishes, is an empty string after a failed lookup in fetchAdId,
     * and is non-empty once known. getImei takes different branches for the empty and non-empty
     * states.
     */
    public String adId = null;

    /**
     * Static, so it can be called before getInstance; all it does is set LogUtil's debug flag.
     */
    public static void setAppDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    /**
     * Creates the instance lazily, without locking. The constructor binds its Handlers to the main
     * looper explicitly, so the first call may come from any thread.
     */
    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    public MLSDK() {
        // All three lists start empty. They are filled through setSDKListener, setActivityCallback
        // and onAppAttachBaseContext.
        fastClickInterval = 3000;
        mainHandler = new Handler(Looper.getMainLooper());
        gameListeners = new ArrayList<>();
        activityCallbacks = new ArrayList<>(1);
        applicationListeners = new ArrayList<>(2);
    }

    /**
     * SDK 初始化
     *
     * @param activity
     */
    public void init(Activity activity) {
        // Entry point from the launch activity. A call made while initialized or initializing is
        // true does no work and only reports through onInitResult: extension "ok" when init has
        // finished, or a busy message while it is still running. Otherwise the steps run in order
        // on the calling thread: optional OAID setup, preference loading, an optional one-time
        // delayed restart, plugin info loading, the SDKManager start, cache seeding, and then
        // plugin init.
        this.activity = activity;
        if (!initialized && !initializing) {
            initializing = true;
            //Oaid
            try {
                // OAID setup runs only on API 24 and above (isAndroidM) and when ML_IsSupportOaid
                // is absent or true. Any exception is ignored, so init continues without it.
                if (isAndroidM() && isOaidSupport()) {
                    PhoneIUtils.initMsaId(activity);
                }
            } catch (Exception e) {
            }
            LogUtil.d("sdk initing..........");
            accountPrefs = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
            msgPrefs = activity.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
            // The "isExcuteDelayInit" flag makes the delay happen only once per install. The first
            // init with ML_IsDelayInit returns here with initializing still true. 2500 ms later
            // the flag is stored and resetAndInit clears the state and runs init again, and that
            // run skips this branch.
            boolean hasExeInit = accountPrefs.getBoolean("isExcuteDelayInit", false);
            if (isDelayInit() && !hasExeInit) {
                // new Handler() binds to the calling thread's looper, so init must be called on a
                // thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        accountPrefs.edit().putBoolean("isExcuteDelayInit", true).commit();
                        resetAndInit(MLSDK.this.getContext(), true);
                    }
                }, 2500);
                return;
            }
            ActivityCheckUtils.isAllActivityCopy(activity);
            //动态敏感权限
            askPermissionDone = accountPrefs.getBoolean("isExcuteAskPermission", false);
            Log.d("MLSDK", "isExcuteAskPermission：" + askPermissionDone);
            //记录日志
            if (getRecordLog())
                LogcatManager.getInstance(application).start();
            // fetchAdId returns at once if adId is already set. Otherwise the lookup runs on its
            // own thread and the value arrives later through handler code 33, so adId may still be
            // null when init finishes.
            fetchAdId();
            //检测APK更新信息
            updatePackage = MLUpdatePackage.getInstance(activity, handler);
            visits = accountPrefs.getInt("vists", 1);
            MLPluginFactory.getInstance().loadPluginInfo(activity);

            Log.d("SDKTEST", "first channel" + getInstance().getCurrChannel());
            // A manager left from an earlier init, for example one that resetAndInit restarted, is
            // destroyed before the new one is built, so only one is active at a time.
            if (sdkManager != null) {
                sdkManager.destroy();
                sdkManager = null;
            }
            sdkManager = new SDKManager();

            InitData initData = new InitData();
            initData.setAppId(getInstance().getAppID());
            initData.setChannelId(getInstance().getCurrChannel());
            initData.setAppKey(getInstance().getAppKey());
            initData.setSdkHost(getInstance().getMainURL());
            // Only this callback sets initialized. It also clears initializing and passes the raw
            // result string to postInit.
            sdkManager.init(initData, new ICallBack() {
                @Override
                public void onResponse(String result) {
                    initialized = true;
                    initializing = false;
                    sdkManager.postInit(result);
                }
            });

            // The channel is read as a decimal string. appId is its first five characters, but
            // only when it has more than five; otherwise null is written, and SharedPreferences
            // treats a null putString as removing the key. Example: channel 1234502 gives appId
            // 12345. The appKey, the full channel string and the main URL are also copied into the
            // cache under keys ending in the channel.
            String appid = "" + getCurrChannel();
            String parseAppId = null;
            if (appid != null && appid.length() > 5) {
                parseAppId = appid.substring(0, 5);
            }
            //roleInfo
            setCache("roleInfo.roleId@" + getInstance().getCurrChannel(), "");
            // Each init blanks the cached role fields and access token for the current channel, so
            // they stay empty until a later login and role event write them again.
            setCache("roleInfo.roleName@" + getInstance().getCurrChannel(), "");
            setCache("roleInfo.roleLevel@" + getInstance().getCurrChannel(), "");
            setCache("roleInfo.serverId@" + getInstance().getCurrChannel(), "");
            setCache("roleInfo.serverName@" + getInstance().getCurrChannel(), "");
            setCache("userInfo.accessToken@" + getInstance().getCurrChannel(), "");
            //appid
            setCache("appId@" + getInstance().getCurrChannel(), parseAppId);
            //appkey
            setCache("appKey@" + getInstance().getCurrChannel(), getInstance().getAppKey());
            //setCache channel id
            setCache("channelId@" + getInstance().getCurrChannel(), appid);
            //setCache mainURL
            setCache("mainHost@" + getInstance().getCurrChannel(), getInstance().getMainURL());

            // Plugins start after the cache is seeded. Only UMLUser.init is wrapped in a try, so
            // an exception from any other plugin's init leaves this method and initializing stays
            // true.
            UMLPush.getInstance().init();
            try {
                UMLUser.getInstance().init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MelreDorPay.getInstance().init();
            UMLShare.getInstance().init();
            MLAnalytics.getInstance().init();
            UMLDownload.getInstance().init();
            MLDataReport.getInstance().init();
        } else {
            // Refused call: no state is reset, and only the listeners are told.
            MLInitResult mlInitResult = new MLInitResult();
            mlInitResult.setExtension(initialized ? "ok" : "调用太频繁了。。");
            getInstance().onInitResult(mlInitResult);
        }
    }

    /**
     * Init warning dialog for handler code 32, built from the ml_init_toast_warn layout with the
     * passed string. The positive button retries the whole init through resetAndInit. The other
     * button finishes the activity and ends the process with System.exit(0).
     */
    public void customDialog(final String url) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_init_toast_warn", url);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetAndInit(getInstance().getContext(), true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                System.exit(0);
            }
        });
        builder.createCommon().show();
    }

    /**
     * Same two buttons as the one-argument customDialog, but uses the ml_permission_dialog layout
     * and an empty content string.
     */
    public void customPerDialog(final String url) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_permission_dialog", "");
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                resetAndInit(getInstance().getContext(), true);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                System.exit(0);
            }
        });
        builder.createCommon().show();
    }

    /**
     * Update dialog for handler code 30. The positive button downloads the package at url through
     * updatePackage. On API 23 and above it first asks for WRITE_EXTERNAL_STORAGE if that is not
     * granted, and a refusal only shows a long toast. The positive button does not dismiss the
     * dialog. The negative button ends the process.
     */
    public void customDialog(final int code, final String url) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_init_down_toast_warn", "");
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d("setPositiveButton");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isHavePermission = PermissionManager.checkPermission(MLSDK.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (isHavePermission) {
                        updatePackage.downloadApk(url);
                    } else {
                        PermissionManager.askForPermission(MLSDK.getInstance().getContext(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, new PermissionCallback() {

                            @Override
                            public void permissionGranted() {
                                LogUtil.d("Permission:存储权限申请成功");
                                updatePackage.downloadApk(url);
                            }

                            @Override
                            public void permissionRefused() {
                                LogUtil.d("Permission:存储权限申请失败");
                                Toast.makeText(MLSDK.getInstance().getContext(), "您已拒绝存储权限，无法正常更新，请先前往设置内打开存储权限后重试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    updatePackage.downloadApk(url);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                System.exit(0);
            }
        });
        builder.createCommon().show();
    }

    /**
     * Forced restart of init. With isInit false it does nothing. Otherwise it clears both state
     * flags, so the guard in init passes even while an earlier init is still running.
     */
    public final void resetAndInit(Activity activity, boolean isInit) {
        if (!isInit) {
            return;
        }
        initializing = false;
        initialized = false;
        init(activity);
    }

    /**
     * Queues the message on handler, so a caller on a worker thread reaches the main thread
     * through it. fetchAdId uses code 33.
     */
    public final void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 后台线程获取广告ID，结果通过 handler 回到主线程
     */
    public final void fetchAdId() {
        // Skips the lookup when adId is already non-empty. Otherwise AdvertisingIdClient is
        // queried on a new thread, and any exception leaves adId as an empty string. The value is
        // written to the field directly and also sent as code 33, whose handler stores it again on
        // the main thread.
        if (adId != null && adId.length() > 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    adId = adInfo.getId();
                } catch (Exception e) {
                    adId = "";
                }
                sendMessage(33, adId);
            }
        }).start();
    }

    /**
     * 延迟执行 ping，之后按 pingInterval 循环
     */
    public final void schedulePing(long delay) {
        // Posts the shared ping runnable after delay milliseconds. The runnable is built only
        // once. Each time it runs, it starts a PingTask on ThreadManager's executor and reposts
        // itself using pingInterval as read at that moment, so a changed interval takes effect
        // from the next cycle.
        if (pingRunnable == null) {
            pingRunnable = new Runnable() {
                @Override
                public void run() {
                    new PingTask().executeOnExecutor(ThreadManager.getExecutor(), "");
                    mainHandler.postDelayed(this, pingInterval);
                }
            };
        }
        mainHandler.postDelayed(pingRunnable, delay);
    }

    /**
     * get ad id
     *
     * @return
     */
    public String getAdVertisingID(Activity activity) {
        // Prefers the "AdVertisingID" preference and copies it into adId. Otherwise it returns the
        // in-memory adId, which is still null while fetchAdId is running. accountPrefs must
        // already be open.
        String key = accountPrefs.getString("AdVertisingID", "");
        if (key != null && key.length() > 0) {
            adId = key;
            return key;
        }
        return adId;

    }

    /**
     * 不同的渠道imei展现形式差异
     *
     * @param act
     * @return
     */
    public String getImei(Activity act) {
        // Chooses a device id based on the channel's last two digits. Suffix 33 or 46, or an
        // overseas channel, uses stored or generated ids; other channels try PhoneIUtils.getIMEI.
        // The channel must have at least two digits: with the default channel 0 the substring call
        // throws before the try block is reached.
        String currChannel = Integer.toString(MLSDK.getInstance().getCurrChannel());
        String channelSuffix = currChannel.substring(currChannel.length() - 2, currChannel.length());
        try {
            //获取手机IMEI号
            if (Integer.valueOf(channelSuffix) == 33 || Integer.valueOf(channelSuffix) == 46 || MLSDK.getInstance().isOverseasChannel()) {
                // Example: channel 1234546 gives suffix "46" and takes this branch. A stored
                // "deviceAdId" wins. With no adId yet, a generated id is kept under
                // "customDeviceId". With an adId, a new id is generated and stored under
                // "deviceAdId", so the next call returns it from the first check.
                deviceId = accountPrefs.getString("deviceAdId", "");

                if (!StringUtils.isNullorEmpty(deviceId)) {
                    return deviceId;
                } else if (StringUtils.isNullorEmpty(adId)) {
                    deviceId = accountPrefs.getString("customDeviceId", "");

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                    deviceId = PhoneIUtils.getDefaultId();
                    accountPrefs.edit().putString("customDeviceId", deviceId).commit();

                    return deviceId;
                } else {
                    deviceId = PhoneIUtils.getDefaultId();
                    accountPrefs.edit().putString("deviceAdId", deviceId).commit();

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }

            // Reached for other channels, or when the branch above ended with an empty id. A
            // SecurityException thrown here is handled by the catch below.
            deviceId = PhoneIUtils.getIMEI(MLSDK.getInstance().getContext(), 0);
        } catch (SecurityException e) {
            // Same choice as the try branch, minus the "deviceAdId" lookup. For other channels the
            // code falls through to the fallback below, and deviceId keeps whatever it held
            // before, possibly a value from an earlier call.
            if (Integer.valueOf(channelSuffix) == 33 || Integer.valueOf(channelSuffix) == 46 || MLSDK.getInstance().isOverseasChannel()) {
                if (StringUtils.isNullorEmpty(adId)) {
                    deviceId = accountPrefs.getString("customDeviceId", "");

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                    deviceId = PhoneIUtils.getDefaultId();
                    accountPrefs.edit().putString("customDeviceId", deviceId).commit();

                    return deviceId;
                } else {
                    deviceId = PhoneIUtils.getDefaultId();
                    accountPrefs.edit().putString("deviceAdId", deviceId).commit();

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }
        }
        // Final fallback when the id is still empty. On API 24 and above it uses the OAID if that
        // is non-empty and differs from "00000000". Otherwise it uses the stored "customDeviceId",
        // or on first use the Android ID, which is then stored under that key so later calls
        // return the same value.
        if (StringUtils.isNullorEmpty(deviceId)) {
            if (isAndroidM() && getOAID() != null && getOAID().length() > 0 &&
                    !"00000000".equals(getOAID())) {
                deviceId = getOAID();
            } else {
                deviceId = accountPrefs.getString("customDeviceId", "");

                if (!StringUtils.isNullorEmpty(deviceId)) {
                    return deviceId;
                }
                deviceId = MLSDKTools.getAndroidID(getInstance().getContext());
                accountPrefs.edit().putString("customDeviceId", deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * 是否高于6.0版本
     *
     * @return
     */
    public boolean isAndroidM() {
        // True only on API 24 and above, because the comparison with M (23) is strictly greater
        // than.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public boolean isAuth() {
        return this.getMainURL() != null;
    }

    /**
     * Synchronous write (commit) to the "AccountVists" file, which is opened on demand. If no
     * activity is set yet, the value is discarded without notice, even when onAppAttachBaseContext
     * has already opened the file. A null value removes the key.
     */
    @SuppressWarnings("unused")
    public void setCache(String key, String value) {
        if (activity == null) return;
        if (accountPrefs == null) {
            accountPrefs = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        accountPrefs.edit().putString(key, value).commit();
    }

    /**
     * Returns "" both for a missing key and whenever no activity is set, so an unset value looks
     * the same as a read made before init.
     */
    @SuppressWarnings("unused")
    public String getCache(String key) {
        if (activity == null) return "";
        if (accountPrefs == null) {
            accountPrefs = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        return accountPrefs.getString(key, "");
    }

    /**
     * Joins the channel, the app version name and the bid, with no separator between the first
     * two. Example: channel 1234502, version "1.0" and bid "default.0" give
     * "12345021.0_default.0".
     */
    public String getCurrChannelBid() {
        return getCurrChannel() + MLSDKTools.getAppVersionName(activity) + "_" + getBid();
    }

    /**
     * 获取 平台注册的bid
     *
     * @return
     */
    public String getBid() {
        // Sources, in priority order: a bid set through setBid, the HumeSDK channel when
        // TouTiao_appid is configured, the logic channel pack id read from the application, the
        // BId parameter, and finally the literal "default.0". An exception from the HumeSDK step
        // is ignored and the next source is tried.
        if (!StringUtils.isNullorEmpty(bid)) {
            return bid;
        } else {
            try {
                String humeSDKChannel = getHumeSDKChannel();
                if (!StringUtils.isNullorEmpty(humeSDKChannel)) {
                    return humeSDKChannel;
                }
            } catch (Exception e) {

            }

            String channelPackId = getLogicChannelPackId();
            if (!StringUtils.isNullorEmpty(channelPackId)) {
                return channelPackId;
            } else if (sdkParams != null && sdkParams.contains("BId")) {
                return sdkParams.getString("BId");
            }
        }
        return "default.0";
    }

    /**
     * 获取头条SDK渠道
     *
     * @return
     */
    public String getHumeSDKChannel() {
        // Returns null unless sdkParams holds TouTiao_appid; otherwise it returns the channel that
        // HumeSDK reads for the current activity. Any exception is printed and gives null, so
        // getBid moves on to its next source.
        try {
            if (sdkParams == null || !sdkParams.contains("TouTiao_appid")) {
                return null;
            }
            String hume_version = HumeSDK.getVersion();
            String channel = HumeSDK.getChannel(getInstance().getContext());
            Log.d(TAG, "getHumeSDKChannel channel" + channel);
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Caches the first non-empty value that MLSDKTools.getLogicChannel returns. An empty result is
     * not cached, so each later call repeats the lookup. It needs application to have been set by
     * onAppAttachBaseContext.
     */
    public String getLogicChannelPackId() {
        if (logicChannelPackId != null && logicChannelPackId.length() > 0) {
            return logicChannelPackId;
        } else {
            String packId =
                    MLSDKTools.getLogicChannel(application, CHANNEL_PREFIX);
            if (!TextUtils.isEmpty(packId)) {
                logicChannelPackId = packId;
                return packId;
            }
        }

        return null;
    }

    /**
     * Same lookup as getLogicChannelPackId, but the value is parsed as an int and cached only when
     * positive. A non-numeric pack id throws NumberFormatException to the caller.
     */
    public int getLogicChannel() {
        if (logicChannel > 0) {
            return logicChannel;
        } else {
            String packId = MLSDKTools.getLogicChannel(application, CHANNEL_PREFIX);
            if (!TextUtils.isEmpty(packId)) {
                logicChannel = Integer.valueOf(packId);
                return logicChannel;
            }
        }
        return 0;
    }

    /**
     * 获取所有监听器回调结果
     *
     * @return
     */
    public void onResult(int what, String msg) {
        // Calls each game listener in registration order on the caller's own thread, with no hop
        // to the main thread; the other on... fan-out methods below work the same way.
        for (MelreDorListener lister : gameListeners) {
            lister.onResult(what, msg);
        }

    }

    /**
     * 获取所有监听器回调结果 授权结果
     *
     * @return
     */
    public void onAuthResult(MelreDorToken token) {

        // On success the user id and token are stored before listeners are told, so listeners can
        // already read them through getSDKUserID and getUToken. The float view is scheduled on the
        // main thread after both success and failure, and customer-service data is saved only
        // after a success. token must not be null.
        if (token.isSuc()) {
            sdkUserId = token.getSdkUserID();
            uToken = token;
        }

        for (MelreDorListener lister : gameListeners) {
            lister.onAuthResult(token);
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                openFloatView();
            }
        });
        if (token.isSuc()) {
            saveKFData();
        }
    }

    /**
     * 获取所有监听器回调结果 切换账号结果
     */
    public void onSwitchAccount() {
        // Only notifies. The overload that takes a map, later in the class, also starts a new
        // auth.
        for (MelreDorListener lister : gameListeners) {
            lister.onSwitchAccount();
        }
    }

    public void onCustomData(String data) {
        for (MelreDorListener lister : gameListeners) {
            lister.onCustomData(data);
        }
    }

    /**
     * Returns null before any upgrade, enterGame or createRole event, and after a login or
     * onDestroy; only a debug log marks that case.
     */
    public MLUserExtraData getUserExtraData() {
        if (userExtraData == null) {
            LogUtil.d("getuserExtraData is null");
        }
        return userExtraData;
    }

    /**
     * Dispatches a game event by its eventName entry, and ignores an empty or missing name. kf and
     * forum open the web customer-service page and return without an upload. hwkf opens KFActivity
     * and then uploads like any other event. upgrade, enterGame and createRole also become
     * userExtraData and refresh the customer-service cache.
     */
    public void submitExtraData(final MLUserExtraData extraData) {
        Map<String, String> mapUserExtraData = extraData.getMapUserExtraData();
        String eventName = mapUserExtraData.get("eventName");
        Log.d("MLSDK", "MLUserExtraData:" + extraData);
        if (eventName == null || eventName.length() == 0) {
            return;
        }
        // forum opens only for channels whose last two digits are 02, 34, 35, 36 or 61: 1234536
        // passes, while 1234501 returns here. kf has no such check, and a channel with two digits
        // or fewer skips the check completely.
        if (eventName.equals("kf") || eventName.equals("forum")) {
            String channelId = Integer.toString(getCurrChannel());
            if (!TextUtils.isEmpty(channelId) && channelId.length() > 2) {
                String channelSuffix = channelId.substring(channelId.length() - 2, channelId.length());
                if (eventName.equals("forum")) {
                    boolean isMatch = "02".equals(channelSuffix) ||
                            "36".equals(channelSuffix) ||
                            "34".equals(channelSuffix) ||
                            "61".equals(channelSuffix) ||
                            "35".equals(channelSuffix);
                    if (!isMatch) {
                        return;
                    }
                }
            }
            // buildQueryString puts an accessToken entry into the map it receives before building
            // the string. The token is masked only in the log line.
            String extContentUrl = buildQueryString(mapUserExtraData);
            LogUtil.d("debug:" + extContentUrl.replaceAll("accessToken=[^&]*", "accessToken=***"));
            //显示网页形式的客服菜单
            Intent intent = new Intent(getContext(), CustomerServiceActivity.class);
            intent.putExtra("extContentUrl", extContentUrl);
            intent.putExtra("type", eventName);
            getContext().startActivity(intent);
            return;
        } else if (eventName.equals("hwkf")) {
            //显示华为版客服菜单，与上面的 kf 的菜单形式不同
            Intent intent = new Intent(getContext(), KFActivity.class);
            intent.putExtra("kf", "hwkf");
            getContext().startActivity(intent);
        }
        // 根据游戏方提供的参数 submit 到MLUserExtraData(mapUserExtraData) 数据中
        try {
            // The upload runs on ThreadManager's executor. Only an exception thrown while starting
            // the task is caught here; network errors are handled inside the task.
            new UploadEventTask().executeOnExecutor(ThreadManager.getExecutor(), extraData);
        } catch (Exception e) {
            LogUtil.d("submitExtraData fail:" + e.getMessage());

        }

        if (eventName.equals("upgrade")) {
            userExtraData = extraData;
            saveKFData();
        } else if (eventName.equals("enterGame") || eventName.equals("createRole")) {
            userExtraData = extraData;
            saveKFData();
            // The first ping starts only after a non-empty roleId is known, and serverId and
            // roleId are stored first. If pingTimer already exists, the loop is already set up and
            // nothing more starts.
            if (mapUserExtraData.get("roleId") != null && mapUserExtraData.get("roleId").length() > 0) {
                accountPrefs.edit().putString("serverId", mapUserExtraData.get("serverId")).commit();
                accountPrefs.edit().putString("roleId", mapUserExtraData.get("roleId")).commit();
                if (pingTimer != null) {
                    return;
                }
                // This first PingTask runs outside the repeating loop. Its result reaches
                // http_Ping, which creates pingTimer and, through it, the loop.
                new PingTask().executeOnExecutor(ThreadManager.getExecutor(), "");
            }
        }
    }

    /**
     * 获取 平台渠道（由各个渠道 号组成）
     *
     * @return
     */
    public int getCurrChannel() {
        // Returns 0 when ML_Channel is missing. Many callers take the last two decimal digits of
        // this value as a channel suffix; for example, 1234502 gives "02".
        if (sdkParams != null && sdkParams.contains("ML_Channel")) {
            return sdkParams.getInt("ML_Channel");
        } else
            return 0;
    }

    /**
     * 获取所有监听器回调结果 支付结果
     *
     * @return
     */
    public void onPayResult(MLPayResult payResult) {
        for (MelreDorListener lister : gameListeners) {
            lister.onPayResult(payResult);
        }
    }

    public SDKManager getManager() {
        return sdkManager;
    }

    /**
     * init calls this for a refused call.
     */
    public void onInitResult(MLInitResult initResult) {
        for (MelreDorListener lister : gameListeners) {
            lister.onInitResult(initResult);
        }
    }

    /**
     * Ignores null and duplicates (compared with equals), so registering the same callback twice
     * has no effect. setSDKListener below applies the same rule to game listeners.
     */
    public void setActivityCallback(MLActivityCallback activityCallback) {
        if (!activityCallbacks.contains(activityCallback) && activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    /**
     * 设置监听器
     *
     * @param sdkListener
     */
    public void setSDKListener(MelreDorListener sdkListener) {
        if (!gameListeners.contains(sdkListener) && sdkListener != null) {
            gameListeners.add(sdkListener);
        }
    }

    /**
     * Defaults to true when ML_skipRequestPermission is absent.
     */
    public boolean skipRequestPermission() {
        if (sdkParams != null && sdkParams.contains("ML_skipRequestPermission")) {
            return sdkParams.getBoolean("ML_skipRequestPermission");
        }
        return true;
    }

    /**
     * True only for the exact value "haiwai" under app_channel_overseas. If the key is present
     * with a null value, equals throws NullPointerException.
     */
    public boolean isOverseasChannel() {
        if (metaData != null && metaData.containsKey(OVERSEAS_CHANNEL_KEY)) {
            return metaData.getString(OVERSEAS_CHANNEL_KEY).equals("haiwai");
        } else {
            return false;
        }

    }

    /**
     * 获取 游戏ID
     *
     * @return
     */
    public int getAppID() {
        if (sdkParams != null && sdkParams.contains("ML_APPID")) {
            return sdkParams.getInt("ML_APPID");
        } else
            return 0;
    }

    /**
     * 获取 广告上报的类型
     *
     * @return
     */
    public int getAdReportType() {
        // A malformed AdReportType, for which getInt throws, falls back to 0 just like a missing
        // key. getHBAppID below does the same.
        if (sdkParams != null && sdkParams.contains("AdReportType")) {
            try {
                return (sdkParams.getInt("AdReportType"));
            } catch (Exception e) {
                return 0;
            }
        } else
            return 0;
    }

    /**
     * 获取 直播类型
     *
     * @return
     */
    public int getZhiBoType() {
        if (sdkParams != null && sdkParams.contains("ML_ZHIBO_TYPE")) {
            return sdkParams.getInt("ML_ZHIBO_TYPE");
        } else
            return 0;
    }

    /**
     * Returns 1 for channel suffix 35 or 64 (for example 1234564) and 0 otherwise. Like getImei,
     * it needs a channel with at least two digits.
     */
    public int getNowSDKType() {
        String currChannel = Integer.toString(MLSDK.getInstance().getCurrChannel());
        String channelSuffix = currChannel.substring(currChannel.length() - 2, currChannel.length());
        if (Integer.valueOf(channelSuffix) == 35 || channelSuffix.startsWith("64")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 销毁MLSDK
     */
    public void onDestroy() {
        // Tears down in order: log recording, the activity callbacks, the ping loop and timer, the
        // update helper, the shared thread pool, and then the float view; userExtraData is cleared
        // last. Exceptions from the pool shutdown or the float view removal are ignored.
        LogUtil.d("onDestroy....");
        if (getRecordLog())
            LogcatManager.getInstance(application).stop();

        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
        if (pingRunnable != null) {
            mainHandler.removeCallbacks(pingRunnable);
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        if (updatePackage != null) {
            updatePackage.destroy();
        }
        try {
            ThreadManager.shutdown();
            //模拟器把悬浮球去掉
            boolean isEmulator = EmulatorUtils.isEmulator(MLSDK.getInstance().getContext());
            //浮动窗口上面移除
            String showFloatView = getCache("showFloat@SL");
            String mlShowFloatView = getCache("showFloat@ML");
            //没有拿到展示状态时，以ML的展示状态为准
            boolean useMlFloatView = showFloatView.equals("") && mlShowFloatView.equalsIgnoreCase("true");
            // Removal needs a device that is not an emulator, and either showFloat@SL equal to
            // "true", or showFloat@SL empty with showFloat@ML equal to "true".
            if (!isEmulator && (showFloatView.equalsIgnoreCase("true") || useMlFloatView)) {
                if (getContext() != null) {
                    FloatingView.get(getContext()).remove();
                }
            }
        } catch (Exception e) {

        }

        userExtraData = null;
    }

    /**
     * The lifecycle methods from here to onNewIntent pass each call to every MLActivityCallback in
     * registration order. The callbacks see a lifecycle event only if the host activity calls the
     * matching method here.
     */
    public void onStart() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart();
            }
        }
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume();
            }
        }
    }

    public void onPause() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onSaveInstanceState(outState);
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate();
            }
        }
    }

    /**
     * The activity callbacks are told first, and then PermissionManager receives the same arrays.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public void onActivityResult(int requestCode, int
            resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (MLActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    /**
     * Builds the query from map (with the access token added and eventName left out), stores it
     * under "webContentData", and opens a WebCustomDiaLog that receives the callback.
     */
    public void callMethod(String methodName, Map<String, String> map, MLMethodCallBack mlMethodCallBack) {
        Log.d(MLSDK.TAG, "callMethod");
        String webContentData = buildQueryString(map);
        setCache("webContentData", webContentData);
        WebCustomDiaLog.Builder builder = new WebCustomDiaLog.Builder(getContext(),
                mlMethodCallBack);
        Dialog dialog = builder.createCommon();
        dialog.show();
    }

    /**
     * Also called through handler code 33 on the main thread.
     */
    public final void setAdId(String advertisingId) {
        this.adId = advertisingId;
    }

    /**
     * Returns "" rather than null when ML_URL is absent.
     */
    public String getMainURL() {
        if (sdkParams != null && sdkParams.contains("ML_URL"))
            return sdkParams.getString("ML_URL");
        return "";
    }

    public boolean isDelayInit() {
        if (sdkParams != null && sdkParams.contains("ML_IsDelayInit"))
            return sdkParams.getBoolean("ML_IsDelayInit");
        return false;
    }

    public boolean getRecordLog() {
        if (sdkParams != null && sdkParams.contains("ML_RecordLog"))
            return sdkParams.getBoolean("ML_RecordLog");
        return false;
    }

    /**
     * Defaults to true both when the parameter is absent and when it cannot be read as a boolean.
     */
    public boolean isOaidSupport() {
        if (sdkParams != null && sdkParams.contains("ML_IsSupportOaid")) {
            try {
                return sdkParams.getBoolean("ML_IsSupportOaid");
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    public String getSDKVersionCode() {
        if (sdkParams != null && sdkParams.contains("ML_SDK_VERSION_CODE"))
            return sdkParams.getString("ML_SDK_VERSION_CODE");
        else
            return "";
    }

    public int getHBAppID() {
        if (sdkParams != null && sdkParams.contains("HB_APPID")) {
            try {
                return sdkParams.getInt("HB_APPID");
            } catch (Exception e) {
                return 0;
            }

        } else {
            return 0;
        }
    }

    /**
     * True only when HB_APPID is above 168, for example 169. The 0 returned for a missing or
     * malformed value gives false.
     */
    public boolean isShowFloat() {
        int hbAppid = getHBAppID();
        if (hbAppid != 0 && hbAppid > 168) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null on API 23 and below. Otherwise a cached "oaid" preference wins. The first
     * non-empty MSA id is stored there, while an empty or null id is returned without caching, so
     * the next call asks PhoneIUtils again. accountPrefs must already be open.
     */
    public String getOAID() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return null;
        }
        String oaid = accountPrefs.getString("oaid", "");
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        String msaId = PhoneIUtils.getMsaId();
        if (msaId != null && msaId.length() > 0) {
            accountPrefs.edit().putString("oaid", msaId).commit();
        }

        return msaId;
    }

    /**
     * 获取 Application
     *
     * @return
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 获取 AppKey ,后台上申请
     *
     * @return
     */
    public String getAppKey() {
        if (sdkParams != null && sdkParams.contains("ML_APPKEY")) {
            return sdkParams.getString("ML_APPKEY");
        } else {
            return "";
        }
    }

    public Activity getContext() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public Bundle getMetaData() {

        return metaData;
    }

    public SharedPreferences getPreferences() {

        return accountPrefs;
    }

    /**
     * 获取 token
     *
     * @return
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取 用户ID
     *
     * @return
     */
    public String getSDKUserID() {
        return sdkUserId;
    }

    public MelreDorToken getUToken() {
        return uToken;
    }

    /**
     * 获取 公钥
     *
     * @return
     */
    public String getPublicKey() {
        return publicKey;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getVists() {
        return visits;
    }

    public MLSDKParams getSDKParams() {
        return sdkParams;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setBid(String bd) {
        bid = bd;
    }

    /**
     * Posts the toast to the main thread, so the verify task can call this from its worker thread.
     * Nothing is shown if activity is null when the post runs.
     */
    public void showTips(final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onScreenCapturer(IScreenCapturerCallBack screenCapturerCallBack) {
        for (MelreDorListener lister : gameListeners) {
            lister.onScreenCapturer(screenCapturerCallBack);
        }
    }

    /**
     * Asks every listener, but returns only the last listener's bitmap, and null when no listener
     * is registered.
     */
    public Bitmap onBitmap() {
        Bitmap bitMap = null;
        for (MelreDorListener lister : gameListeners) {
            bitMap = lister.onBitmap();
        }
        return bitMap;
    }

    /**
     * Server auth for switched-account data. onPreExecute queues a loading dialog, doInBackground
     * calls MelreDorVerify.auth with the first map, and onPostExecute closes the dialog and
     * reports through onAuthResult.
     */
    public class LoginAuthTask extends AsyncTask<Map<String, String>, Void,
            MelreDorToken> {

        @Override
        public void onPostExecute(MelreDorToken melreDorToken) {

            // Dismissing is skipped while the activity is finishing, but the auth result is
            // delivered in every case.
            if (!MLSDK.getInstance().getContext().isFinishing() && loadingDialog != null
                    && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            MLSDK.this.onAuthResult(melreDorToken);

        }

        @Override
        public MelreDorToken doInBackground(Map<String, String>... args) {
            // Only the first map is used, so the task must be started with at least one argument.
            return MelreDorVerify.auth(args[0]);
        }

        @Override
        public void onPreExecute() {

            // The dialog work is posted rather than run inline, so it may appear after
            // doInBackground has already started.
            MLSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String verify_str = "";
                    try {

                        // The text comes from the ml_login_verify string resource. If that
                        // resource is missing, one of two fixed texts is chosen by whether the
                        // locale language ends in "en".
                        verify_str = activity.getResources().getString
                                (ResourceHelper.getIdentifier(activity, "R.string.ml_login_verify"));
                    } catch (Resources.NotFoundException ex) {
                        ex.printStackTrace();
                        //设置当前的语言类型
                        String language = activity.getResources().getConfiguration().locale.getLanguage();
                        Log.e("MLSDK", "language :" + language);
                        if (language.endsWith("en")) {
                            verify_str = "login_verify";
                        } else {
                            verify_str = "登陆验证中";
                        }
                    }

                    // The dialog is created once with the first text, and is shown only while the
                    // activity is not finishing.
                    if (!MLSDK.getInstance().getContext().isFinishing()) {
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(),
                                    verify_str);
                        }
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                }

            });
        }
    }

    public class UploadEventTask extends AsyncTask<MLUserExtraData, Void, String> {

        @Override
        public String doInBackground(MLUserExtraData... mlUserExtraData) {
            try {
                // These settings are read by getSolnoMex_Id(), while init writes them keyed by
                // getCurrChannel(). They are found only when the two ids match.
                String url = getCache("mainHost@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id());
                if (StringUtils.isNullorEmpty(url)) {
                    Log.e(TAG, "url is null");
                    return "";
                }
                // Both replacements are applied; a host that starts with neither prefix is used
                // unchanged.
                String mainURL = url.replace("://h5", "://gdsdk").replace("://sdk", "://gdsdk");
                // An empty or null event map sends nothing and returns "".
                if (mlUserExtraData[0].getMapUserExtraData() != null && mlUserExtraData[0]
                        .getMapUserExtraData().size() > 0) {
                    try {

                        Map<String, String> mapUserExtraData = mlUserExtraData[0].getMapUserExtraData();
                        LogUtil.d("提交数据ing...." + mapUserExtraData.get("roleId"));
                        String eventName = mapUserExtraData.get("eventName");

                        // The access token is added to the event map before signing, so it is part
                        // of the X-App-Sign input; the cached appKey is passed to Sign.
                        mapUserExtraData.put("accessToken", getCache("userInfo.accessToken@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id()));

                        Map<String, String> headers = MLHttpUtils.getHeaderParams();
                        headers.put("X-App-Sign", MLHttpUtils.Sign(mapUserExtraData, headers, getCache("appKey@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id())));
                        return MLHttpUtils.sendPost(mainURL + "/gameEvent/" + eventName, mapUserExtraData, headers);
                    } catch (Exception e) {
                        LogUtil.d("Exception:" + e.getMessage());
                        return "";
                    }
                }
            } catch (Exception e) {
            }
            return "";

        }

    }


    /**
     * Sends the role fields from userExtraData, the cached age and the access token to
     * /gameEvent/Ping, signed the same way as UploadEventTask. The reply, or "" on any error, goes
     * to http_Ping on the main thread.
     */
    public class PingTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPostExecute(String result) {

            MLSDK.this.http_Ping(result);
        }

        @Override
        public String doInBackground(String... args) {
            Log.d("MLSDK", " =================The Ping============ ");

            try {
                // Without a role event there is nothing to send. The empty result still reaches
                // http_Ping, which fails to parse it and only arms the timer.
                if (userExtraData == null) {
                    return "";
                }

                String url = getCache("mainHost@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id());
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                String result = "";
                Map<String, String> mapUserExtraData = new HashMap<String, String>();
                String appkey = getCache("appKey@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id());

                mapUserExtraData.put("accessToken", getCache("userInfo.accessToken@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id()));
                String mainURL = "";
                if (!StringUtils.isNullorEmpty(url) && url.contains("https://h5")) {
                    mainURL = url.replace("://h5", "://gdsdk");
                } else {
                    mainURL = url.replace("://", "://gd");
                }
                mapUserExtraData.put("roleId", userExtraData.getMapUserExtraData().get("roleId"));

                String age = getCache("age");
                // An empty cached age is sent as "-1".
                mapUserExtraData.put("age", age.equals("") ? "-1" : age);
                mapUserExtraData.put("roleName", userExtraData.getMapUserExtraData()
                        .get("roleName"));
                mapUserExtraData.put("serverId", userExtraData.getMapUserExtraData()
                        .get("serverId"));
                mapUserExtraData.put("serverName", userExtraData.getMapUserExtraData()
                        .get("serverName"));
                headers.put("X-App-Sign", MLHttpUtils.Sign(mapUserExtraData, headers, appkey));

                String response = MLHttpUtils.sendPost(mainURL + "/gameEvent/Ping", mapUserExtraData, headers);
                if (response == null) {
                    result = "";
                } else {
                    Log.d("MLSDK", " The Ping result is " + response);
                    result = response;
                }
                return result;
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Fetches /v2/config/<id> from the cached mainHost on a new thread, and both callback methods
     * run on that worker thread. An empty reply or "{}" counts as a failure, and the reply is
     * appended to the failure text.
     */
    public void getPackageInfo(final MLMethodCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseHost = getCache("mainHost@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id());
                String solnoMexChannelId = "" + ThirdGetParamsTool.getInstance().getSolnoMex_Id();
                String response = MLHttpUtils.httpGet(baseHost + "/v2/config/" + solnoMexChannelId, new HashMap<String, String>());
                Log.d(MLSDK.TAG, "getPackageInfo:" + response);
                if (!TextUtils.isEmpty(response) && !response.equals("{}")) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onFail("请求数据失败，请检查参数配置。" + response);
                }
            }
        }).start();
    }

    /**
     * 服务器返回的结果
     *
     * @param response 来自服务器的http 请求内容
     */
    public void http_Ping(String response) {
        // Handles each ping reply on the main thread and keeps the loop alive. Result 200 updates
        // pingInterval, 302 shows a blocking dialog, and 301 opens NetMessageActivity. Any JSON
        // error ends parsing silently. Afterwards, if no timer exists yet, one is armed to start
        // the repeating loop after pingInterval.
        try {
            // While a real-name activity is on top, the reply is not parsed, the interval becomes
            // 10000 ms, and a timer is armed if none exists. isTopActivity matches class names by
            // substring, and two package spellings are checked.
            if (isTopActivity("com.melredor.RealNameActivity") || isTopActivity("com.silanggame"
                    + ".RealNameActivity")) {
                pingInterval = 10000L;
                if (pingTimer != null) {
                    return;
                }

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        schedulePing(0l);
                    }
                };
                pingTimer = new Timer();
                pingTimer.schedule(task, pingInterval);
                return;
            }
            // An empty or non-JSON reply (PingTask returns "" on errors) throws JSONException and
            // goes straight to the timer step; so does a reply without an integer result.
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");

            if (result == 200) {
                JSONObject objData = jsonObject.getJSONObject("data");
                // nextPing is used as milliseconds without conversion. A missing value gives 0,
                // which is replaced by 180000.
                pingInterval = objData.optLong("nextPing");
                if (pingInterval == 0) {
                    pingInterval = 180000L;
                }
            }

            // For 302, msg is read from the top level, while title and closeFlag are read from
            // data. With closeFlag the interval drops to 30000 and the button uses the
            // ml_tt_ping_exit string; otherwise it uses ml_tt_ping_btn.
            if (result == 302) {
                JSONObject objData = jsonObject.getJSONObject("data");
                pingMessage = jsonObject.optString("msg");
                pingTitle = objData.optString("title");
                pingCloseFlag = objData.optBoolean("closeFlag");

                pingButtonResId =
                        ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string" +
                                ".ml_tt_ping_btn");
                if (pingCloseFlag) {
                    pingInterval = 30000L;
                    pingButtonResId =
                            ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
                                    "R.string.ml_tt_ping_exit");
                } else {
                    pingButtonResId =
                            ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
                                    "R.string.ml_tt_ping_btn");
                }

                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only one dialog is shown at a time. setCancelable(false) blocks the back
                        // key and outside touches, so the button is the only way out, and with
                        // closeFlag it ends the process.
                        if (realNameShowing) {
                            return;
                        } else {
                            realNameShowing = true;
                        }
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(MLSDK.getInstance().getContext());

                        builder.setTitle(pingTitle);
                        builder.setMessage(pingMessage);
                        builder.setPositiveButton(pingButtonResId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                realNameShowing = false;
                                if (pingCloseFlag) {
                                    dialog.dismiss();
                                    MLSDK.getInstance().getContext().finish();
                                    System.exit(0);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            } else if (result == 301) {
                // Opens NetMessageActivity with url and title from data; optString turns missing
                // fields into empty strings.
                JSONObject objData = jsonObject.getJSONObject("data");
                String url = objData.optString("url");
                String title = objData.optString("title");
                Intent intent = new Intent();
                intent.setClass(MLSDK.getInstance().getContext(), NetMessageActivity.class);

                intent.putExtra("url", url);
                intent.putExtra("title", title);
                MLSDK.getInstance().getContext().startActivity(intent);
            }

        } catch (JSONException e) {

        }

        // Reached after every branch except the real-name case, which returns earlier; an existing
        // timer stops the method here, as described at pingTimer.
        if (pingTimer != null) {
            return;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                schedulePing(0l);
            }
        };
        pingTimer = new Timer();
        pingTimer.schedule(task, pingInterval);
    }

    /**
     * 服务器返回的结果
     *
     * @param response 来自服务器的http 请求内容
     */
    public final void handleRealNameResult(final String response) {
        // Routes the verified login by the server's flags. realNameFlag 1 opens RealNameActivity
        // with the raw reply. Any other value first passes the reply to UMLUser's callback and may
        // then open the bind-account page in XFCenterActivity. All UI work is posted with
        // activity.runOnUiThread, because the verify task calls this from a pool thread.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.optInt("result");
            //处理验证失败返回提示
            if (result != 200 && jsonObject.optString("msg").length() > 0) {
                MLSDK.getInstance().showTips(jsonObject.optString("msg"));
                return;
            }
            // A non-200 reply without a msg is not stopped above; it continues here and fails with
            // JSONException if data is absent.
            JSONObject objData = jsonObject.getJSONObject("data");

            final int realNameFlag = objData.optInt("realNameFlag");//实名标识
            final boolean bindPhoneFlag = objData.optBoolean("bindPhoneFlag");//绑定手机标识
            final int regDays = objData.optInt("regDays");//注册天数
            // bindList is read from the top level of the reply, not from data.
            final JSONObject bindList = jsonObject.optJSONObject("bindList");

            // The suffix is the last two digits of getChannel_Id; for example, 1234502 gives "02".
            // Only the bind prompts below use it.
            String currId = "" + ThirdGetParamsTool.getInstance().getChannel_Id();
            final String channelSuffix = currId.substring(currId.length() - 2, currId.length());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "flag:" + realNameFlag);
                    if (realNameFlag == 1) {
                        // A player with no phone in bindList has bindUser stored as "true" before
                        // the real-name page opens.
                        if (bindList == null || !bindList.has("phone")) {
                            //未绑定手机的玩家
                            MLSDK.getInstance().setCache("userInfo.bindUser@" +
                                    ThirdGetParamsTool.getInstance().getChannel_Id(), "true");
                        }
                        Intent intent = new Intent(activity, RealNameActivity.class);
                        intent.putExtra("loginResponse", response);
                        intent.putExtra("fromActivity", "Login");
                        activity.startActivity(intent);
                    } else {
                        Log.d(TAG, "flag22:" + realNameFlag);
                        UMLUser.getInstance().getCall().onResponse(response);
                        // A true bindPhoneFlag from the server always opens the bind page.
                        // Otherwise the page opens only for channel suffix 02 players with no
                        // phone in bindList.
                        if (bindPhoneFlag) {
                            Intent intent = new Intent(activity, XFCenterActivity.class);
                            intent.putExtra("title", "绑定账号");
                            intent.putExtra("fromActivity", "bindAccount");
                            activity.startActivity(intent);
                        } else {
                            if (bindList == null || !bindList.has("phone")) {
                                //未绑定手机的02渠道玩家：注册当天，或注册超过6天且为当天首次登录

                                if (regDays == 0 && channelSuffix.equals("02")) {
                                    Intent intent = new Intent(activity,
                                            XFCenterActivity.class);
                                    intent.putExtra("title", "绑定账号");
                                    intent.putExtra("fromActivity", "bindAccount");
                                    activity.startActivity(intent);
                                } else if (regDays > 6 && channelSuffix.equals("02") &&
                                        DailyUtils.isDayOfLoginFirst(activity)) {
                                    // Reached when regDays is 7 or more. regDays from 1 to 6 never
                                    // opens the page.
                                    Intent intent = new Intent(activity,
                                            XFCenterActivity.class);
                                    intent.putExtra("title", "绑定账号");
                                    intent.putExtra("fromActivity", "bindAccount");
                                    activity.startActivity(intent);
                                }
                            }

                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are told first. Then ChannelVerifyTask runs on the thread pool, and the ping loop,
     * the timer and the current role are reset, so pinging resumes only after the next role event.
     */
    public void onLoginResult(final Map<String, String> committed) {
        for (MelreDorListener lister : gameListeners) {
            lister.onLoginResult(committed);
        }
        ThreadManager.execute(new ChannelVerifyTask(committed));
        if (pingRunnable != null) {
            mainHandler.removeCallbacks(pingRunnable);
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        userExtraData = null;

    }

    /**
     * Does nothing when a token exists but is already unsuccessful, so a repeated logout is
     * ignored. Otherwise the token is marked failed and emptied in place, the cached role fields
     * and tokens are blanked, and the listeners are told. With no token at all, the cache is still
     * cleared.
     */
    public void onLogout() {
        if (uToken != null && (uToken.isSuc() != true)) {
            return;
        }
        if (MLSDK.getInstance().getUToken() != null) {
            MLSDK.getInstance().getUToken().setSuc(false);
            MLSDK.getInstance().getUToken().setToken("");
        }
        Log.d(TAG, "sdk onLogout");
        //roleInfo
        setCache("roleInfo.roleId@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleName@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleLevel@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverId@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverName@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("userInfo.refreshToken@" + ThirdGetParamsTool.getInstance().getChannel_Id(), "");

        for (MelreDorListener lister : gameListeners) {
            lister.onLogout();
        }
    }

    /**
     * Listeners are told before the auth task starts; the auth result arrives later through
     * onAuthResult.
     */
    public void onSwitchAccount(Map<String, String> currData) {
        for (MelreDorListener lister : gameListeners) {
            lister.onSwitchAccount(currData);
        }
        new LoginAuthTask().executeOnExecutor(ThreadManager.getExecutor(), currData);
    }

    /**
     * 处理渠道返回的账号信息
     */
    public class ChannelVerifyTask implements Runnable {
        /**
         * Posts the channel login data to /v2/User/VerifyChannel and stores the returned session
         * in the cache. It stops at once when UMLUser has no callback. After a success it caches
         * tokens, user ids and the child channel, tells the plugins that support loginResponse,
         * and then either shows the VIP dialog first or goes straight to handleRealNameResult.
         */
        public Map<String, String> userParams;

        /**
         * Keeps the caller's map by reference; it is read later on the pool thread.
         */
        public ChannelVerifyTask(Map<String, String> committed) {
            this.userParams = committed;
        }

        @Override
        public void run() {
            if (UMLUser.getInstance().getCall() == null) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            int channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
            map.put("channelId", "" + channelId);

            Log.d("SDKTEST", "终端登录 ChannelId：" + channelId);
            // vChannelId keeps its name. Every other entry with a non-empty value gets a "ch_"
            // prefix, and empty values are dropped. Example: {uid=7, token=, vChannelId=3} gives
            // channelId, ch_uid=7 and vChannelId=3. A null value for any other key throws
            // NullPointerException.
            for (Map.Entry<String, String> entry : userParams.entrySet()) {
                if (entry.getKey().equals("vChannelId")) {
                    map.put(entry.getKey(), entry.getValue());
                    continue;
                }
                if (entry.getValue().length() > 0) {
                    map.put("ch_" + entry.getKey(), entry.getValue());
                }
            }
            //增加头 key
            Map<String, String> headers = MLHttpUtils.getHeaderParams();
            // X-App-PackId has the same shape as getCurrChannelBid, but starts with getChannel_Id.
            headers.put("X-App-PackId", ThirdGetParamsTool.getInstance().getChannel_Id() + MLSDKTools.getAppVersionName(MLSDK.getInstance().getContext()) + "_" + MLSDK.getInstance().getBid());
            //增加验签
            headers.put("X-App-Sign", MLHttpUtils.Sign(map, headers, MLSDK.getInstance().getCache("appKey@" + ThirdGetParamsTool.getInstance().getChannel_Id())));
            String group_url = MLSDK.getInstance().getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id());
            // Declared final so the VIP callback can pass it on later.
            final String response = MLHttpUtils.sendPost(group_url + "/v2/User/VerifyChannel", map, headers);

            try {
                // A non-JSON response, or a reply with no data object or no accessToken, ends in
                // the catch below.
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.optInt("result");
                //处理验证失败返回提示
                if (result != 200 && jsonObject.optString("msg").length() > 0) {
                    // A non-200 reply with a message ends here with only a toast; no auth result
                    // is reported.
                    MLSDK.getInstance().showTips(jsonObject.optString("msg"));
                    return;
                }
                JSONObject objData = jsonObject.getJSONObject("data");
                String accessToken = objData.getString("accessToken");
                int realNameFlag = objData.optInt("realNameFlag");//实名标识
                boolean bindPhoneFlag = objData.optBoolean("bindPhoneFlag");//绑定手机标识
                //是否绑定过手机
                MLSDK.getInstance().setCache("userInfo.bindUser@" + ThirdGetParamsTool.getInstance().getChannel_Id(),
                        bindPhoneFlag + "");
                // A refresh token is stored unless the parameters carry solnomex=solnomex.
                if (!userParams.containsKey("solnomex") || !userParams.get("solnomex").equals("solnomex")) {
                    MLSDK.getInstance().setCache("userInfo.refreshToken@" + ThirdGetParamsTool.getInstance().getChannel_Id(),
                            objData.optString("refreshToken"));
                }

                // Plugins that support loginResponse get the data object as a string before the
                // session keys are cached.
                if (UMLUser.getInstance().isSupport("loginResponse")) {
                    UMLUser.getInstance().loginResponse(objData.toString());
                }
                if (MLDataReport.getInstance().isSupport("loginResponse")) {
                    MLDataReport.getInstance().loginResponse(objData.toString());
                }
                // All session keys use getChannel_Id, which is the id handleRealNameResult also
                // reads.
                MLSDK.getInstance().setCache("userInfo.accessToken@" + ThirdGetParamsTool.getInstance().getChannel_Id(), accessToken);
                MLSDK.getInstance().setCache("userInfo.userId@" + ThirdGetParamsTool.getInstance().getChannel_Id(), objData.optString("userId"));
                MLSDK.getInstance().setCache("userInfo.chUserId@" + ThirdGetParamsTool.getInstance().getChannel_Id(), objData.optString
                        ("chUserId"));
                JSONObject extData = objData.optJSONObject("extData");
                // childId is rewritten on every login, and set to "" when extData has no
                // channelId, so no child channel from an earlier login remains; saveKFData follows
                // this key to copy role data.
                if (extData != null && extData.has("channelId")) {
                    MLSDK.getInstance().setCache("childId@" + ThirdGetParamsTool.getInstance().getChannel_Id(),
                            extData.optString("channelId"));
                } else {
                    MLSDK.getInstance().setCache("childId@" + ThirdGetParamsTool.getInstance().getChannel_Id(), "");
                }

                // When ML_ZHIBO_TYPE is 1 and this is the first VIP check of the day, the VIP
                // dialog for the config URL comes first, and handleRealNameResult runs only when
                // that dialog finishes.
                if (MLSDK.this.getZhiBoType() == 1 && DailyUtils.isDayOfVIPFirst(activity)) {

                    int solnomexChannelId = ThirdGetParamsTool.getInstance().getSolnoMex_Id();

                    String baseHost = MLSDK.getInstance().getCache("mainHost@" + solnomexChannelId);

                    String url = baseHost + "/v2/config/" + solnomexChannelId;

                    HandleVipUtil.showVipDialog(url, new HandleVipUtil.OnShowCallBack() {
                        @Override
                        public void onFinish() {

                            handleRealNameResult(response);
                        }
                    });
                    return;
                }


                handleRealNameResult(response);

            } catch (JSONException e) {
                e.printStackTrace();
                // The verify gave no session and no message to show: the login ends as failed.
                onAuthResult(new MelreDorToken());
            }
        }
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message. activity.runOnUiThread is only a fallback, since the constructor always sets
     * mainHandler.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Performs the setup that every other method here depends on: installs MultiDex, resets the
     * application listener list, opens the preferences through the given context, loads sdkParams
     * and metaData, builds listeners from the metadata, and passes attachBaseContext on to each
     * listener. metaData must be non-null, because containsKey is called on it without a check.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
        MultiDex.install(application);
        applicationListeners.clear();
        this.application = application;
        accountPrefs = context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
        sdkParams = MLPluginFactory.getInstance().getSDKParams(context);
        metaData = MLPluginFactory.getInstance().getMetaData(context);

        //add sdk application
        if (metaData.containsKey(APPLICATION_PROXY_NAME)) {
            String appProxyNamesRaw = metaData.getString(APPLICATION_PROXY_NAME);
            // Proxy names are comma-separated, and empty pieces are skipped; for example,
            // ".plugin.First,,com.host.Second" gives two listeners. Proxy listeners come before
            // the game listener, and that order holds for every call passed on later.
            String[] appProxyNames = appProxyNamesRaw.split(",");
            for (String ap : appProxyNames) {
                if (TextUtils.isEmpty(ap)) {
                    continue;
                }
                LogUtil.d("add a new application listener:" + ap);
                MLApplicationListener mlApplicationListener =
                        createApplicationListener(application, ap);
                if (mlApplicationListener != null) {
                    applicationListeners.add(mlApplicationListener);
                }
            }

        }
        //add game application
        if (metaData.containsKey(GAME_APPLICATION_KEY)) {
            String strGameApplication = metaData.getString(GAME_APPLICATION_KEY);
            MLApplicationListener mlApplicationListener = createApplicationListener(application,
                    strGameApplication);
            if (mlApplicationListener != null) {
                LogUtil.d("add a game application listener:" + strGameApplication);
                applicationListeners.add(mlApplicationListener);
            }
        }

        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(context);
        }

    }

    /**
     * Passes onCreate to the listeners in the order built by onAppAttachBaseContext.
     */
    public void onAppCreate(Application application) {
        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyCreate();
        }

    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    //通过反射
    public final MLApplicationListener createApplicationListener(Application application, String
            applicationName) {
        // Creates a class by name through its public no-argument constructor. A leading dot is
        // resolved against com.melredor.sdk, so ".plugin.Foo" becomes
        // "com.melredor.sdk.plugin.Foo". A missing class or a failing constructor gives null,
        // which the caller skips. A class that is not an MLApplicationListener throws
        // ClassCastException instead.
        if (applicationName == null || MLSDKTools.isNullOrEmpty(applicationName)) {
            return null;
        }

        if (applicationName.startsWith(".")) {
            applicationName = PACKAGE_NAME + applicationName;
        }
        try {
            Class<?> clazz = Class.forName(applicationName);
            return (MLApplicationListener) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds the customer-service query, stores it under "hwkfdata" and returns it. gameId is the
     * first five digits of getSolnoMex_Id(), and both ids are omitted when it has five digits or
     * fewer. Role data needs a serverId. It is copied to the current channel, to the channel
     * cached as its childId, and to the channel cached as that one's childId.
     */
    public String saveKFData() {
        // Called from onAuthResult after a success and from submitExtraData for upgrade, enterGame
        // and createRole events. accountPrefs must already be open.
        Map<String, String> dataMap = new HashMap<>();
        //游戏名称
        String gameName = MLSDKTools.getAppName(getContext());
        dataMap.put("gameName", gameName);
        dataMap.put("packageName", "androidkf");
        dataMap.put("gameType", "休闲");
        String appid = "" + ThirdGetParamsTool.getInstance().getSolnoMex_Id();
        // Example: id 1234502 gives gameId 12345 and channelId 1234502.
        if (appid != null && appid.length() > 5) {
            dataMap.put("gameId", appid.substring(0, 5));
            dataMap.put("channelId", appid);
        }
        if (userExtraData != null && userExtraData.getMapUserExtraData() != null &&
                userExtraData.getMapUserExtraData().get("serverId") != null) {
            String serverId = userExtraData.getMapUserExtraData().get("serverId");
            String serverName = userExtraData.getMapUserExtraData().get("serverName");
            String roleId = userExtraData.getMapUserExtraData().get("roleId");
            String roleName = userExtraData.getMapUserExtraData().get("roleName");
            String roleLevel = userExtraData.getMapUserExtraData().get("roleLevel");
            dataMap.put("serverId", serverId);
            dataMap.put("serverName", serverName);
            dataMap.put("roleId", roleId);
            dataMap.put("roleName", roleName);
            dataMap.put("roleLevel", roleLevel);
            // Example: with childId@1234502 set to 1234511 and childId@1234511 set to 1234500, the
            // role is written for all three channels. An empty link ends the chain.
            String childCurrChannel = MLSDK.getInstance().getCache("childId@" + MLSDK.getInstance().getCurrChannel());

            cacheRoleInfo("" + getCurrChannel(), serverId, serverName, roleId, roleName, roleLevel);
            if (childCurrChannel != null && childCurrChannel.length() > 0) {
                cacheRoleInfo(childCurrChannel, serverId, serverName, roleId, roleName, roleLevel);

                //角色信息同步到上一级渠道
                String parentCurrChannel =
                        MLSDK.getInstance().getCache("childId@" + childCurrChannel);
                if (parentCurrChannel != null && parentCurrChannel.length() > 0) {
                    cacheRoleInfo(parentCurrChannel, serverId, serverName, roleId, roleName, roleLevel);
                }
            }
        }

        // buildQueryString inserts the cached access token, so the stored string contains it
        // unmasked; only the log line masks it.
        String extContentUrl = buildQueryString(dataMap);
        LogUtil.d(extContentUrl.replaceAll("accessToken=[^&]*", "accessToken=***"));
        accountPrefs.edit().putString("hwkfdata", extContentUrl).commit();
        return extContentUrl;
    }

    /**
     * Writes the five role fields under roleInfo.<field>@<currId>. A null value removes its key,
     * because setCache passes it to putString.
     */
    public final void cacheRoleInfo(String currId, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        setCache("roleInfo.serverId@" + currId, serverId);
        setCache("roleInfo.serverName@" + currId, serverName);
        setCache("roleInfo.roleId@" + currId, roleId);
        setCache("roleInfo.roleName@" + currId, roleName);
        setCache("roleInfo.roleLevel@" + currId, roleLevel);
    }

    /**
     * Waits 1000 ms using the calling thread's looper, so it needs a thread that has a looper;
     * onAuthResult posts it to the main thread first. The float ball is added when the device is
     * not an emulator and either showFloat@SL or showFloat@ML is "true". Its click opens
     * XFCenterActivity with no transition and keeps the ball visible.
     */
    public void openFloatView() {
        LogUtil.d("openFloatView");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //模拟器把悬浮球去掉
                boolean isEmulator = EmulatorUtils.isEmulator(MLSDK.getInstance().getContext());
                LogUtil.d("isEmulator:" + isEmulator);
                String showFloatView = MLSDK.this.getCache("showFloat@SL");
                String mlShowFloatView = MLSDK.this.getCache("showFloat@ML");
                LogUtil.d("mlShowFloatView:" + mlShowFloatView);
                boolean isMlShow = mlShowFloatView.equalsIgnoreCase("true");
                LogUtil.d("isMlShow:" + isMlShow + "  showFloatView:" + showFloatView);
                if (!isEmulator && (showFloatView.equalsIgnoreCase("true") ||
                        isMlShow)) {
                    FloatingView.get(MLSDK.this.getContext()).add();
                    LogUtil.d("add:" + isMlShow);
                    FloatingView.get(MLSDK.this.getContext()).listener(new MLFloatClickListener() {
                        @Override
                        public void onClick(FloatingMagnetView magnetView) {
                            LogUtil.d("onClick");
                            Intent intent = new Intent(MLSDK.this.getContext(), XFCenterActivity.class);
                            MLSDK.this.getContext().startActivity(intent);
                            MLSDK.this.getContext().overridePendingTransition(0, 0); // 取消默认切换动画
                            FloatingView.get(MLSDK.this.getContext()).getView().setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 1000);
    }

    //拼接账号签名参数
    public final String buildQueryString(Map<String, String> paramMap) {
        // Builds key=value pairs joined by &, after first putting the cached access token into the
        // map. eventName is left out, and a null value gives "key=". Values are URL-encoded, then
        // every + is replaced with %20; URLEncoder has already turned a literal plus into %2B, so
        // only encoded spaces change, e.g. "a b" becomes a%20b. Pair order follows the map's
        // iteration order.
        if (paramMap == null) {
            return "";
        }
        paramMap.put("accessToken", getCache("userInfo.accessToken@" + ThirdGetParamsTool.getInstance().getSolnoMex_Id()));
        StringBuffer stringBuffer = new StringBuffer();
        for (String key : paramMap.keySet()) {
            if (key.equalsIgnoreCase("eventName")) {
                continue;
            }
            if (stringBuffer.length() != 0) {
                stringBuffer.append("&");
            }
            if (paramMap.get(key) != null) {
                try {
                    stringBuffer.append(key).append("=").append(URLEncoder.encode(paramMap.get(key),
                            "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                stringBuffer.append(key).append("=").append("");
            }

        }
        return stringBuffer.toString().replaceAll("\\+", "%20");
    }

    /**
     * True when the class name of the top activity in the most recent task contains activityName.
     * Since API 21, getRunningTasks reports only the caller's own tasks and the home screen, so
     * the check is reliable only for this app's activities. Any exception gives false.
     */
    public boolean isTopActivity(String activityName) {
        Context activity = MLSDK.getInstance().getContext();
        if (activity == null) {
            return false;
        }

        boolean isMatch = false;
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Get a list of RunningTaskInfo, we are interested only in the first one containing the most recent activity.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
                ComponentName componentName = runningTaskInfoList.get(0).topActivity;
                if (componentName != null) {
                    String currClass = componentName.getClassName();
                    if (currClass.contains(activityName)) {
                        isMatch = true;
                    }

                }

            }

        } catch (Exception e) {
            Log.e("MLSDK", "Error checking top activity", e);
        }
        return isMatch;

    }

    /**
     * Returns true when at least fastClickInterval (3000 ms) has passed since the previous call,
     * and records the time on every call, including rejected ones. Example: calls at 10000, 12000,
     * 14500 and 17600 ms return true, false, false and true.
     */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean isIntervalPassed = now - lastClickTime >= fastClickInterval;
        lastClickTime = now;
        return isIntervalPassed;
    }
}
