/*
 * Result callback: onSuccess carries a result string, and onFail carries a message.
 */
package com.melredor.sdk;

public interface MLMethodCallBack {
    public void onSuccess(String result);

    public void onFail(String msg);
}
