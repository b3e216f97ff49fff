/*
 * Mutable holder for SDK initialisation values: host, app and channel ids, app key, public key, an
 * init flag, an extra info string and a time offset. Every field is public and also has a getter
 * and setter, so both paths change the same state. Defaults are null, 0 or false until something
 * sets them. toString prints every field, including appKey and pubKey.
 */
package com.melredor.sdk.bean;

public class InitData {
	public String sdkHost = null;
	public int appId = 0;
	public int channelId = 0;
	public String appKey = null;
	public String pubKey = null;
	public boolean initFlag = false;
	public String extInfo = null;

	/**
	 * Long offset that starts at 0, so a fresh instance applies no adjustment.
	 */
	public long timeOffset = 0;

	public int getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getPubKey() {
		return pubKey;
	}

	public String getSdkHost() {
		return sdkHost;
	}

	public long getTimeOffset() {
		return timeOffset;
	}

	public boolean isInitFlag() {
		return initFlag;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setInitFlag(boolean initFlag) {
		this.initFlag = initFlag;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

	public void setSdkHost(String sdkHost) {
		this.sdkHost = sdkHost;
	}

	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	@Override
	public String toString() {
		return "InitData [sdkHost=" + sdkHost + ", appId=" + appId
				+ ", channelId=" + channelId + ", appKey=" + appKey
				+ ", pubKey=" + pubKey + ", initFlag=" + initFlag
				+ ", extInfo=" + extInfo + ", timeOffset=" + timeOffset + "]";
	}

}
