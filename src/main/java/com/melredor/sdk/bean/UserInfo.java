/*
 * Mutable record of a login result: the user id, the id kept in sdkUserID, two tokens, an
 * extension string, real-name and guest flags, a bind flag and two string maps. The no-arg
 * constructor leaves suc false and the other fields at their defaults. The full constructor fills
 * most fields and sets suc to true. bindUserFlag and loginData are set only through their setters.
 * toString prints every field, tokens included, and labels userID as userId and sdkUserID as
 * chUserId.
 */
package com.melredor.sdk.bean;

import java.util.Map;

public class UserInfo {
	/**
	 * Success marker that starts false and is set to true only by the full constructor or setSuc.
	 */
	public boolean suc = false;
	public int realNameFlag = 0;
	public boolean bindUserFlag;
	public String userID;
	public String token;
	public String sdkUserID;
	public String extension;
	public String accessToken;
	public Map<String, String> extData;
	public Map<String, String> loginData;
	public int guestFlag;

	public UserInfo() {

	}

	/**
	 * Maps the parameters to fields: chUserID to sdkUserID, userToken to token, real to
	 * realNameFlag and isGuest to guestFlag. extMap is stored by reference, so later changes to
	 * the caller's map show up here. It marks the result successful, but it leaves bindUserFlag
	 * false and loginData null.
	 */
	public UserInfo(String userId, String chUserID, String userToken, String extension, int real, int isGuest, String accessToken, Map<String, String> extMap) {
		this.userID = userId;
		this.sdkUserID = chUserID;
		this.token = userToken;
		this.accessToken = accessToken;
		this.extension = extension;
		this.extData = extMap;
		this.realNameFlag = real;
		this.guestFlag = isGuest;
		this.suc = true;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean getBindUserFlag() {
		return bindUserFlag;
	}

	public Map<String, String> getExtData() {
		return extData;
	}

	public String getExtension() {
		return extension;
	}

	public int getGuestFlag() {
		return guestFlag;
	}

	public Map<String, String> getLoginData() {
		return loginData;
	}

	public int getRealNameFlag() {
		return realNameFlag;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getToken() {
		return token;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isSuc() {
		return suc;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setBindUserFlag(boolean bindUserFlag) {
		this.bindUserFlag = bindUserFlag;
	}

	public void setExtData(Map<String, String> extData) {
		this.extData = extData;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLoginData(Map<String, String> loginData) {
		this.loginData = loginData;
	}

	public void setRealNameFlag(int realNameFlag) {
		this.realNameFlag = realNameFlag;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return "UserInfo [suc=" + suc + ", realNameFlag=" + realNameFlag + ", bindUserFlag=" + bindUserFlag + ", userId=" + userID + ", chUserId=" + sdkUserID + ", userToken=" + token + ", extension=" + extension + ", map=" + extData + ", loginMap=" + loginData
				+ ", guestF=" + guestFlag + ", accessToken=" + accessToken + "]";
	}
}
