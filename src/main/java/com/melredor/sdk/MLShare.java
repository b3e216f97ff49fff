/*
 * Plugin contract for sharing: a share plugin accepts an MLShareParams and must also answer
 * isSupportMethod from MLPlugin.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：分享专用接口
 * </p>
 */
public interface MLShare extends MLPlugin {
    /**
     * Implicitly static final. Share plugins are type 4.
     */
    int shareType = MLConstants.PLUGIN_TYPE_SHARE;

    public void share(MLShareParams params);
}
