/*
 * Bridges page script and native code. MainActivity registers it as the qyhx object, and its
 * annotated methods forward to SdkUtil or open NetMessageActivity. loginBack and loginOutBack call
 * platformSdk functions in the page.
 */
package qyhx;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melredor.NetMessageActivity;

import org.json.JSONObject;

public class JSBridge
{
	private static JSBridge _inst;
	private MainActivity _activity;
	private WebView _webView;

	public JSBridge(WebView webView, MainActivity activity)
	{
		_activity = activity;
		_webView = webView;
		// The latest instance becomes the static one; inst() returns null until a bridge is made.
		_inst = this;
	}

	public static JSBridge inst()
	{
		return _inst;
	}

	@JavascriptInterface
	public void login()
	{
		SdkUtil.inst().login();
	}

	@JavascriptInterface
	public void logout()
	{
		SdkUtil.inst().logout();
	}

	@JavascriptInterface
	public void pay(String value)
	{
		SdkUtil.inst().pay(value);
	}

	@JavascriptInterface
	public void cusEvent(String value)
	{
		SdkUtil.inst().submitExtraData(value);
	}

	@JavascriptInterface
	public void openWeb(String url, String title)
	{
		Intent intent = new Intent(_activity, NetMessageActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		_activity.startActivity(intent);
	}

	public void loginBack(JSONObject jsObj)
	{
		// The JSON object's text is inlined as a script object literal argument.
		String cmdStr = "javascript:platformSdk.loginBack(" + jsObj + ")";
		_webView.loadUrl(cmdStr);
	}

	public void loginOutBack()
	{
		String cmdStr = "javascript:platformSdk.loginOutBack()";
		_webView.loadUrl(cmdStr);
	}
}
