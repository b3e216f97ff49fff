package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {

    @Test
    public void alipayIntentLinkIsHandedToAlipayWithOneQuestionMark() {
        Intent start = new Intent().putExtra("url", "https://sdk.test:8443/v2/Pay/Page?orderId=ML1");
        NetActivity pay = Robolectric.buildActivity(NetActivity.class, start).setup().get();
        assertTrue(shadowOf(pay.webView).getWebViewClient()
                .shouldOverrideUrlLoading(pay.webView, "intent://platformapi/startapp?saId=10000007&orderId=ML1"));
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?saId=10000007&orderId=ML1", next.getDataString());
        assertTrue(pay.isFinishing());
    }
}
