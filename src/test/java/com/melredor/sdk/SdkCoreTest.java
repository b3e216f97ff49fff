/*
 * Unit tests of request signing, number lookup in SDK params and plugin creation, run under
 * Robolectric for the Android classes they touch.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melredor.sdk.solnomex.ManweiUser;
import com.melredor.sdk.utils.MD5;
import com.melredor.sdk.utils.MLHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Test
    public void signIsTheNativeMd5OfSortedParamsHeadersAndKey() {
        Map<String, String> param = new HashMap<>();
        param.put("b", "2");
        param.put("a", "1");
        param.put("empty", "");
        Map<String, String> header = new HashMap<>();
        header.put("X-T", " 9 ");
        // Trace: "empty" is dropped, the header name X-T is lowercased to x-t and its value
        // trimmed to 9, keys are sorted as a, b, x-t and joined with '&', and K is appended,
        // giving the string hashed on the left.
        assertEquals(MD5.toMD5("a=1&b=2&x-t=9&K"), MLHttpUtils.Sign(param, header, "K"));
    }

    @Test
    public void sdkParamsGiveNullForANumberThatIsAbsentOrNull() {
        MLSDKParams params = new MLSDKParams();
        // Stored as null to check that a present null reads the same as an absent key: getInt
        // gives null, not 0 and not an exception.
        params.put("ML_ServerId", null);
        assertNull(params.getInt("ML_Channel"));
        assertNull(params.getInt("ML_ServerId"));
    }

    @Test
    public void pluginFactoryGivesManweiUserForTheUserTypeAndNullForAnUnsetType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MLSDK.getInstance().activity = activity;
        MLPluginFactory.getInstance().loadPluginInfo(activity);
        assertTrue(MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_USER) instanceof ManweiUser);
        // No pay plugin is configured, so that type gives null rather than a default plugin.
        assertNull(MLPluginFactory.getInstance().initPlugin(MLConstants.PLUGIN_TYPE_PAY));
    }
}
