/*
 * Shows a customer-service web page full screen. onCreate inflates the layout by resource name,
 * wires the close button to finish, and enables JavaScript and DOM storage. It then loads KF_HOST,
 * then "/?", then the query string saved under hwkfdata. onDestroy destroys the WebView.
 */
package com.melredor.menusdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.ResourceHelper;

/**
 * 华为版客服页面（submitExtraData 的 hwkf 事件，extra kf=hwkf）。
 * 客服参数取自 MLSDK.saveKFData 写入 AccountVists 的 hwkfdata（登录成功及 enterGame、createRole、upgrade 时更新）。
 */
public class KFActivity extends Activity {
    private static final String KF_HOST = "https://kf.service.example";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_kf_layout"));
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_kf_webview"));
        Button closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_kf_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of sending them to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        SharedPreferences prefs = getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        // With nothing stored, the default "" makes the URL just KF_HOST followed by "/?".
        String kfData = prefs.getString("hwkfdata", "");
        // The kf extra is only logged; the page does not depend on it.
        LogUtil.d("KFActivity kf:" + getIntent().getStringExtra("kf"));
        webView.loadUrl(KF_HOST + "/?" + kfData);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
