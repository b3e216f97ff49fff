/*
 * Contract for push plugins, tagged with type 3: start and stop, alias and varargs tag management,
 * and scheduling a notification by key.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：推送专用接口
 * </p>
 */

public interface MLPush extends MLPlugin {
    int pushType = MLConstants.PLUGIN_TYPE_PUSH;
    public void startPush();
    public void stopPush();
    public void addAlias(String alias);
    public void removeAlias(String alias);
    public void addTags(String ... tags);
    public void removeTags(String ... tags);
    public void scheduleNotification(String scheduleKey);
}
