/*
 * Loads the developer properties file from assets into the static params and answers server and
 * permission lookups from it. initProperties must run first; until then, or if loading failed,
 * params is null and the getters return null, 0 or true.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLSDKTools;

import java.util.Map;

public class MLPropertiesUtils {
    public static MLSDKParams params;

    /**
     * Returns null when reading the asset or building MLSDKParams throws, which leaves every
     * getter on its null-params path.
     */
    public static MLSDKParams loadParams(Context context) {
        try {
            Map<String, String> params = MLSDKTools.getAssetPropConfig(context, MLPropertiesUtils.ML_CONFIG_FILE_NAME);
            return new MLSDKParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回游戏指定的服务器
     *
     * @return null if configure file not exits
     */
    public static String getServerUrl() {
        if (params == null) {
            Log.d("ServiceDialogUtil", "getServerUrl null");
            return null;
        }
        // Precedence is ML_ServerUrl from the config, then the cached "mainHost@<channelId>"
        // value, then ML_URL from the config.
        if (!params.contains("ML_ServerUrl")) {
            String serviceUrl = MLSDK.getInstance().getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id());

            return StringUtils.isNullorEmpty(serviceUrl) ?
                    params.getString("ML_URL") : serviceUrl;
        }
        return params.getString("ML_ServerUrl");
    }

    public static int getServerId() {
        if (params == null) {
            return 0;
        }
        // Without ML_ServerId in the config, a nonzero channel id from ThirdGetParamsTool wins; a
        // channel id of 0 falls back to ML_Channel.
        if (!params.contains("ML_ServerId")) {
            int channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
            return channelId == 0 ? params.getInt("ML_Channel") : channelId;
        }
        return params.getInt("ML_ServerId");
    }

    /**
     * ML_skipRequestPermission from the config; like MLSDK.skipRequestPermission, true when it is
     * absent or the config is not loaded.
     */
    public static boolean skipToastPermission() {
        if (params != null && params.contains("ML_skipRequestPermission")) {
            return params.getBoolean("ML_skipRequestPermission");
        }
        return true;
    }

    private static final String ML_CONFIG_FILE_NAME = "melredor_developer_config.properties";

    public static void initProperties() {
        params = loadParams(MLSDK.getInstance().getContext());
    }

    public static void initProperties(Context context) {
        params = loadParams(context);
    }
}
