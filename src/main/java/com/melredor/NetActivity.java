package com.melredor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

public class NetActivity extends MLBaseActivity {
	/**
	 * Set on the first diverted redirect in onPageStarted, so later page starts with the same
	 * scheme go through the normal path.
	 */
	public boolean payRedirected=false;
	public final String logTag = "NetActivityUtils";
	public WebView webView;
	public double price = 0.0;
	public Button cancelButton;

	/**
	 * Runs the shell package listing and returns true on the first line containing name as a
	 * substring, so a partial name also matches; any exception returns false, and the process is
	 * destroyed in finally.
	 */
	public static boolean isContainPackageName(String name) {
		boolean ret = false;
		Process localProcess = null;
		try {
			localProcess = Runtime.getRuntime().exec("pm list package");
			BufferedReader localBufferedReader = new BufferedReader(
					new InputStreamReader(localProcess.getInputStream()));

			while (true) {
				String line = localBufferedReader.readLine();
				if (line == null)
					break;
				if (line.contains(name)) {
					ret = true;
					break;
				}
			}
		} catch (Exception localException) {
			System.out.println("mlsdk getpackage fail");
			localException.printStackTrace();
		} finally {
			if (localProcess != null) {
				localProcess.destroy();
			}
		}
		return ret;
	}

	public void goSetting(){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Targets this app's own details page in system settings.
		Uri uri = Uri.fromParts("package", getPackageName(),null);
		intent.setData(uri);
		startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));
		cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		String str_userAgent = settings.getUserAgentString() + " OppoBrowser/4.6.5.3";
		settings.setUserAgentString(str_userAgent);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		// Page scripts reach the bridge methods under the name "JavaBind".
		webView.addJavascriptInterface(new JavaBind(), "JavaBind");
		webView.setWebViewClient(new PayWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		price = intent.getDoubleExtra("price", 0);
		// A missing or empty url extra loads nothing, leaving a blank view until cancel is
		// pressed.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only VIEW intents are inspected; with current channel 12, any data URI containing
		// "mlp12" closes the activity.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			Log.d(logTag, "url:" + uri.toString());
			if(uri.toString().indexOf("mlp"+ MLSDK.getInstance().getCurrChannel())!=-1){
				Log.d("NetActivity","close NetActivity : "+uri.toString());
				webView.destroy();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
	public class JavaBind {
		@JavascriptInterface
		public void close() {
			// 关闭此笔充值
			Log.d(logTag, "JavaBind:close");
			finish();
		}

		@JavascriptInterface
		public void googlePay(String msg) {
			Log.d(logTag, "JavaBind:openGooglePay:" + msg);
		}
	}
	public final void toDoHttp_https(String url){
		try {
			Log.d(logTag, "msg url:"+url);
			// The prefix test is case-insensitive but the rewrite below matches the lowercase
			// intent form exactly, so a mixed-case intent URL passes this check yet is launched
			// unchanged.
			if(url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())
					||url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase()) ){

				if(url.startsWith("intent://platformapi/startapp"))
					url = url.replaceFirst("intent://platformapi/startapp\\?","alipays://platformapi/startApp?");
			}
			// Launched as a browsable VIEW intent with no fixed component; the activity finishes
			// right after a successful start.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e){
			e.printStackTrace();
			webView.loadUrl("javascript:webViewErr(" + jsStringLiteral(url) + ")");
			if(url.startsWith("weixin")){
				showPayErrDialog();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			webView.loadUrl("javascript:webViewErr(" + jsStringLiteral(url) + ")");
			if(url.startsWith("weixin")){
				showPayErrDialog();
			}
		}
	}
	static String jsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}
	public class PayWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(
				WebView webView, String str_url) {
			return super.shouldInterceptRequest(webView, str_url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the first page start with this scheme is diverted; the view is hidden and super
			// is skipped.
			if(!payRedirected && url.startsWith("weixin")){
				payRedirected = true;
				webView.setVisibility(View.INVISIBLE);
				toDoHttp_https(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(logTag, "onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(logTag, "shouldOverrideUrlLoading:" + url);
			// Returning false for an empty URL lets the WebView handle it itself.
			if (url.equals("")) {
				return false;
			}
			try {
				// http URLs stay in this view by loading them directly and returning true.
				if (url.startsWith("http:") || url.startsWith("https")) {
					view.loadUrl(url);
					return true;
				}
				// other schemes are handed to external apps
				toDoHttp_https(url);

				return true;
			} catch (Exception e) {
				Log.d(logTag,"msg:"+e.getMessage());
				e.printStackTrace();
			}

			return false;
		}

		@Deprecated
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			Log.d(logTag, "onReceivedError :shouldOverrideUrlLoading:"
					+ description+"viewgetUrl:"+view.getUrl()+" failingUrl"+failingUrl);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
									   SslErrorHandler handler, SslError error) {
			Log.d(logTag, "onReceivedSslError" + error.getUrl());
			// The default WebViewClient handling cancels the load on an SSL error.
			super.onReceivedSslError(view, handler, error);
		}
	}
	/**
	 * Returns true if either the shell listing or the PackageManager list finds the package; on
	 * recent Android versions the installed-package list can be limited by package visibility
	 * rules.
	 */
	public static boolean isWxInstall(Context context){
		if(isContainPackageName("com.tencent.mm")){
			return true;
		}
		PackageManager packageManager = context.getPackageManager();
		//获取手机中已安装的应用
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		if(packageInfos!=null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				if (packageInfo.packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Posted to the main thread and not cancelable, so the only way out is the button, which
	 * dismisses it and opens app settings.
	 */
	public void showPayErrDialog(){
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(NetActivity.this)
						.setTitle("支付提示")//设置对话框标题

						.setCancelable(false)
						.setMessage("请允许获取应用列表权限行为，方便我们调起微信支付，便于您的支付操作。")//设置显示的内容

						.setPositiveButton("确定",new DialogInterface.OnClickListener() {//添加确定按钮

							@Override
							public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
								dialog.dismiss();
								goSetting();
							}

						}).show();
			}
		});

	}
}
