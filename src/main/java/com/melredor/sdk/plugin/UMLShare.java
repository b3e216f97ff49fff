/*
 * Singleton front for the share plugin, which init loads from MLPluginFactory. share and isSupport
 * both go through isPluginReady. While the plugin is null, that check logs an error, share does
 * nothing and isSupport returns false.
 */
package com.melredor.sdk.plugin;

import android.util.Log;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLShare;
import com.melredor.sdk.MLShareParams;

public class UMLShare {

    public MLShare plugin;
    public static UMLShare instance;

    public static UMLShare getInstance() {
        if (instance == null) {
            instance = new UMLShare();
        }
        return instance;
    }

    public final boolean isPluginReady() {
        if (this.plugin == null) {
            Log.e("U8SDK", "The share plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    public boolean isSupport(String functionName) {

        if (!isPluginReady()) {
            return false;
        }
        return this.plugin.isSupportMethod(functionName);
    }

    /**
     * params are passed to the plugin unchanged.
     */
    public void share(MLShareParams params) {
        if (!isPluginReady()) {
            return;
        }
        this.plugin.share(params);
    }

    public void init() {
        this.plugin =
                (MLShare) MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_SHARE);
    }

}
