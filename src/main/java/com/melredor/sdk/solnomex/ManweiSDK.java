/*
 * Singleton that connects a channel's login and payment flow to MLSDK and, when a TouTiao_channle
 * parameter is set, to the AppLog reporting library. initSDK has to run first: it opens the
 * preferences, creates the main-thread handler, sets isContainTouTiao and marks the state Inited.
 * login turns the MelreDor.Login response into a parameter map for MLSDK.onLoginResult. The
 * server's reply then reaches loginResponse, which reports registration and schedules a repeating
 * ping. checkOrder queues orders for a background poller; each confirmed order goes through
 * mhandler to dealPayResult, which decides from the bid, the register date and stored flags
 * whether to report the purchase now, after a server query, or not at all.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;
import com.melredor.MelreDorPay;
import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLRealNameInfoListener;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.TapInvokeUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {
	/**
	 * Set from the userId field in loginResponse; it is also the SharedPreferences key for this
	 * user's charge total, which dealSixTTData writes and dealPayResult reads.
	 */
	public static String channel_UserId;//渠道用户id
	private static ManweiSDK instance;
	/**
	 * Set to true by initSDK only when the TouTiao_channle parameter is non-empty; it gates
	 * checkOrder, the reporting in loginResponse and the AppLog lifecycle calls.
	 */
	public static boolean isContainTouTiao = false;
	/**
	 * isInited and isLogined compare enum ordinals, so the constants must stay in ascending order
	 * of progress.
	 */
	private SDKState state = SDKState.StateDefault;
	private String TAG = "ManweiSDK";
	private Activity context;
	private int channelId;
	private Handler mainThreadHandler;
	private IOaidObserver.Oaid oaid;
	private Timer timer;
	public Runnable timeRunnable;
	/**
	 * Delay in milliseconds between pings after the first one.
	 */
	public static long nextPing = 40000L; // 40s
	public String taptap_clientId, taptap_clientToken;
	private SharedPreferences preferences;
	public static Map<String, String> extCache = new HashMap<>();
	/**
	 * When true, dealPayResult stops after the paySuc report; initSDK resets it to false.
	 */
	public static boolean isServcePayReport = false;
	/**
	 * Inner data of the last confirmed order, kept so the async callbacks dealTTData and
	 * dealSixTTData can report it later; each newer confirmation overwrites it.
	 */
	private JSONObject jsonData;
	private final int PAY_FINISH = 100100;
	/**
	 * Posted by every ping; this class adds no entries, so each ping sends whatever the map holds.
	 */
	private Map<String, String> pingParams = new HashMap<>();
	/**
	 * Orders waiting for confirmation; the synchronized wrapper lets payment calls append while
	 * the poller reads and removes.
	 */
	private List<OrderFind> list = Collections.synchronizedList(new ArrayList<OrderFind>());
	private boolean polling; // a poller thread is running; guarded by list

	public enum SDKState {
		StateDefault, StateIniting, StateInited,
		StateLogin,
		StateLogined,
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the singleton, so
	 * dealPayResult runs there rather than on the poller thread.
	 */
	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PAY_FINISH) {
				dealPayResult(msg.obj.toString());

			}
		}
	};

	/**
	 * 支付后续流程
	 *
	 * @param msg
	 */
	private void dealPayResult(String msg) {
		try {
			// The response nests its order as a JSON string inside data.data, so it is parsed
			// twice, e.g. {"data":{"data":"{\"amount\":600}"}}.
			JSONObject serverNewData = new JSONObject(msg);
			JSONObject jsonObject = serverNewData.getJSONObject("data");
			String jsonStr = jsonObject.getString("data");
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.jsonData = jsonObj;
			// Defaults to 0 when no registration was recorded, so the same-day check below fails.
			int registerTime = preferences.getInt("registerTime", 0);
			int date = getCurDayDate(System.currentTimeMillis());
			HttpReportTask httpreport = new HttpReportTask();
			String amount = jsonObj.optString("amount");
			Map<String, String> datamap = new HashMap<>();
			datamap.put("cmd", "paySuc");
			datamap.put("amount", amount);

			datamap.put("orderId", jsonObj.optString("orderId"));

			Log.e(TAG, "orderId11:" + jsonObj.optString("orderId"));
			// The paySuc report is sent for every confirmed order, before any branching.
			httpreport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datamap);
			if (isServcePayReport) {
				return;
			}
			String bid = MLSDK.getInstance().getBid();
			// A bid containing "_sbxg" is gated on the stored charge total, one containing
			// "_sbhx_" reports every time, and any other bid reports only on the registration day
			// after a deduction check.
			if (bid != null && bid.contains("_sbxg")) {
				int amount_new = preferences.getInt(channel_UserId, 0);
				int priceLimit = getLeiChongPrice(MLSDK.getInstance().getBid());
				Log.d(TAG, "LimitPrice:" + priceLimit);
				// A total below the threshold triggers a server query after 20 s; dealSixTTData
				// then stores the new total and may report the order.
				if (amount_new >= priceLimit) {
					ReportPay(jsonObj);
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new SixTTReporting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}, 20000L);

				}
			} else if (bid != null && bid.contains("_sbhx_")) {
				ReportPay(jsonObj);
			} else {
				// payReport "true" reports at once, an empty value asks the server once and caches
				// the answer, and "false" skips reporting.
				if (isContainTouTiao && registerTime == date) {
					String payReport = preferences.getString("payReport", "");
					Log.d(TAG, "PayReport:" + payReport);
					if (payReport.equals("true")) {
						ReportPay(jsonObj);
					} else if (payReport.equals("")) {
						new RequestTTReporting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						return;
					}
				}


			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得当前时间的int类型表示方式
	 *
	 * @param time
	 * @return
	 */
	private int getCurDayDate(long time) {
		// Formats the time as yyyyMMdd digits and parses them, so two times on the same local day
		// give the same int and a later day gives a larger one.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String dd = df.format(new Date(time));
		return Integer.parseInt(dd);
	}

	public static ManweiSDK getInstance() {
		if (instance == null) {
			instance = new ManweiSDK();
		}

		return instance;
	}

	/**
	 * 查询是否扣量，决定是否上报支付
	 */
	public class RequestTTReporting extends AsyncTask<Void, Void, String> {

		private RequestTTReporting() {
		}

		/**
		 * Posts the bid as source; it returns null when no main URL is set or the request throws,
		 * and dealTTData ignores null.
		 */
		@Override
		public String doInBackground(Void... params) {

			try {
				Map<String, String> datamap = new HashMap<>();
				datamap.put("source", MLSDK.getInstance().getBid());
				Map<String, String> headerMap = new HashMap<>();
				Log.d(TAG, "doInBackground：" + MLSDK.getInstance().getBid());
				String mHost = MLSDK.getInstance().getMainURL();
				if (mHost == null)
					return null;
				String result = MLHttpUtils.sendPost(mHost + "/Adm/IData/GameDeduct/GameDeductAPI", datamap, headerMap);
				Log.d(TAG, result);
				return result;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 处理好返回的数据。
		 * <p/>
		 * result doInBackground方法返回的数据。
		 */
		@Override
		public void onPostExecute(String result) {
			// Runs on the UI thread, so dealTTData may write preferences and call ReportPay from
			// there.
			dealTTData(result);
		}

	}

	/**
	 * 累充门槛价格，目前固定返回1
	 */
	private int getLeiChongPrice(String bid) {
		int min = 1;
		try {
			String temp = bid.substring((bid.indexOf("_sbxg") + 5));
			if (!temp.startsWith("_")) {
				min = Integer.valueOf(temp.substring(0, temp.indexOf("_")));
			}
		} catch (Exception e) {

		}
		return 1;
	}

	/**
	 * 查询用户累计充值
	 */
	public class SixTTReporting extends AsyncTask<Void, Void, String> {

		private SixTTReporting() {
		}

		@Override
		public String doInBackground(Void... params) {

			try {
				Map<String, String> datamap = new HashMap<>();
				datamap.put("accessToken", MLSDK.getInstance().getAccessToken());
				Map<String, String> headerMap = new HashMap<>();
				String mHost = MLSDK.getInstance().getMainURL();
				if (mHost == null)
					return null;
				String result = MLHttpUtils.sendPost(mHost + "/Adm/IData/API/tfuserdata", datamap, headerMap);
				Log.d(TAG, result);
				return result;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 处理好返回的数据。
		 * <p/>
		 * result doInBackground方法返回的数据。
		 */
		@Override
		public void onPostExecute(String result) {
			dealSixTTData(result);
		}

	}

	/**
	 * Builds the event parameters and sends them with LogTask. pOrder is read only for logPay, so
	 * logRegister may pass null.
	 */
	private void logEvent(String eventName, JSONObject pOrder) {
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("channelId", channelId + "");
			String currChanelBid = MLSDK.getInstance().getCurrChannelBid();
			if (currChanelBid != null)
				currChanelBid = currChanelBid.substring(currChanelBid.indexOf("_") + 1);
			params.put("imei", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
			params.put("packId", currChanelBid);
			if (eventName.equals("logPay")) {
				params.put("eventName", "logPay");
				params.put("productName", pOrder.optString("productName"));
				params.put("productId", pOrder.optString("productId"));
				// Integer division drops the remainder, e.g. 650 becomes "6".
				params.put("amount", pOrder.optInt("amount") / 100 + "");
			} else if (eventName.equals("logRegister")) {
				params.put("eventName", "logRegister");
			}

			new LogTask(MLSDK.getInstance().getContext(), params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRequest(long time) {
		// The runnable is created once; each run sends a ping and reposts itself after nextPing,
		// so the chain runs until removeCallbacks is called.
		if (timeRunnable == null) {
			timeRunnable = new Runnable() {

				@Override
				public void run() {
					HttpReportTask httpreport = new HttpReportTask();
					httpreport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pingParams);
					mainThreadHandler.postDelayed(this, nextPing);
				}
			};
		}

		// mainThreadHandler is created in initSDK, so this needs init to have run.
		mainThreadHandler.postDelayed(timeRunnable, time);
	}

	/**
	 * 头条上报支付
	 *
	 * @param pOrder
	 */
	public void ReportPay(JSONObject pOrder) {
		Log.d(TAG, "ReportPay:" + pOrder.optInt("amount"));
		// Amount is divided by 100 with integer division, e.g. 600 becomes 6.
		GameReportHelper.onEventPurchase("gift", pOrder.optString("productName"),
				pOrder.optString("productId"), 1, "wechat", "¥", true, pOrder.optInt("amount") / 100);

		logEvent("logPay", pOrder);

	}

	/**
	 * Only a call made while no poller runs starts one. Later orders join the running thread's list,
	 * and a new thread starts only after that thread has found the list empty and ended. Only the
	 * poller removes orders, so its indexes stay valid while payments add to the end.
	 */
	public void checkOrder(MLPayParams param) {
		Log.d(TAG, "checkOrder");
		if (!isContainTouTiao)
			return;
		Log.d(TAG, "checkOrder start payReport");
		String orderId = param.getOrderID();
		OrderFind find = new OrderFind(orderId);
		boolean start;
		synchronized (list) {
			list.add(find);
			start = !polling;
			polling = true;
		}
		if (start) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The first check waits 25 s after the poller starts.
						Thread.sleep(25000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					while (true) {
						for (int i = 0; i < list.size(); i++) {
							OrderFind order = list.get(i);
							// The count counts checks, and the purge below uses it.
							order.setCount(order.getCount() + 1);
							Map<String, String> datamap = new HashMap<>();
							datamap.put("orderId", order.getOrderId());
							datamap.put("channelId", channelId + "");
							Map<String, String> headMaps = MLHttpUtils.getHeaderParams();
							// The request is signed with the cached appKey for this channel.
							headMaps.put("X-App-Sign", MLHttpUtils.Sign(datamap, headMaps, MLSDK.getInstance().getCache("appKey@" + channelId)));
							Log.d(TAG, "channelId:" + channelId);
							Log.d(TAG, "mainhost:" + MLSDK.getInstance().getCache("mainHost@" + channelId));
							String result = MLHttpUtils.sendPost(MLSDK.getInstance().getCache("mainHost@" + channelId) + "/payment/pay/checkorder", datamap, headMaps);
							Log.d(TAG, "result:" + result);
							if (result != null) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.optInt("result") == 200) {
										// After removal the next order shifts into index i, so i--
										// keeps it from being skipped.
										list.remove(i);
										i--;
										// The raw response goes to mhandler so dealPayResult runs
										// on the handler's thread.
										Message msg = new Message();
										msg.what = PAY_FINISH;
										msg.obj = result;
										if (mhandler != null) {
											mhandler.sendMessage(msg);
										}
									}
								} catch (JSONException e) {
								}
							}

						}
						for (int i1 = 0; i1 < list.size(); i1++) {
							// An order reaches 25 checks at about 505 s (25 s, then 24 rounds of
							// 20 s) and is dropped unconfirmed.
							if (list.get(i1).getCount() == 25) {
								list.remove(i1);
								i1--;
							}
						}

						// The empty check and clearing polling share the lock that checkOrder uses
						// for its add, so a new order either keeps this thread going or sees
						// polling false and starts a new one.
						synchronized (list) {
							if (list.size() == 0) {
								polling = false;
								break;
							}
						}
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	public void initSDK(Activity pContext, MLSDKParams params) {
		// The TapTap credentials are stored before the private initSDK reads them.
		if (params != null && params.contains("taptap_clientId") && params.contains("taptap_clientToken")) {
			taptap_clientId = params.getString("taptap_clientId");
			taptap_clientToken = params.getString("taptap_clientToken");
		}
		initSDK(pContext);
	}

	public void login() {
		// Before init, this only initializes and returns, so the caller has to call login again.
		if (!isInited()) {
			initSDK(context);
			return;
		}
		// The channel id captured here is used later by the order poller and logEvent.
		channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
		state = SDKState.StateLogin;

		MelreDor.Login(context, new OnLoginListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					state = SDKState.StateLogined;
					String loginType = response.optString("loginType");
					String vChannelId = response.optString("vChannelId");
					Map<String, String> param = new HashMap<>();
					if (!StringUtils.isNullorEmpty(vChannelId)) {
						param.put("vChannelId", vChannelId);
					}
					// hykb sends uid and token, the three code-based types send the code, and any
					// other type sends userToken; a missing required field throws JSONException.
					if ("hykb".equals(loginType)) {
						param.put("uid", response.getString("uid"));
						param.put("access_token", response.getString("access_token"));
						param.put("nickName", response.optString("nick"));
						param.put("solnomex",response.optString("solnomex"));
					} else if ("weixin".equals(loginType) || "douyin".equals(loginType) || "kuaishou".equals(loginType)){
						param.put("code", response.optString("code"));
						if (loginType.equals("weixin")) {
							param.put("solnomex","wechat");
						} else {
							param.put("platform", loginType);
						}
					} else {
						param.put("userToken", response.getString("userToken"));
						param.put("solnomex", "solnomex");
					}

					MLSDK.getInstance().onResult(4, "Login success");
					// 只记录参数名，避免把令牌写入日志
					LogUtil.i("login request:" + param.keySet().toString());
					MLSDK.getInstance().onLoginResult(param);
				} catch (JSONException e) {
					e.printStackTrace();
					// Login returns to StateLogin so a retry is possible.
					state = SDKState.StateLogin;
					MLSDK.getInstance().onResult(5, "Login fail");
				}
			}

			@Override
			public void onFailure(int result) {
				// The state stays at StateLogin.
				MLSDK.getInstance().onResult(5, "Login fail");
			}
		});
	}

	public void loginResponse(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			int isRegister = jsonObj.optInt("regFlag");
			channel_UserId = jsonObj.optString("userId");
			Log.d("MLSDK", "Register:" + isRegister);
			if (isContainTouTiao) {
				if (isRegister == 1) {

					// Storing today's date lets dealPayResult treat payments made on the
					// registration day specially.
					int date = getCurDayDate(System.currentTimeMillis());
					preferences.edit().putInt("registerTime", date).commit();
					AppLog.setUserUniqueID(channel_UserId);
					GameReportHelper.onEventRegister("phone", true);
					logEvent("logRegister", null);
				}

				// Any earlier ping chain and timer are cancelled so a repeated login does not
				// stack them.
				if (timeRunnable != null)
					mainThreadHandler.removeCallbacks(timeRunnable);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						setRequest(0);
					}
				};
				timer = new Timer();
				// The timer thread calls setRequest after 180 s, and setRequest posts the ping
				// chain to the main thread.
				timer.schedule(timerTask, 180000);


			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void logout(int request) {
		if (isLogined()) {
			//request 0：切换账号调用，1：登出调用
			if (request == 1) {
				state = SDKState.StateInited;
				MLSDK.getInstance().onLogout();
			}
		}
	}

	public void realNameRegister(MLRealNameInfoListener listener) {
		if (listener == null) {
			Log.e(TAG, "realNameRegister fail:listener is null");
			return;
		}

		// Reports success at once with a fixed value of 17, without asking the user.
		listener.onRealNameResult(true, 17);
	}

	public void dealSixTTData(String result) {
		if (result == null || result == "" || result == "null")
			return;
		try {
			JSONObject object = new JSONObject(result);
			int resultCode = object.getInt("result");
			if (resultCode == 200) {
				JSONObject data = object.getJSONObject("data");
				int amount = data.optInt("Charge");
				// Stores the server's charge total under the user id, so the next payment can
				// compare against it directly.
				preferences.edit().putInt(channel_UserId, amount).commit();
				if (amount >= getLeiChongPrice(MLSDK.getInstance().getBid())) {
					ReportPay(jsonData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dealTTData(String result) {
		if (result == null || result == "" || result == "null")
			return;
		try {
			JSONObject object = new JSONObject(result);
			int resultCode = object.getInt("result");
			if (resultCode == 200) {
				JSONObject serverNewData = new JSONObject(result);
				JSONObject data = serverNewData.getJSONObject("data");
				boolean IsDeduct = data.getBoolean("IsDeduct");
				if (IsDeduct) {
					// Caching the answer means later same-day payments skip the server query.
					preferences.edit().putString("payReport", "false").commit();
				} else {
					preferences.edit().putString("payReport", "true").commit();
					if (jsonData == null)
						return;
					// Reports the order that started the query, if one is pending.
					ReportPay(jsonData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSDK(Activity pContext) {
		context = pContext;

		// The preferences are opened first because the login and payment paths read them.
		preferences = context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
		MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {
			@Override
			public void onDestroy() {
				// Stops the ping chain and the timer when the activity is destroyed.
				if (isContainTouTiao) {
					if (timeRunnable != null)
						mainThreadHandler.removeCallbacks(timeRunnable);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

				}
			}

			@Override
			public void onPause() {
				Log.d(TAG, "onPause.....");
				if (isContainTouTiao)
					AppLog.onPause(MLSDK.getInstance().getContext());
			}

			@Override
			public void onResume() {
				Log.d(TAG, "onResume.....");
				if (isContainTouTiao)
					AppLog.onResume(MLSDK.getInstance().getContext());
			}


		});

		try {
			MLSDKParams params = MLSDK.getInstance().getSDKParams();
			if (params != null && params.contains("TouTiao_channle") && params.getString("TouTiao_channle").length() > 0) {
				isContainTouTiao = true;
				// The bytes read as ISO-8859-1 are reinterpreted as UTF-8 to recover the name's
				// text.
				String gameName = new String(params.getString("TouTiao_gameName").getBytes("ISO-8859-1"), "utf-8");
				String channle = params.getString("TouTiao_channle");
				int appId = params.getInt("TouTiao_appid");
				Log.d(TAG, "gameName:" + gameName + "   channle:" + channle + " appid:" + appId);
				InitConfig config = new InitConfig(Integer.toString(appId), channle);
				config.setUriConfig(0);
				config.setLogger(new ILogger() {
					@Override
					public void log(String message, Throwable e) {
						Log.d("TeaLog1.0", "message:" + message);
					}
				});
				config.setEnablePlay(true);
				config.setAutoStart(true);
				AppLog.init(MLSDK.getInstance().getApplication(), config);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Created before the state becomes Inited, so setRequest and loginResponse can post to it.
		mainThreadHandler = new Handler(Looper.getMainLooper());
		if (taptap_clientToken != null && taptap_clientToken.length() > 0) {
			TapInvokeUtils.initTapTap(context, taptap_clientId, taptap_clientToken);
			TapInvokeUtils.updateGame(context);
		}

		// Marking Inited here lets login proceed, and the result code 1 tells MLSDK that init
		// finished.
		isServcePayReport = false;
		state = SDKState.StateInited;
		MLSDK.getInstance().onResult(1, "init success");
	}

	private void setOaid() {
		AppLog.setOaidObserver(new IOaidObserver() {
			@Override
			public void onOaidLoaded(Oaid oaid) {
				ManweiSDK.this.oaid = oaid;
				Log.e(TAG, "odid" + oaid.id);
			}
		});
	}

	public void submitExtraData(MLUserExtraData data) {

	}

	public void exit() {

		// The dialog is built on the main thread; the button labelled as cancel does nothing.
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder build = new AlertDialog.Builder(MLSDK.getInstance().getContext());
				build.setTitle("退出框");
				build.setMessage("确认退出？");
				build.setCancelable(true);
				build.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				build.setNeutralButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject json = new JSONObject();
						try {
							json.put("eventName", "exit");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The exit event is sent before the activity finishes and the process is
						// killed.
						MLSDK.getInstance().onCustomData(json.toString());

						MLSDK.getInstance().getContext().finish();
						System.exit(0);
					}
				});
				build.create().show();
			}
		});
	}

	public boolean isInited() {
		// Any state at or after StateInited counts as initialized, including the login states.
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}

	public boolean isLogined() {
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}

	public void toChannelPayExt(Activity activity, MLPayParams order, Map<String, String> datamap) {
		// Delegates order creation to MelreDorPay.
		MelreDorPay.getInstance().toGetOrder(activity, order, datamap);
	}

}
