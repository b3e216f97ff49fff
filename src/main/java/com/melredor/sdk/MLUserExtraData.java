/*
 * Collects string key/value pairs the game submits through MLUser.submitExtraData, kept in one
 * HashMap.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏提交的角色/事件数据 (eventName, roleId, serverId ...).
 */
public class MLUserExtraData {

    private Map<String, String> mapUserExtraData;

    public MLUserExtraData() {
        mapUserExtraData = new HashMap<String, String>();
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void setParam(String key, String value) {
        mapUserExtraData.put(key, value);
    }

    /**
     * The held map itself, not a copy.
     */
    public Map<String, String> getMapUserExtraData() {
        return mapUserExtraData;
    }

    @Override
    public String toString() {
        // Prints the pairs in HashMap order, which need not match insertion order.
        return mapUserExtraData.toString();
    }
}
