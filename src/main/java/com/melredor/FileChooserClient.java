/*
 * Routes WebView file-picker requests to CustomerServiceActivity by storing the page's callback in
 * an activity field and then opening the activity's image chooser.
 */
package com.melredor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FileChooserClient extends WebChromeClient {
    FileChooserClient(CustomerServiceActivity customerServiceActivity) {
        this.cusServeActivity = customerServiceActivity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
        FileChooserParams fileChooserParams) {
        // The array callback from the Lollipop-and-later API goes to uploadMessageAboveL;
        // returning true tells WebView that the app will answer the callback itself.
        cusServeActivity.uploadMessageAboveL = valueCallback;
        cusServeActivity.openImageChooserActivity();
        return true;
    }

    /**
     * These overloads are not overrides: they match the hidden single-Uri chooser methods that
     * older WebView versions call, and they ignore the accept type and capture arguments.
     */
    public final void openFileChooser(ValueCallback<Uri> callback) {
        cusServeActivity.uploadMessage = callback;
        cusServeActivity.openImageChooserActivity();
    }

    public final void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
        cusServeActivity.uploadMessage = callback;
        cusServeActivity.openImageChooserActivity();
    }

    public final void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        cusServeActivity.uploadMessage = callback;
        cusServeActivity.openImageChooserActivity();
    }

    final CustomerServiceActivity cusServeActivity;
}
