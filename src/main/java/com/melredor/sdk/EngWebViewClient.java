/*
 * WebViewClient for an EngView that appends the view's extra user agent on each page start and
 * hands weixin, alipays and intent platformapi URLs to EngView.openExternalUrl instead of loading
 * them. Both callbacks share a redirecting flag kept on the EngView: once it is set, later weixin
 * URLs are swallowed rather than opened again. Load errors are only logged.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class EngWebViewClient extends WebViewClient {

  EngWebViewClient(EngView engView) {
    this.engView = engView;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    Log.d("EngView", "onPageStarted:" + url);

    WebSettings ws = view.getSettings();
    String userAgent = ws.getUserAgentString();

    // The contains check appends the extra user agent only once across repeated page
    // starts.
    if (!userAgent.contains(EngView.obtainExtraUserAgent(this.engView))) {

      userAgent = userAgent + " " + EngView.obtainExtraUserAgent(this.engView);
    }

    Log.e("sdf001", "sas:" + userAgent);
    ws.setUserAgentString(userAgent);

    // 处理微信支付，判断什么时候是微信协议
    // 如果是微信协议且尚未跳转，先隐藏WebView再打开URL
    if (!EngView.isWxRedirecting(this.engView) && url.startsWith("weixin")) {
      EngView.setWxRedirecting(this.engView, true);
      view.setVisibility(View.GONE);
      EngView.openExternalUrl(this.engView, view, url);
      // Returning here skips super.onPageStarted for the URL that was handed off.
      return;
    }

    super.onPageStarted(view, url, favicon);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {

    Log.d("EngView", "shouldOverrideUrlLoading:" + url);
    try {
      // Any URL containing favicon.ico is consumed by returning true, so it is never loaded.
      if (url.contains("favicon.ico")) {
        return true;
      }

      // The alipays and intent prefixes match in any letter case, while weixin must match exactly
      // as written.
      if (url.startsWith("weixin") || url.toLowerCase()
          .startsWith("alipays://platformapi/startApp?".toLowerCase()) || url.toLowerCase()
          .startsWith("intent://platformapi/startapp?".toLowerCase())) {

        // Alipays and intent URLs are opened every time, even after the flag is set.
        if (EngView.isWxRedirecting(this.engView) && url.startsWith("weixin")) {
          return true;
        }

        EngView.setWxRedirecting(this.engView, true);

        EngView.openExternalUrl(this.engView, view, url);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override

  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
  }

  final EngView engView;
}
