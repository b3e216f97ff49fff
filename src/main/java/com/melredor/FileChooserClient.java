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
        CustomerServiceActivity.setFileCallback(cusServeActivity, valueCallback);
        CustomerServiceActivity.startFileChooser(cusServeActivity);
        return true;
    }

    public final void openFileChooser(ValueCallback<Uri> callback) {
        CustomerServiceActivity.setSingleFileCallback(cusServeActivity, callback);
        CustomerServiceActivity.startFileChooser(cusServeActivity);
    }

    public final void openFileChooser(ValueCallback<Uri> callback, String str) {
        CustomerServiceActivity.setSingleFileCallback(cusServeActivity, callback);
        CustomerServiceActivity.startFileChooser(cusServeActivity);
    }

    public final void openFileChooser(ValueCallback<Uri> callback, String str, String str2) {
        CustomerServiceActivity.setSingleFileCallback(cusServeActivity, callback);
        CustomerServiceActivity.startFileChooser(cusServeActivity);
    }

    final CustomerServiceActivity cusServeActivity;
}
