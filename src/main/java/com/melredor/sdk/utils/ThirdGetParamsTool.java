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
        channelId = MLSDK.getInstance().getManager().getChannelId();
        return channelId;
    }
    public int getSolnoMex_Id() {
        if (MLSDK.getInstance().getManager() == null) {
            return 0;
        }
        solnoMexId = MLSDK.getInstance().getManager().getSolnoMexId();
        return solnoMexId;
    }
}
