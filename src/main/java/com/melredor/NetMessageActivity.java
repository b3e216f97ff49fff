/*
 * Shows a web page in a WebView under a title bar with a cancel button. The page address comes
 * from the launching intent's "url" extra and the title from its "title" extra. The page runs with
 * JavaScript and DOM storage on, and gets a "JavaBind" object whose close() lets it finish this
 * activity. The WebView is destroyed together with the activity.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.MLWebViewClient;
import com.melredor.sdk.utils.ResourceHelper;

public class NetMessageActivity extends MLBaseActivity {

    public WebView webView;public TextView titleTips;
    public Button cancelButton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));
        this.webView = (WebView) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        this.titleTips = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_pay_title_tips"));
        this.cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //是否使用内置的缩放机制
        webSettings.setBuiltInZoomControls(false);
        //是否启用支持缩放按钮
        webSettings.setSupportZoom(false);
        //是否启用DOM存储API
        webSettings.setDomStorageEnabled(true);
        // Keeps the default user agent and appends a fixed token, so the loaded page sees both.
        webSettings.setUserAgentString(webSettings.getUserAgentString() +" OppoBrowser/4.6.5.3");
        // Page scripts can reach the JavaBind instance under the name "JavaBind". Only methods
        // marked @JavascriptInterface can be called, which here is just close().
        this.webView.addJavascriptInterface(new JavaBind(), "JavaBind");
        this.webView.setWebViewClient(new MLWebViewClient(this));
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setBackgroundColor(Color.parseColor("#ffffff"));
        String uri = this.getIntent().getStringExtra("url");
        String titleText = this.getIntent().getStringExtra("title");
        if (titleText == null || titleText == ""){
            titleText = "";
        }
        titleTips.setText(titleText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetMessageActivity.this.finish();//销毁此Activity
                // Passing 0, 0 removes the exit animation, so the screen closes at once.
                NetMessageActivity.this.overridePendingTransition(0, 0);
            }
        });
        // With no url extra, or an empty one, nothing is loaded and the view stays blank white.
        if (uri != null && !uri.equals("")) {
            this.webView.loadUrl(uri);
        }

    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the superclass teardown, so its page and scripts stop with
        // the activity.
        this.webView.destroy();
        super.onDestroy();
    }

    public class JavaBind {

        @JavascriptInterface
        public void close() {
            NetMessageActivity.this.finish();
        }
    }
}
