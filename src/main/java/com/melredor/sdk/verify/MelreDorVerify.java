/*
 * Verifies a channel login against the SDK server and turns the reply into a MelreDorToken. auth
 * builds a signed POST from the caller's parameters and the current channel id. parseAuthResponse
 * then checks the result code and forwards the data object to the login-response plugins. It also
 * writes the access token, user ids, guest state and child channel id into the SDK cache before
 * building the token. Failures yield a token with suc false.
 */
package com.melredor.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mlsdk的鉴权类
 */
public class MelreDorVerify {

    /**
     * 鉴权
     *
     * @return MelreDorToken 令牌对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static MelreDorToken auth(Map<String, String> params) {

        try {
            int userChannelId = MLSDK.getInstance().getCurrChannel();
            Map post_para = new HashMap();
            // The channel id is the one key sent without the "ch_" prefix.
            post_para.put("channelId", userChannelId + "");
            for (Map.Entry<String, String> e : params.entrySet()) {
                String value = e.getValue();
                String key = e.getKey();
                // Null or empty values are dropped. For example, {sid:"abc", ext:""} posts only
                // channelId and ch_sid=abc.
                if (value != null && value.length() > 0) {
                    post_para.put("ch_" + key, value);
                }

            }
            String send_url = MLSDK.getInstance().getMainURL() + "/v2/User/VerifyChannel";
            Map header = MLHttpUtils.getHeaderParams();
            // The signature is computed from the body, the header map and the app key before
            // X-App-Sign itself is put into that map.
            String sign = MLHttpUtils.Sign(post_para, header, MLSDK.getInstance().getAppKey());
            header.put("X-App-Sign", sign);
            String res = MLHttpUtils.sendPost(send_url, post_para, header);
            return parseAuthResponse(res);

        } catch (Exception e) {
            e.printStackTrace();
            return new MelreDorToken();
        }

    }


    public static MelreDorToken parseAuthResponse(String res) {
        if (res == null || TextUtils.isEmpty(res)) {
            return new MelreDorToken();
        }

        try {
            JSONObject resObj = new JSONObject(res);
            int result = resObj.getInt("result");
            // Any result other than 200 shows the server's msg as a tip when it is non-empty and
            // returns a failed token. Nothing is cached in that case.
            if (result != 200) {
                Log.d("MLSDK", "auth failed. the state is " + result);
                String msg = resObj.optString("msg");
                if(msg!=null && msg.length()>0){
                    MLSDK.getInstance().showTips(msg);
                }

                return new MelreDorToken();
            }
            JSONObject data = resObj.getJSONObject("data");
            // Plugins get the raw data JSON before any cache writes below.
            if (UMLUser.getInstance().isSupport("loginResponse")) {//mlgame登陆登陆返回结果回调
                UMLUser.getInstance().loginResponse(data.toString());
            }
            if (MLDataReport.getInstance().isSupport("loginResponse")) {//游戏平台埋点上报
                MLDataReport.getInstance().loginResponse(data.toString());
            }
            int realNameFlag = data.optInt("realNameFlag");
            int guestFlag = data.optInt("guestFlag");//游客登录标志 1：是游客 0：不是游客
            Map<String,String> extDataMap = new HashMap();
            // extData is copied only when it is a JSON object. Each value is stored through
            // optString, so nested objects end up as their JSON text.
            if(!StringUtils.isNullorEmpty(data.optString("extData")) && data.optString("extData") != "null"){
                JSONObject extData = data.optJSONObject("extData");
                if(extData != null){
                    //更新childId
                    String channelId = extData.optString("channelId");
                    if(channelId!=null && channelId.length()>0){
                        // The key has no separator, so channel 12 gives "childId12". The block
                        // below also writes "childId@12".
                        MLSDK.getInstance().setCache("childId"+MLSDK.getInstance().getCurrChannel(), channelId);
                    }
                   Iterator iterator = extData.keys();
                    while (iterator.hasNext()){
                       String key = iterator.next().toString();
                        extDataMap.put(key,extData.optString(key));
                    }
                }
            }
            // Only guests keep the access token under the plain "accessToken" key; for other users
            // it is overwritten with an empty string.
            if (guestFlag == 1) {
                MLSDK.getInstance().setCache("accessToken", data.optString("accessToken"));
                MLSDK.getInstance().setCache("guestFlag", "1");
            } else {
                MLSDK.getInstance().setCache("accessToken", "");
                MLSDK.getInstance().setCache("guestFlag", "0");
            }

            // Exceptions from these per-channel cache writes are ignored, so the token is still
            // built.
            try {
                MLSDK.getInstance().setCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel(), data.optString("accessToken"));
                MLSDK.getInstance().setCache("userInfo.userId@" + MLSDK.getInstance().getCurrChannel(), data.optString("userId"));
                MLSDK.getInstance().setCache("userInfo.chUserId@" + MLSDK.getInstance().getCurrChannel(), data.optString("chUserId"));

                JSONObject extDataObj = data.optJSONObject("extData");
                if (extDataObj != null && extDataObj.has("channelId"))
                    MLSDK.getInstance().setCache("childId@" + MLSDK.getInstance().getCurrChannel(), extDataObj.optString("channelId"));
                else
                    MLSDK.getInstance().setCache("childId@" + MLSDK.getInstance().getCurrChannel(), "");

                Log.d("mlcore", "test:" + MLSDK.getInstance().getCache("mlcore@channelId"));
            } catch (Exception e) {

            }
            MLSDK.getInstance().setAccessToken(data.optString("accessToken"));

            // A missing flag reads as false.
            boolean bindUserFlag = data.optBoolean("bindPhoneFlag");
            MelreDorToken melreDorToken = new MelreDorToken(data.optString("userId"),
                    data.optString("chUserId"),
                    data.optString("userToken"),
                    data.optString("extData"), realNameFlag,guestFlag,extDataMap);
            melreDorToken.setBindUserFlag(bindUserFlag);


            return melreDorToken;
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Reached only after a JSONException, for example when "result" is missing or "data" is
        // not an object.
        return new MelreDorToken();

    }


}
