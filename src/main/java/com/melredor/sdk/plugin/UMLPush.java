/*
 * Lazily created holder for the push plugin, which init fetches from MLPluginFactory.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLPush;

public class UMLPush {

    public MLPush plugin;
    public static UMLPush instance;

    public static UMLPush getInstance() {
        if (instance == null) {
            instance = new UMLPush();
        }
        return instance;
    }

    /**
     * There is no default fallback here, so plugin can stay null after init().
     */
    public void init() {
        // The factory result is cast to MLPush, so another type throws ClassCastException; until
        // init runs, plugin is null.
        this.plugin =
                (MLPush) MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_PUSH);
    }
}
