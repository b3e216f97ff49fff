/*
 * Implementations receive a base Context, a create event and configuration changes, and return
 * nothing to the caller.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application events MLApplication passes on, through MLSDK, to the listeners named in the
 * meta-data.
 */
public interface MLApplicationListener {
    public void onProxyAttachBaseContext(Context base);

    public void onProxyCreate();

    public void onProxyConfigurationChanged(Configuration newConfig);
}
