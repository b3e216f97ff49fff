/*
 * Holds the result of a login verification: user ids, token, the raw extension text and its parsed
 * extra data, plus flags for real name, guest, phone binding and registration days. The
 * no-argument constructor stands for a failed result, with suc false. The full constructor stands
 * for success. bindUserFlag, bindList, loginData and regDays are filled later through setters.
 */
package com.melredor.sdk.verify;

import java.util.Map;

public class MelreDorToken {
    public String userID;
    public String sdkUserID;
    public String token;
    /**
     * Raw text of the response's extData value; extData below holds the same object flattened into
     * string pairs.
     */
    public String extension;
    public String bindList;
    public Map<String, String> extData;
    public Map<String, String> loginData;
    /**
     * MelreDorVerify fills this from the response's bindPhoneFlag.
     */
    public boolean bindUserFlag;
    /**
     * False for tokens built by the no-argument constructor, which MelreDorVerify returns on each
     * failure path.
     */
    public boolean suc;
    public int realNameFlag;
    /**
     * 游客登录的标志：1：是游客
     */
    public int guestFlag;
    public int regDays;
    public MelreDorToken(){
        suc = false;
        realNameFlag = 0;
    }

    /**
     * Sets suc to true whatever the arguments are. bindUserFlag, bindList, loginData and regDays
     * keep their defaults (false, null, null, 0) until their setters are called.
     */
    public MelreDorToken(String uid, String sdkUserID, String token, String extension, int realNameFlag,int guestFlag,Map<String,String> extMap){
        this.userID = uid;
        this.sdkUserID = sdkUserID;
        this.token = token;
        this.extension = extension;
        this.extData = extMap;
        this.realNameFlag = realNameFlag;
        this.guestFlag = guestFlag;
        suc = true;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public Map<String, String> getExtData() {
        return extData;
    }

    public int getRealNameFlag() {
        return realNameFlag;
    }

    public int getGuestFlag() {
        return guestFlag;
    }

    public void setBindUserFlag(boolean bindUserFlag) {
        this.bindUserFlag = bindUserFlag;
    }

    public boolean getBindUserFlag() {
        return bindUserFlag;
    }

    public void setExtData(Map<String, String> extData) {
        this.extData = extData;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setRealNameFlag(int realNameFlag) {
        this.realNameFlag = realNameFlag;
    }

    public void setLoginData(Map<String, String> loginData) {
        this.loginData = loginData;
    }

    public Map<String, String> getLoginData() {
        return loginData;
    }

    public void setBindList(String bindList) {
        this.bindList = bindList;
    }

    public String getBindList() {
        return bindList;
    }

    public void setRegDays(int regDays) {
        this.regDays = regDays;
    }

    public int getRegDays() {
        return regDays;
    }

}
