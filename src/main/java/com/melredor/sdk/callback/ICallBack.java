/*
 * Completion callback carrying a result string and a success flag.
 */
package com.melredor.sdk.callback;

public interface ICallBack {
    public void onFinish(String result, boolean success);
}
