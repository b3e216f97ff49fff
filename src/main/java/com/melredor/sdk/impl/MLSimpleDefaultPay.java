package com.melredor.sdk.impl;

import android.app.Activity;

import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;

import java.util.Map;

/**
 * UMLPay's fallback when no pay plugin is configured: the order goes straight to the SDK's own
 * order request; there is no channel payment after it.
 */
public class MLSimpleDefaultPay implements MLPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(MLPayParams payParams) {
    }

    @Override
    public void toChannelPayExt(Activity act, MLPayParams payParams, Map<String, String> params) {
        MelreDorPay.getInstance().toGetOrder(act, payParams, params);
    }
}
