/*
 * Shared constants: two request codes, the plugin type IDs, and the strings for event names and
 * role-field keys.
 */
package com.melredor.sdk;

/**
 * 常用常量
 */
public class MLConstants {

    /**
     * Request codes; keep them distinct from any other request code used in the same activity so
     * each callback can tell which request answered.
     */
    public static final int REQ_CODE_REQUEST_INSTALLS = 5002;
    public static final int REQ_CODE_REQUEST_READ_PHONE_PER = 5001;

    /**
     * Plugin type IDs; each plugin interface copies one into its type constant, e.g. MLPay.payType
     * is 2, MLPush.pushType is 3 and MLDataReporting.dataReportType is 7.
     */
    public static final int PLUGIN_TYPE_USER = 1;//用户
    public static final int PLUGIN_TYPE_PAY = 2;//支付
    public static final int PLUGIN_TYPE_PUSH = 3;//推送
    public static final int PLUGIN_TYPE_SHARE = 4;//分享
    public static final int PLUGIN_TYPE_ANALYTICS = 5;//统计
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;//下载更新
    public static final int PLUGIN_TYPE_DATAREPORT = 7;//数据上报
    /**
     * Inner classes without static are allowed to hold these fields because they are compile-time
     * constants, read as MLConstants.EventNames.createRoleEvent with no instance needed.
     */
    public class EventNames {
        public static final String createRoleEvent = "createRole";
        public static final String upgradeEvent = "upgrade";
        public static final String enterGameEvent = "enterGame";
        public static final String exitGameEvent = "exitGame";
        public static final String deleteEvent = "delete";
        public static final String kfEvent = "kf";
        public static final String forumEvent = "forum";
        public static final String hwkfEvent = "hwkf";
        public static final String facebookEvent = "facebookEvents";
        public static final String googleFiveStarEvent = "googleFiveStar";
        public static final String webActivityEvent = "webActivity";
        public static final String scoreEvent = "score";
        public static final String loungeEvent = "lounge";
    }

    /**
     * Each value is its constant's name without the Key suffix, e.g. serverIdKey is "serverId".
     */
    public class RoleKeys {
        public static final String roleIdKey = "roleId";
        public static final String roleNameKey ="roleName";
        public static final String serverIdKey ="serverId";
        public static final String serverNameKey ="serverName";
        public static final String roleLevelKey ="roleLevel";
        public static final String vipLevelKey ="vipLevel";
        public static final String rechargeKey ="recharge";
        public static final String itemNameKey ="itemName";
        public static final String countKey = "count";
        public static final String reasonKey ="reason";
        public static final String balanceKey ="balance";
        public static final String chatToKey ="chatTo";
        public static final String contentKey ="content";
    }

}
