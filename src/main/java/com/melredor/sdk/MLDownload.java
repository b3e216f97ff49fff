package com.melredor.sdk;

/**
 * <p>
 * 功能说明：下载更新接口
 * </p>
 */

public interface MLDownload extends MLPlugin {
    /**
     * Implicitly static final. Download plugins are type 6.
     */
    int downloadType = MLConstants.PLUGIN_TYPE_DOWNLOAD;
    /**
     * 功能说明：文件下载
     *
     * @param url 文件下载链接
     * */
    public void download(String url,boolean notification,boolean deleteFlag);
}
