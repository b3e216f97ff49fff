/*
 * Only login is overridden, to leave a debug trace; the other calls keep MLUserAdapter's empty
 * bodies.
 */
package com.melredor.sdk.impl;

import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.log.LogUtil;

/**
 * UMLUser's fallback when no user plugin is configured: it supports nothing, so every call is a
 * no-op.
 */
public class MLSimpleDefaultUser extends MLUserAdapter {

    @Override
    public void login() {
        LogUtil.d("no user plugin configured");
    }
}
