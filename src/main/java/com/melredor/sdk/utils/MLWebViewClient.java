/*
 * Handles page events for a WebView. URLs starting with http: or https stay in the view, and any
 * other scheme goes to the system through an ACTION_VIEW intent. Main-frame load failures swap the
 * WebView for an inflated error view. loadError and pageIsFinished coordinate removal: after a
 * failure, the following onPageFinished keeps the error view. Clicking it reloads, onPageStarted
 * then clears loadError, and the next finished load removes the view and shows the WebView again.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

public class MLWebViewClient extends WebViewClient {
    //error view
    private View mErrorView;

    /**
     * True while the error view is meant to stay visible. hideErrorPage does nothing while this is
     * set.
     */
    private boolean loadError;
    //is finish
    private boolean pageIsFinished;
    private Activity mActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Never changed in this class, so the error view show and hide logic always runs.
     */
    private boolean customizeErrorPage = true;
    private String TAG = MLWebViewClient.class.getSimpleName();

    public MLWebViewClient() {
    }

    public MLWebViewClient(Activity activity) {
        mActivity = activity;
    }

    public MLWebViewClient(Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        mActivity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            if (url.startsWith("http:") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            } else {
                toDoHttp_https(url);
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "msg:" + e.getMessage());
            return false;
        }

    }

    /**
     * Call url
     *
     * @param data
     */
    private void toDoHttp_https(String data) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            mActivity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hidden View
     *
     * @param view
     */
    public void hideErrorPage(final WebView view) {
        if (customizeErrorPage) {
            if (mErrorView != null) {
                // A load that just failed still reaches onPageFinished. This check keeps the error
                // view in place until onPageStarted clears the flag.
                if (loadError) {
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) mErrorView.getParent();
                if (viewGroup != null && viewGroup.indexOfChild(mErrorView) != -1) {
                    viewGroup.removeView(mErrorView);
                }
                loadError = false;
                mErrorView = null;
                // The WebView becomes visible only after a 500 ms delay.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        hideErrorPage(view);
        pageIsFinished = true;
        LogUtil.v("onPageFinished:" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // loadError is reset only for a load that starts after a finished one, such as the reload
        // triggered by the error view. An error raised during the current load is therefore not
        // discarded.
        if (pageIsFinished) {
            loadError = false;
        }
        pageIsFinished = false;
        super.onPageStarted(view, url, favicon);
        LogUtil.v("onPageStarted:" + url);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String failingUrl = request.getUrl().toString();
        // Failures of the favicon and of that one external host are ignored, so they never replace
        // the page.
        if (failingUrl.contains("favicon.ico") || failingUrl.contains("hm.baidu.com")) {
            return;
        }

        int errorCode = error.getErrorCode();

        // Only main-frame failures from DNS lookup, connection or timeout show the error view.
        // Other error codes and subresource failures leave the page as it is.
        if (request.isForMainFrame() && (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT)) {
            showErrorPage(view);
        }
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, "errorCode:" + errorCode);
        Log.d(TAG, "description:" + description);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // This older callback applies the same URL filter and error codes but has no main-frame
        // check. It also stops the refresh spinner, which the newer overload does not.
        if (failingUrl.contains("favicon.ico") || failingUrl.contains("hm.baidu.com")) {
            return;
        }

        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT) {
            showErrorPage(view);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Log.d(TAG, "onReceivedHttpError:" + errorResponse.getReasonPhrase());
        // Any HTTP error status on the main page shows the error view, regardless of the code.
        if (request.isForMainFrame()) {  //isForMainFrame如果是主网页的链接，则为true。
            showErrorPage(view);
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient behaviour cancels the load. This override only adds logging.
        super.onReceivedSslError(view, handler, error);
        Log.d(TAG, "onReceivedSslError:" + error.getUrl());
    }

    /**
     * Display error page
     *
     * @param view
     */
    public void showErrorPage(final WebView view) {
        if (customizeErrorPage) {
            ViewGroup webParentView = (ViewGroup) view.getParent();
            if (mErrorView == null) {
                if (mActivity == null) {
                    // Falls back to the SDK context when no activity was passed in the
                    // constructor.
                    mActivity = MLSDK.getInstance().getContext();
                }
                //inflate error layout
                mErrorView = View.inflate(mActivity, ResourceHelper.getIdentifier(mActivity, "R.layout.ml_load_layout_error"), null);
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.reload();//reload
                    }
                });
            }
            //add error view
            int index = webParentView.indexOfChild(view);

            // The error view is inserted at the WebView's index with the WebView's layout params,
            // so it takes the WebView's place. The check stops it being added twice when several
            // errors arrive.
            if (webParentView.indexOfChild(mErrorView) == -1) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                view.setVisibility(View.GONE);
                webParentView.addView(mErrorView, index, params);
            }
            loadError = true;
        }
    }
}
