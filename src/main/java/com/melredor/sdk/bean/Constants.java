/*
 * String keys for cached SDK values: app id and key, channel, main host, public key, extra info, a
 * time value and the user session fields. Each key ends in an @ sign, the user session keys share
 * the userInfo. prefix, and all of them sit in the nested Cache class.
 */
package com.melredor.sdk.bean;

public class Constants {
	public static class Cache{
		public static final String appIdKey = "appId@";
		public static final String appKeyKey = "appKey@";
		public static final String channelIdKey = "channelId@";
		public static final String mainHostKey = "mainHost@";
		public static final String publicKeyKey = "publicKey@";
		public static final String extInfoKey = "extInfo@";
		public static final String timeKey = "time@";
		public static final String accessTokenKey = "userInfo.accessToken@";
		public static final String userIdKey = "userInfo.userId@";
		public static final String chUserIdKey = "userInfo.chUserId@";
		public static final String refreshTokenKey = "userInfo.refreshToken@";
		public static final String bindUserKey = "userInfo.bindUser@";
	}
}
