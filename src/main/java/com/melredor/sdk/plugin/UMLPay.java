/*
 * Front for the pay plugin. Unlike the other plugin wrappers here, it has no singleton. When the
 * factory returns no plugin, init falls back to MLSimpleDefaultPay, so calls still reach an
 * implementation.
 */
package com.melredor.sdk.plugin;

import android.app.Activity;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.impl.MLSimpleDefaultPay;

import java.util.Map;

public class UMLPay {

    public MLPay plugin;

    public void init() {
        this.plugin =
                (MLPay) MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_PAY);
        if (null == this.plugin) {
            this.plugin = new MLSimpleDefaultPay();
        }
    }

    public void pay(MLPayParams params) {
        // plugin is null only before init has run, because init always leaves an implementation in
        // place.
        if (null == this.plugin) {
            return;
        }
        this.plugin.pay(params);
    }

    public boolean isSupport(String functionName) {
        if (null == plugin)
            return false;

        return plugin.isSupportMethod(functionName);
    }

    public void payWithChannelExt(Activity activity, MLPayParams payParams,
                                  Map<String, String> extParams) {
        if (null == plugin)
            return;

        plugin.toChannelPayExt(activity, payParams, extParams);
    }

}
