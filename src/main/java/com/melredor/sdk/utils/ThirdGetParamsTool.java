/*
 * Reads channel and ext-SDK IDs from the SDK manager and looks up cache entries keyed by the ext
 * ID. Both getters return 0 when the manager is absent, and cache keys are "mainHost@" or
 * "appKey@" followed by the ID, e.g. "appKey@12".
 */
package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;

public class ThirdGetParamsTool {
    public static ThirdGetParamsTool instance;
    public int solnoMexId;
    public int channelId;
    public static ThirdGetParamsTool getInstance() {
        if (instance == null) {
            instance = new ThirdGetParamsTool();
        }
        return instance;
    }

    public int getChannel_Id() {
        if (MLSDK.getInstance().getManager() == null) {
            return 0;
        }
        // Read again from the manager on every call; the field keeps only the last value read.
        channelId = MLSDK.getInstance().getManager().getChannelId();
        return channelId;
    }
    /**
     * The ext SDK is the account level found by getSolnoMex_Id; it counts as present once init has
     * cached a main host for it.
     */
    public static boolean isContainExtSdk() {
        return getInstance().getSolnoMex_Id() != 0 && !StringUtils.isNullorEmpty(getExtMainUrl());
    }

    public static String getExtMainUrl() {
        return MLSDK.getInstance().getCache("mainHost@" + getInstance().getSolnoMex_Id());
    }

    public static String getExtAppkey() {
        return MLSDK.getInstance().getCache("appKey@" + getInstance().getSolnoMex_Id());
    }

    public int getSolnoMex_Id() {
        if (MLSDK.getInstance().getManager() == null) {
            return 0;
        }
        solnoMexId = MLSDK.getInstance().getManager().getSolnoMexId();
        return solnoMexId;
    }
}
