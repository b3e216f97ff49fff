/*
 * Contract for payment plugins, tagged with type 2: a plain pay call and an activity-bound variant
 * with extra string parameters.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * <p>
 * 功能说明：支付专用接口
 * <p>
 */

public interface  MLPay extends MLPlugin {
    int payType = MLConstants.PLUGIN_TYPE_PAY;

    public void pay(MLPayParams payParams);
    public void toChannelPayExt(Activity act, MLPayParams payParams, Map<String, String> params);
}
