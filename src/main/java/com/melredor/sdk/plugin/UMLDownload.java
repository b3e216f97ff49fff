/*
 * Singleton front for the download plugin from MLPluginFactory. init loads the plugin, and each
 * later call first goes through isPluginReady. While the plugin is null, that check logs an error
 * and the call is skipped; isSupport returns false.
 */
package com.melredor.sdk.plugin;

import android.util.Log;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLDownload;
import com.melredor.sdk.MLPluginFactory;

public class UMLDownload {

    public MLDownload plugin;
    public static UMLDownload instance;

    public static UMLDownload getInstance() {
        if (instance == null) {
            instance = new UMLDownload();
        }
        return instance;
    }

    public final boolean isPluginReady() {
        if (this.plugin == null) {
            Log.e("SDK", "The download plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * source, hideProgress and autoInstall are passed to the plugin unchanged.
     */
    public void download(String source, boolean hideProgress, boolean autoInstall) {
        if (!isPluginReady()) {
            return;
        }

        this.plugin.download(source, hideProgress, autoInstall);
    }

    public boolean isSupport(String functionName) {

        if (!isPluginReady()) {
            return false;
        }
        return this.plugin.isSupportMethod(functionName);
    }

    public void init() {
        this.plugin = (MLDownload) MLPluginFactory.getInstance()
                .initPlugin(MLConstants.PLUGIN_TYPE_DOWNLOAD);
    }
}
