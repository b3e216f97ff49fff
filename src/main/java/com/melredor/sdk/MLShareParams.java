package com.melredor.sdk;

/**
 * 功能说明：分享参数对象 (passed to MLShare.share).
 */
public class MLShareParams {
}
