/*
 * Shared factory that maps plugin types to class names and builds plugins by reflection.
 * loadPluginInfo must run first: until then the map is empty and every initPlugin call returns
 * null. Each initPlugin call makes a fresh object, so callers must keep the instance they need.
 * getSDKParams and getMetaData only read configuration for the caller.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melredor.sdk.utils.MLPropertiesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the plugins. Which class serves which plugin type (MLConstants.PLUGIN_TYPE_*) is set in
 * the asset melredor_plugin_config.properties, one line per type, e.g.
 * 1=com.melredor.sdk.solnomex.ManweiUser. A type with no line has no plugin.
 */
public class MLPluginFactory {

    private static final String PLUGIN_CONFIG_FILE_NAME = "melredor_plugin_config.properties";

    private static MLPluginFactory instance;

    /**
     * Keys are plugin types as decimal strings and values are fully qualified class names, exactly
     * as read from the asset.
     */
    private Map<String, String> pluginClasses = new HashMap<String, String>();

    public static MLPluginFactory getInstance() {
        if (instance == null) {
            instance = new MLPluginFactory();
        }
        return instance;
    }

    /**
     * Reads the type-to-class setting. A missing or unreadable file leaves no plugin configured.
     */
    public void loadPluginInfo(Activity activity) {
        try {
            pluginClasses = MLSDKTools.getAssetPropConfig(activity, PLUGIN_CONFIG_FILE_NAME);
        } catch (Exception e) {
            Log.e("MLSDK", "plugin config not loaded: " + e.getMessage());
            pluginClasses = new HashMap<String, String>();
        }
    }

    /**
     * A new instance of the class configured for the type, built through its (Activity)
     * constructor with MLSDK's current activity. Null when none is configured or it fails.
     */
    public Object initPlugin(int type) {
        // The int type is looked up as text, so type 1 finds the line whose key is "1".
        String className = pluginClasses.get(String.valueOf(type));
        // Blank values count as unconfigured, and the name is trimmed below so trailing spaces in
        // the file do not break the class lookup.
        if (className == null || className.trim().length() == 0) {
            Log.d("MLSDK", "no plugin configured for type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className.trim());
            // Any failure here, such as an unknown class or no constructor taking an Activity, is
            // logged and yields null rather than an exception.
            return clazz.getDeclaredConstructor(Activity.class).newInstance(MLSDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e("MLSDK", "plugin " + className + " for type " + type + " failed", e);
            return null;
        }
    }

    /**
     * The developer config asset (melredor_developer_config.properties), or null when it cannot
     * be read.
     */
    public MLSDKParams getSDKParams(Context context) {
        return MLPropertiesUtils.loadParams(context);
    }

    /**
     * The application's meta-data; an empty Bundle when there is none.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning an empty Bundle rather than null lets callers read keys without a null check.
        return new Bundle();
    }
}
