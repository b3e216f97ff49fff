/*
 * Full-screen dialog hosting a WebView that loads a captcha page and reports its result to an
 * MLMethodCallBack. Builder.createCommon inflates the layout, configures the WebView, registers
 * JavaBindInj as mlcore and loads the URL stored in the static url field. The page answers through
 * captchaCall, which reports success or failure and then tears down the WebView and the dialog.
 * Load errors swap in a generated retry page whose button calls mlcore.reload, and Builder holds
 * the page state that the web clients share.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.MLMethodCallBack;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;


public class WebCustomDiaLog extends Dialog  {
    /**
     * Set only by the one-argument constructor, so a dialog built with a theme leaves it
     * unchanged.
     */
    public static Context context;
	/**
	 * Shared by all instances: createCommon writes it, and reload and ReloadRunnable read it back,
	 * so a newer dialog's URL replaces the old one for every reload.
	 */
	public static String url;

	public WebCustomDiaLog(Context context) {
		super(context);
		WebCustomDiaLog.context = context;
	}

	public WebCustomDiaLog(Context context, int theme) {
		super(context, theme);
	}
	//销毁WebView
	public static void destory(WebView wv, WebCustomDiaLog dialog) {
		// Clears the content and history, detaches the view from its parent before destroy, and
		// then dismisses the dialog; either argument may be null, and any exception is ignored so
		// teardown never throws to the caller.
		try {
			if (wv != null) {
				wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				wv.clearHistory();
				if (wv.getParent() != null) {
					((ViewGroup) wv.getParent()).removeView(wv);
				}
				wv.destroy();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}

	}


	//隐藏导航栏
	public static void hideNavigationBar(Window window) {
		// Hides the navigation bar now, and the listener reapplies immersive flags whenever system
		// UI visibility changes, so the bar hides again after the user reveals it.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				int flags;
				// Both branches hide the navigation and status bars and keep the layout stable;
				// only the pre-KitKat branch adds low-profile.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

				} else {
					flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
						View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}
				window.getDecorView().setSystemUiVisibility(flags);
			}
		});
	}

	//对话框主题
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
		// Centers the window, stretches it to match the parent in both directions, and hides the
		// status bar through the fullscreen flag.
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
		window.setAttributes(lp);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void show() {
		// Window attributes and UI flags are applied before super.show, so the dialog first
		// appears already full screen.
		setDialogWindowAttr(this, getContext());
		hideNavigationBar(this.getWindow()); // hide status bar（隐藏导航栏代码）
		super.show();
	}


	public static String getUrl() {
		return url;
	}

	public static String setUrl(String newUrl) {
		url = newUrl;
		return newUrl;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static class Builder {
		public final String tag = WebCustomDiaLog.class.getSimpleName();
		public MLMethodCallBack callback;
		public Context context;
		public WebCustomDiaLog dialog;
		public View contentView;
		public WebView webView;
		public DialogInterface.OnClickListener positiveButtonClickListener;
		/**
		 * True between onPageFinished and the next onPageStarted.
		 */
		public boolean pageFinished;
		/**
		 * URL of the last page that finished loading; shouldOverrideUrlLoading compares against
		 * it.
		 */
		public String loadedUrl;
		/**
		 * Set when the retry page is drawn, and cleared when a new load starts after a finished
		 * one.
		 */
		public boolean errorShown;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, MLMethodCallBack methodCallBack) {
			this.context = context;
			this.callback = methodCallBack;
		}

		@SuppressLint({"ResourceType", "SetJavaScriptEnabled"})
		public WebCustomDiaLog createCommon() {
			// Returns the non-cancelable dialog with the captcha page already loading, or null if
			// any step throws, so callers must check for null before calling show.
			try {
				/**
				 * 获取布局加载器
				 */
				LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				/**
				 * 加载对话框的主题
				 */
				dialog = new WebCustomDiaLog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));

				/**
				 * 获取布局文件
				 */
				contentView = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.web_custom_dialog"), null);
				// contentView is set again with setContentView before returning, which replaces
				// what is added here.
				dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				webView = (WebView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.net_webview"));

				WebSettings ws = webView.getSettings();
				String ua = " OppoBrowser/4.6.5.3";
				/**
				 * 设置User Agent
				 */
				ws.setUserAgentString(ws.getUserAgentString() + ua);
				/**
				 * 启动JavaScript脚本,true
				 */
				ws.setJavaScriptEnabled(true);
				ws.setJavaScriptCanOpenWindowsAutomatically(true);
				ws.setAllowFileAccess(true);
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				ws.setUseWideViewPort(true);
				ws.setSupportMultipleWindows(true);
				ws.setLoadWithOverviewMode(true);

				ws.setDomStorageEnabled(true);

				ws.setGeolocationEnabled(true);

				// The app cache lives in the SDK context's cache directory with no size cap.
				ws.setAppCacheEnabled(true);
				String cacheDirPath = MLSDK.getInstance().getContext().getCacheDir().getAbsolutePath();
				ws.setAppCachePath(cacheDirPath);
				ws.setAppCacheMaxSize(Long.MAX_VALUE);

				ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
				ws.setBuiltInZoomControls(false);
				ws.setSupportZoom(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On Lollipop and later, HTTP subresources are blocked on HTTPS pages.
					ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				// Registered before the first load so the page can call mlcore.captchaCall and
				// mlcore.reload; the retry page's button relies on the same name.
				webView.addJavascriptInterface(new JavaBindInj(), "mlcore");
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setBackgroundColor(Color.parseColor("#ffffff"));
				webView.requestFocusFromTouch();
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						LogUtil.d("onPageFinished ========== ");
						super.onPageFinished(view, url);
						// These three updates mark the page finished, schedule the view to
						// reappear after 600 ms and record the URL used by override checks, the
						// same as BuilderWebViewClient does.
						pageFinished = true;
						hideErrorPage(view);
						loadedUrl = url;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// errorShown is reset only when a new load begins after the previous one
						// finished.
						if (pageFinished) {
							errorShown = false;
						}
						pageFinished = false;
						super.onPageStarted(view, url, favicon);
					}

					@Override
					@Deprecated
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						LogUtil.d("onReceivedError ========== " + description + errorCode);
						view.loadUrl("about:blank");// 避免出现默认的错误界面
						// The retry page is drawn 80 ms later on this thread's Looper, after the
						// blank load has begun replacing the default error view.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							public void run() {
								showErrorPage(view);
							}
						};
						handler.postDelayed(runnable, 80);
					}

					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						int statusCode = errorResponse.getStatusCode();
						// Only a failed main document triggers the retry page; errors on images,
						// scripts or other subresources are ignored.
						if (!request.isForMainFrame()) {
							return;
						}
						LogUtil.d("onReceivedHttpError ========== " + statusCode + " URL :" + request.getUrl());
						view.loadUrl("about:blank");// 避免出现默认的错误界面
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							public void run() {
								showErrorPage(view);
							}
						};
						handler.postDelayed(runnable, 80);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						LogUtil.d("shouldOverrideUrlLoading ========== ");
						// Links ending in .apk, such as a link to game.apk, are handed to an
						// external viewer through an ACTION_VIEW intent instead of loading here.
						if (url.endsWith(".apk")) {
							openExternal(url);
							return true;
						}
						// Any other URL that differs from the last finished one is loaded in this
						// WebView and consumed; only a repeat of loadedUrl falls through to the
						// default handling, which also keeps it in the WebView.
						if (!url.equals(loadedUrl)) {
							view.loadUrl(url);
							return true;
						}
						return super.shouldOverrideUrlLoading(view, url);
					}

				});
				webView.setWebChromeClient(new WebChromeClient() {
					// title识别error情况，处理Android不同版本加载错误后的出错页面
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						// 该回调大多在onPageFinished之前进行
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							// Before Android M, onReceivedHttpError is never called, so a page
							// title containing 404, 500 or Error is treated as a failed load.
							if (title.contains("404") || title.contains("500") || title.contains("Error")) {
								showErrorPage(view);
							}
						}
					}
				});

				// The URL is the SDK main URL plus /v2/captcha/, then the current channel, then
				// the cached webContentData as the query string; for example, channel 7 gives
				// .../v2/captcha/7?<cached data>.
				WebCustomDiaLog.setUrl(MLSDK.getInstance().getMainURL() + "/v2/captcha/"
					+ MLSDK.getInstance().getCurrChannel() + "?" + MLSDK.getInstance().getCache("webContentData"));


				webView.loadUrl(WebCustomDiaLog.getUrl());
				LogUtil.d("keUrl====" + getUrl());
				/**
				 * 设置点击外层返回不取消Dialog
				 */
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				/**
				 * 设置Dialog的主要View
				 */
				dialog.setContentView(contentView);
				return dialog;
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			return null;
		}

		/**
		 * JavaScript bridge exposed to the page as mlcore; its methods run off the main thread, so
		 * every WebView or dialog call is posted through runOnMainThread.
		 */
		public class JavaBindInj {

			/**
			 * Time of the last reload call in milliseconds; it starts at 0, so the first call is
			 * never throttled.
			 */
			public long lastClickTime;
			public final int interval = 1000;

			public JavaBindInj() {
			}

			// 所属的Builder
			Builder getBuilder() {
				return Builder.this;
			}

			@JavascriptInterface
			public void captchaCall(String data) {
				LogUtil.d("mlcore:captcheCall" + data);
				// data must be non-empty, and the JSON object is cut from the first { to the last
				// }, so cb({"code":0}) yields {"code":0}. A missing { makes substring throw, which
				// is reported as onFail("-1"), and empty data gives onFail("-2").
				if (!TextUtils.isEmpty(data)) {
					try {
						String info = data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1);
						if (callback != null) {
							callback.onSuccess(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFail("-1");
						}
					}
				} else {
					if (callback != null) {
						callback.onFail("-2");
					}
				}
				// Teardown runs whatever the outcome, so the dialog closes after one answer,
				// whether it succeeded or failed.
				MLSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						destory(webView, dialog);
					}
				});
			}

			@JavascriptInterface
			public void reload() {
				LogUtil.d("mlcore:reload");
				// Calls less than 1000 ms after the previous call are dropped, and the time is
				// updated even for dropped calls, so taps every 500 ms reload only once.
				if (isFastClick()) return;
				MLSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(WebCustomDiaLog.getUrl());
					}
				});
			}

			public boolean isFastClick() {
				long currentTime = System.currentTimeMillis();
				boolean isFastClick = currentTime - lastClickTime < interval;
				lastClickTime = currentTime;
				return isFastClick;
			}
		}

		public static void openInBrowser(String url) {
			// Opens the URL with an ACTION_VIEW intent from the SDK context, and any failure to
			// start an activity is ignored.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				MLSDK.getInstance().getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}

		public final void showErrorPage(WebView view) {
			// The view is hidden while the generated page loads, and onPageFinished then reveals
			// it through hideErrorPage after 600 ms.
			view.setVisibility(View.INVISIBLE);
			String title = null;
			String text = null;
			String btn = null;
			try {
				title = MLSDK.getInstance().getContext().
					getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_btn_init_title"));
				text = MLSDK.getInstance().getContext().
					getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_btn_init_text"));
				btn = MLSDK.getInstance().getContext().
					getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_btn_init_sure"));
			} catch (Exception e) {
				// If a lookup fails, only title gets a fallback; text and btn keep whatever was
				// fetched before the failure, or stay null.
				title = "Please click load again";
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<!DOCTYPE html>\n");
			sb.append("<html>\n<head><meta charset=\"UTF-8\">\n");
			sb.append("<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n</head>\n");
			sb.append("<body id=\"main\">\n");
			// The button's click handler calls mlcore.reload(), which reloads the shared captcha
			// URL.
			sb.append("\t<div class=\"android-error\">"
				+ "\t\t<h1>" + title + "</h1>\n" +
				"    \t<p>" + text + "</p>\n"
				+ "        <button id=\"button\" >" + btn + "</button>\n" +
				"\t</div>" + "       " +
				" <script>\n" +
				"                var divM = document.getElementById(\"button\");\n" +
				"    \t\t\tbutton.onclick = function () {\n" +
				"           \t\t\tmlcore.reload();\n" +
				"       \t\t\t}\n" +
				"        </script>\n\n");
			sb.append("</body>\n</html>");
			sb.append("<style>html,body{margin:0;padding:0;background:#ffffff;width:100%;height:100%}.android-error{background:#FFFFFF;border-radius:10px;width:100%;height:100%}.android-error>h1{font-size:28px;font-weight:bold;font-family:MicrosoftYaHei;color:#2384A8;text-align:center;margin-top:40dp;line-height:64px;margin-bottom:50px}.android-error>p{font-size:24px;font-family:MicrosoftYaHei;color:#2384A8;text-align:center;margin-bottom:60px}.android-error>button{border:0;outline:0;width:280px;height:40px;font-size:18px;background:#F4B95D;color:#FFFFFF;display:block;margin:auto;border-radius:50px}" +
				"</style>");
			// The page is loaded as data with empty base and history URLs, and errorShown then
			// marks the retry page as on screen.
			view.loadDataWithBaseURL("", sb.toString(), "text/html", "UTF-8", "");
			errorShown = true;
		}

		// 延迟显示WebView
		public void hideErrorPage(WebView view) {
			// The reveal is delayed 600 ms and applies to every finished page, not only the retry
			// page.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			}, 600L);
		}

		/**
		 * 设置确认按钮监听
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Static accessors over the Builder's state for the standalone helper classes in this
		 * package, which reach a Builder only by reference.
		 */
		public static String getLoadedUrl(Builder builder) {
			return builder.loadedUrl;
		}

		public static String setLoadedUrl(Builder builder, String loadedUrl) {
			builder.loadedUrl = loadedUrl;
			return loadedUrl;
		}

		public static void showErrorPage(Builder builder, WebView view) {
			// Delegates to the instance method, so the static and inline error paths draw the same
			// page.
			builder.showErrorPage(view);
		}

		public static void openExternal(String url) {
			openInBrowser(url);
		}

		public static boolean setPageFinished(Builder builder, boolean pageFinished) {
			builder.pageFinished = pageFinished;
			return pageFinished;
		}

		public static boolean isPageFinished(Builder builder) {
			return builder.pageFinished;
		}

		public static boolean setErrorShown(Builder builder, boolean errorShown) {
			builder.errorShown = errorShown;
			return errorShown;
		}

		public static WebView getWebView(Builder builder) {
			return builder.webView;
		}

		public static MLMethodCallBack getCallback(Builder builder) {
			return builder.callback;
		}

		public static WebCustomDiaLog getDialog(Builder builder) {
			return builder.dialog;
		}

	}
}
