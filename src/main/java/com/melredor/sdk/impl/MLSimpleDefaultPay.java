/*
 * Routes payment calls without a channel plugin: pay goes to ManweiSDK's order check, and the
 * extended channel path asks MelreDorPay for an order.
 */
package com.melredor.sdk.impl;

import android.app.Activity;

import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.solnomex.ManweiSDK;

import java.util.Map;

/**
 * UMLPay's fallback when no pay plugin is configured: the order goes straight to the SDK's own
 * order request; after it, the channel only watches the order for its purchase report.
 */
public class MLSimpleDefaultPay implements MLPay {

    /**
     * Answers false for every method name, so no optional pay method is reported as supported.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(MLPayParams payParams) {
        // The game's params are passed on unchanged; nothing runs here before the check.
        ManweiSDK.getInstance().checkOrder(payParams);
    }

    @Override
    public void toChannelPayExt(Activity act, MLPayParams payParams, Map<String, String> params) {
        // The Activity and extra params pass straight through to the order request.
        MelreDorPay.getInstance().toGetOrder(act, payParams, params);
    }
}
