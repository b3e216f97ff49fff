/*
 * Lazily created holder for the analytics plugin, which init fetches from MLPluginFactory.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MelreDorAnalytics;

public class MLAnalytics {

    public MelreDorAnalytics plugin;
    public static MLAnalytics instance;

    public static MLAnalytics getInstance() {
        if (instance == null) {
            instance = new MLAnalytics();
        }
        return instance;
    }

    /**
     * There is no default fallback here, so plugin can stay null after init().
     */
    public void init() {
        // The cast expects a MelreDorAnalytics for this type; any other object from the factory
        // throws ClassCastException.
        this.plugin =
                (MelreDorAnalytics) MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_ANALYTICS);
    }
}
