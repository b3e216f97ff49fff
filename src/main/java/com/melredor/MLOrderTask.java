/*
 * Requests a server-side order for a purchase on a background thread, then routes the payment
 * according to the server's JSON reply. onPreExecute shows a loading dialog. doInBackground builds
 * a signed form from the pay params, SDK session data and channel extras, and posts it.
 * onPostExecute dismisses the dialog and acts on the result code: 200 either warns about real-name
 * status or stores the order and hands off to channel payment, 301 opens NetActivity on a pay URL,
 * and other codes show the server message. payParams is set in doInBackground and read in
 * onPostExecute, so the task depends on that callback order.
 */
package com.melredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MLOrderTask extends AsyncTask<MLPayParams, Void, String> {
	/**
	 * Created lazily on the main thread in onPreExecute and dismissed in onPostExecute; kept as a
	 * field so both callbacks reach the same instance.
	 */
	public Dialog loadingDialog;
	public Activity activity;
	public MLPayParams payParams;
	public String url;
	public Map<String,String> channelExtras;
	/**
	 * Held in a field so the Runnable posted from onPostExecute can read the server message.
	 */
	public String errorMsg;
	
	public MLOrderTask(Activity context, String url,Map<String,String> channelExtras) {
		this.activity = context;
		this.url = url;
		this.channelExtras = channelExtras;
	}
	
	@Override
	public void onPreExecute() {
		Log.d("MelreDorSDK", "正在获取订单号");
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				String messageString;
				try {
					messageString = activity.getResources().getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_gopay_loading"));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					// Reached only when the string resource lookup throws; language codes ending
					// in "en" get English text and every other language gets the Chinese text.
					if (activity.getResources().getConfiguration().locale.getLanguage().endsWith("en")){
						messageString = "loading";
					}else {
						messageString = "加载中";
					}
				}
				// Built at most once per task; if creation returns null, nothing is shown and the
				// order request still proceeds.
				if (loadingDialog == null) {
					loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), messageString);
				}
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});

	}

	@Override
	public String doInBackground(MLPayParams... params) {
		payParams = params[0];
		// When no order extension was given, the general extension is sent in its place, e.g.
		// orderExt null and extension "abc" sends orderExt "abc".
		if(payParams.getOrderExt()==null||payParams.getOrderExt().length()==0){
			payParams.setOrderExt(payParams.getExtension());
		}
		MLSDK.getInstance().getContext();
		try {

			Map<String, String> map = new HashMap<>();
			map.put("amount", String.valueOf(payParams.getPrice()));
			map.put("productId", payParams.getProductId());
			map.put("productName", payParams.getProductName());
			map.put("productDesc", payParams.getProductDesc());
			map.put("roleId", payParams.getRoleId());
			map.put("roleName", payParams.getRoleName());
			map.put("serverId", payParams.getServerId());
			map.put("serverName", payParams.getServerName());
			map.put("channelId", String.valueOf(MLSDK.getInstance().getCurrChannel()));
			map.put("orderExt", payParams.getOrderExt());
			map.put("accessToken", MLSDK.getInstance().getAccessToken());
			map.put("level", Integer.toString(payParams.getRoleLevel()));
			// Currency falls back to CNY when it is null or empty.
			if(payParams.getCurrency()!=null && payParams.getCurrency().length()>0){
				map.put("currency", payParams.getCurrency());
			}else {
				map.put("currency", "CNY");
			}
			map.put("noticeUrl",payParams.getPayNotifyUrl());
			// Token extra data and then channelExtras are copied with a "ch_" prefix, skipping
			// null or empty values; a channel extra with the same key overwrites the token value
			// because it is put later.
			for (Map.Entry<String, String> entry : MLSDK.getInstance().getUToken().getExtData().entrySet()) {
				if (entry.getValue() != null &&  entry.getValue().length() > 0){
					map.put("ch_" + entry.getKey(), entry.getValue());
				}
			}
			if(channelExtras!=null) {
				Log.e("pat test", "mapChannelExt: is not null");
				for (Map.Entry<String, String> entry : channelExtras.entrySet()) {
					if (entry.getValue() != null &&  entry.getValue().length() > 0)
						map.put("ch_" + entry.getKey(), entry.getValue());
				}
			}
			Map<String, String> headers = MLHttpUtils.getHeaderParams();
			// The signature covers the form fields and the headers as they stand before X-App-Sign
			// is added, so the sign header is not part of the signed input.
			String mSign = MLHttpUtils.Sign(map, headers, MLSDK.getInstance().getAppKey());
			headers.put("X-App-Sign", mSign);
			return MLHttpUtils.sendPost(url, map, headers);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onPostExecute(String data) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// An empty body only produces a tip; no payment or page is started.
		if (data.equals("")) {
			Log.e("MelreDorSDK", "获取订单号失败，orderId为空");
			MLSDK.getInstance().showTips("获取订单号失败");
		}else{
			try {
				JSONObject resobj = new JSONObject(data);
				int ret = resobj.getInt("result");
				// optInt yields 0 when realNameFlag is absent, so only an explicit 1 leads to the
				// real-name prompt instead of payment.
				int realnameflag=resobj.optInt("realNameFlag");
				if(ret==200){
					if(realnameflag==1){
						//未实名
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(MLSDK.getInstance().getContext(), "R.layout.ml_realname_warn", "");
						// The positive button opens RealNameActivity tagged as coming from pay,
						// and the negative one only closes; no payment is made in this branch.
						customBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								di.dismiss();
								Intent intent = new Intent(MLSDK.getInstance().getContext(), RealNameActivity.class);
								intent.putExtra("fromActivity", "pay");
								MLSDK.getInstance().getContext().startActivity(intent);

							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								di.dismiss();
							}
						});
						customBuilder.createCommon().show();
					}
					else{
						JSONObject orderData = resobj.getJSONObject("data");

						Log.d("MelreDorSDK", "获取订单成功，订单号为:" + orderData.getString("orderId"));
						// The server's orderId and extData overwrite payParams before channelPay,
						// so the channel receives the server order rather than the caller's
						// extension.
						payParams.setOrderID(orderData.getString("orderId"));
						payParams.setExtension(orderData.getString("extData"));
						MelreDorPay.getInstance().channelPay(payParams);
						if(MLDataReport.getInstance().isSupport("pay")){
							MLDataReport.getInstance().pay(payParams);
						}
					}
				}else if(ret==301){
					// The order ID is stored before the early returns, so even a suppressed fast
					// click or an already visible NetActivity leaves payParams updated.
					JSONObject orderData = resobj.getJSONObject("data");
					payParams.setOrderID(orderData.getString("orderId"));
					if(MLSdkUtils.isFastClick()){
						return;
					}
					if(MLSDK.getInstance().isTopActivity("NetActivity")){
						return;
					}
					String str_touTiao = MLSDK.getInstance().getSDKParams().getString("TouTiao_channle");
					// Only when this SDK parameter is non-empty does channel payment also run
					// alongside the web page.
					if(str_touTiao!= null && str_touTiao.length()>0){
						MelreDorPay.getInstance().channelPay(payParams);
					}
					if(MLDataReport.getInstance().isSupport("pay")){
						MLDataReport.getInstance().pay(payParams);
					}
					Intent intent = new Intent();
					String purl = orderData.getString("payUrl");
					Log.d("MLSDK", "purl:" + purl);
					// A relative payUrl is joined to the SDK main URL, e.g. "/pay/x" becomes main
					// URL plus "/pay/x"; anything starting with "http", including https, is kept
					// as is.
					if(!purl.startsWith("http")){
						purl = MLSDK.getInstance().getMainURL()+purl;
					}
					intent.putExtra("url", purl);
					intent.setClass(activity, NetActivity.class);
					activity.startActivityForResult(intent,0);
					activity.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				else {
					// optString gives an empty string when msg is missing, so the dialog may show
					// no text; it can only be closed by its button.
					errorMsg=resobj.optString("msg");
					MLSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
							builder.setMessage(errorMsg);
							builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					});
					Log.d("MLSDK","get order failed. code:"+ret);
				}
			} catch (Exception e) {
				Log.e("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:" + data);
				MLSDK.getInstance().showTips("获取订单号失败");
				e.printStackTrace();
			}
		}
	}
}
