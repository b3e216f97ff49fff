/*
 * Callback that receives one raw response string; distinct from callback.ICallBack.
 */
package com.melredor.sdk.impl;

public interface ICallBack {
    public void onResponse(String response);
}
