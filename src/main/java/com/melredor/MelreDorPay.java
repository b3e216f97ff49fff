/*
 * Lazily creates one shared payment plugin instance that MLOrderTask calls back into through
 * channelPay. toGetOrder builds the order endpoint from the SDK main URL and forwards the request
 * and channel extras to the SDK manager's pay with a callback that only logs.
 */
package com.melredor;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.impl.ICallBack;
import com.melredor.sdk.plugin.UMLPay;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment plugin entry. pay checks the required fields, then calls payWithChannelExt. toGetOrder sends an
 * order request only when a non-empty access token exists.
 */
public class MelreDorPay extends UMLPay{

	public static MelreDorPay instance;
	
	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static MelreDorPay getInstance(){
		if(null == instance){
			instance = new MelreDorPay();
		}
		return instance;
	}
	public void pay(Activity context, MLPayParams params) {
		// Any of these five fields being null or empty stops the payment with a tip; price, server
		// and currency are not checked here.
		if(StringUtils.isNullorEmpty(params.getProductName())
				||StringUtils.isNullorEmpty(params.getProductId())
				||StringUtils.isNullorEmpty(params.getRoleId())
				||StringUtils.isNullorEmpty(params.getRoleName())
				||StringUtils.isNullorEmpty(params.getProductDesc())){
			MLSDK.getInstance().showTips("支付关键参数缺失，请参照文档检查");
			return;
		}

		Log.d("MelreDorSDK", "PayParams:" + params);
		// An empty extras map is passed, so this entry point adds no channel-specific fields.
		Map<String,String> mapchannelExt=new HashMap<>();
		payWithChannelExt(context, params, mapchannelExt);
	}

	public void toGetOrder(Activity activity, MLPayParams payParams, Map<String, String> mapChannelExt) {
		final String orderUrl = MLSDK.getInstance().getMainURL() + "/v2/Pay/Order";
		// If the main URL does not start with an http scheme, the joined endpoint fails this check
		// and no request is made.
		if (!orderUrl.startsWith("http")) {
			Log.e("MelreDorSDK", "获取订单地址异常");
			MLSDK.getInstance().showTips("获取订单地址异常");
			return;
		}
		// Without a non-empty access token nothing is requested and a toast asks the player to
		// restart, shown on the main thread.
		if (MLSDK.getInstance().getAccessToken() != null && MLSDK.getInstance().getAccessToken().length() != 0) {
			Log.d("MelreDorSDK", "go pay");
			MLSDK.getInstance().getManager().pay(payParams,mapChannelExt,new ICallBack() {

				@Override
				public void onResponse(String msg) {
					Log.d("MelreDorSDK", "pay msg:" + msg);
				}
			});
		}else {
			MLSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MLSDK.getInstance().getContext(),"登录态已过期，请重新启动游戏", Toast.LENGTH_SHORT).show();
					Log.d("MelreDorSDK","请先登录");
				}
			});
		}
	}
	public void channelPay(MLPayParams payParams){
		// Delegates to the single-argument pay inherited from UMLPay, not to the Activity overload
		// above.
		pay(payParams);
	}
}
