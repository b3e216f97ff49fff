/*
 * Holds an SDK init outcome: a sdkExit flag and an optional extension string. The one-argument and
 * no-argument constructors leave extension null, and the no-argument one leaves sdkExit false.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：SDK 初始化结果
 */

public class MLInitResult {
    public boolean sdkExit;
    public String extension;

    public MLInitResult(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }

    public MLInitResult(boolean sdkExit, String extension) {
        this.sdkExit = sdkExit;
        this.extension = extension;
    }

    public MLInitResult() {

    }

    public String getExtension() {
        return extension;
    }

    public boolean isSDKExit() {
        return sdkExit;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSDKExit(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }
}
