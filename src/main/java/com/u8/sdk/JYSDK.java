/*
 * Bridges the game framework (U8SDK) to the UCGameSdk channel SDK, a ThinkingAnalyticsSDK
 * analytics client and an NGASDK rewarded-video SDK. initSDK reads the parameters, starts
 * analytics, registers eventReceiver and activity callbacks, and starts the channel and ad SDKs.
 * The channel SDK answers through the subscribed eventReceiver methods, which move the shared
 * state field and forward results to U8SDK. login, pay, logout and submitExtraData call the
 * channel SDK and mirror each step to analytics through submitTAUserInfo. Rewarded video keeps one
 * preloaded controller that is reloaded after every close or error.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;
import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import cn.uc.gamesdk.UCGameSdk;

import com.u8.sdk.ad.RewardVideoAdInfo;
import com.u8.sdk.ad.RewardVideoAdListener;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.verify.UToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JYSDK {
	public static final String TAG = "JYSDK";
	/**
	 * Lazily created by getInstance; every caller shares this one object and its state.
	 */
	private static JYSDK instance;
	private boolean debugMode;
	
	public static JYSDK getInstance() {
		if (instance == null) {
			instance = new JYSDK();
		}
		return instance;
	}
	
	public void exit() {
			
			Log.e("U8SDK", "=======exit========");

		try {
			UCGameSdk.defaultSdk().exit(U8SDK.getInstance().getContext(), null);
		} catch (Exception e) {
			Log.e("U8SDK", "=="+e.toString());
		}
	}
	
	/**
	 * Set when the activity is created again with FLAG_ACTIVITY_BROUGHT_TO_FRONT; the lifecycle
	 * callbacks return early once it is true.
	 */
	public boolean mRepeatCreate = false;
	
	/**
	 * Declared in lifecycle order, because login compares ordinals to decide whether init has
	 * finished.
	 */
	private enum STATE {
		STATE_NONE, STATE_INITING, STATE_INITED, STATE_LOGIN
	}

	private int gameID;
	private Boolean isLandScape;
	private String apiKey;
	private String extension;
	
	private String TA_APP_ID;
	private String TA_SERVER_URL;
	
	private ThinkingAnalyticsSDK lightInstance;
	
	private STATE state = STATE.STATE_NONE;

	/**
	 * Set by login when init has not finished, so onInitSucc starts the login that was asked for.
	 */
	private boolean loginAfterInit = false;
	
    /**
     * Receives the channel SDK's results. Registered in initSDK before initSdk is called, and
     * unregistered in the activity's onDestroy unless the create was a repeat.
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // Marks init done, reports it to U8SDK, then runs any deferred login. The flag is cleared
        // first so this login is not deferred again.
        @Subscribe(event = 1)
        private void onInitSucc() {
        	Log.e("U8SDK", "=======JY初始化成功========");
    		state = STATE.STATE_INITED;
    		U8SDK.getInstance().onResult(1, "init success");
    		if (loginAfterInit ) {
    			loginAfterInit = false;
    			login();
    		}
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
        	
        	Log.e("U8SDK", "=======JY初始化失败========"+msg);
        	state = STATE.STATE_NONE;
    		U8SDK.getInstance().onResult(2,"init fail");
        }

        // Moves state to STATE_LOGIN, passes the sid to U8SDK for verification and records the
        // mj_login_account analytics event.
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
        	
        	Log.e("U8SDK", "=======JY登录成功========");
        	state = STATE.STATE_LOGIN;
        	U8SDK.getInstance().onLoginResult(sid);
    		submitTAUserInfo(0, "mj_login_account", new JSONObject());
        }

        @Subscribe(event = 5)
        private void onLoginFaild(String msg) {
        	
        	Log.e("U8SDK", "=======JY登录失败========");
        	U8SDK.getInstance().onResult(5, "login failed." + msg);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
        	Log.e("U8SDK", "=======JY登出成功========");
    		U8SDK.getInstance().onLogout();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        	Log.e("U8SDK", "=======JY登出失败========");
        }

        
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
        }
        
        // Finishes the game activity and kills the whole process, so nothing runs after this
        // handler.
        @Subscribe(event = 15)
        private void onExit(String msg) {

			U8SDK.getInstance().getContext().finish();
			android.os.Process.killProcess(android.os.Process.myPid()); 
        }


        
        // Reports code 10 with extension, the order id that pay stored before it called the SDK.
        @Subscribe(event = 7)
        private void onPaySucc(Bundle msg) {
        	Log.e("U8SDK", "=======ON_CREATE_ORDER_SUCC========" + msg.toString());
			U8SDK.getInstance().onResult(10, extension);
			msg.putString("result", "00");
        }

        // Reports code 11 with the same stored order id as the success path.
        @Subscribe(event = 8)
        private void onPayFailed(String msg) {
        	Log.e("U8SDK", "=======onPayFailed========" + msg);
			U8SDK.getInstance().onResult(11, extension);
        }
        


    };

    
	/**
	 * Listener from the most recent gameRewardVideoAd call; the ad callbacks forward to it when it
	 * is not null.
	 */
	private RewardVideoAdListener rewardVideoAdListener;
    
	/**
	 * Last error code from onErrorAd. It stays 1000 until an error arrives, and gameRewardVideoAd
	 * reports it when no ad is ready.
	 */
	private int errorCode = 1000;
	
    
	/**
	 * Runs only from STATE_NONE or STATE_LOGIN; repeat calls during or after init return at once.
	 * The state is set to STATE_INITING before any work, so a reentrant call in between is also
	 * ignored.
	 */
	public void initSDK(SDKParams sdkParams) {

		if (state == STATE.STATE_INITING || state == STATE.STATE_INITED) {
			Log.d(TAG, "initing or inited. just return");
			return;
		}
		state = STATE.STATE_INITING;

		this.parseSDKParams(sdkParams);

		this.initSDK();
		
		this.initAdSDK();

	}
	
	/**
	 * Must run before initSDK and initAdSDK, which read these fields. isLandScape is unboxed
	 * later, so a missing orientation value would fail there.
	 */
	public void parseSDKParams(SDKParams sdkParams) {
		gameID = sdkParams.getInt("JY_GAME_ID");
		appADID = sdkParams.getString("JY_APP_AD_ID");
		appADPosID = sdkParams.getString("JY_APP_AD_POS_ID");
		isLandScape = sdkParams.getBoolean("JY_GAME_ISLANDSCAPE");
		apiKey = sdkParams.getString("JY_API_KEY");
		debugMode = sdkParams.getBoolean("JY_DEBUG_MODE");	
		
		TA_APP_ID = sdkParams.getString("TA_APP_ID");
		TA_SERVER_URL = sdkParams.getString("TA_SERVER_URL");
	}

	/**
	 * Starts analytics only when TA_APP_ID is set, then records the device-activation properties.
	 * Last it hooks the activity lifecycle and starts the channel SDK; any exception from that
	 * part resets state and reports code 2.
	 */
	private void initSDK() {
		Log.e(TAG, "=======initSDK========"+gameID);
		U8SDK.getInstance().initOtherSDK(U8SDK.getInstance().getContext());
		
		// lightInstance stays null when no analytics app id is configured. Every use of it either
		// sits behind this same check or inside a catch block.
		if (TA_APP_ID != null && TA_APP_ID.length() > 0) {
			TDConfig config = TDConfig.getInstance(U8SDK.getInstance().getContext(), TA_APP_ID, TA_SERVER_URL);
			lightInstance = ThinkingAnalyticsSDK.sharedInstance(config);
			
			ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
		
			try {
				JSONObject superProperties = new JSONObject();
				
				superProperties.put("mj_log_channel", U8SDK.getInstance().getCurrChannel());
				
				lightInstance.setSuperProperties(superProperties);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Lists the app lifecycle, screen, click and crash events the analytics SDK records by
			// itself.
			List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
			
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
			
			lightInstance.enableAutoTrack(eventTypeList);
		}
		
		// A non-empty device_active_time value means activation was already recorded. In that case
		// only the channel id is sent, through user_setOnce.
		if (JYSDKUtil.getParam(U8SDK.getInstance().getContext(), "device_active_time", "") != null && ((String)JYSDKUtil.getParam(U8SDK.getInstance().getContext(), "device_active_time", "")).length() > 0) {
			Log.e(TAG,"===device_active_time===");

			try {
				JSONObject device_properties = new JSONObject();
						
				device_properties.put("mj_channel_id", U8SDK.getInstance().getCurrChannel());
						
				submitTAUserInfo(2, "", device_properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			// First run: the marker is stored before anything is reported, and both the activation
			// time and the one-time mj_device_active event are sent.
			try {
				JYSDKUtil.setParam(U8SDK.getInstance().getContext(), "device_active_time", "device_active_time");
					
				JSONObject device_properties = new JSONObject();
					
				device_properties.put("mj_device_active_time", getTime());
					
				submitTAUserInfo(2, "", device_properties);

				if (TA_APP_ID != null && TA_APP_ID.length() > 0) {
					TDFirstEvent event = new TDFirstEvent("mj_device_active", new JSONObject());
					lightInstance.track(event);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}						
		}
		
		try {
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
			// The adapter is installed before initSdk, so the SDK's launch is covered by these
			// lifecycle callbacks.
			U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

				@Override
				public void onCreate() {
					super.onCreate();
					Intent intent = U8SDK.getInstance().getContext().getIntent();
					int flag = intent.getFlags();
					// A relaunch that only brings the existing task to the front finishes this
					// duplicate activity and flags it, so the callbacks below skip their work.
					if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
						Log.d("U8SDK", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
						mRepeatCreate = true;
						U8SDK.getInstance().getContext().finish();
						return;
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (mRepeatCreate) {
						return;
					}
				}

				@Override
				public void onRestart() {
					super.onRestart();
				}

				@Override
				public void onStop() {
					super.onStop();
					if (mRepeatCreate) {
						return;
					}
				}

				@Override
				public void onNewIntent(Intent intent) {
					super.onNewIntent(intent);
					if (mRepeatCreate) {
						return;
					}
				}

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					super.onActivityResult(requestCode, resultCode, data);
					if (mRepeatCreate) {
						return;
					}
				}

				@Override
				public void onResume() {
					super.onResume();
					if (mRepeatCreate) {
						return;
					}
					
				}

				@Override
				public void onPause() {
					super.onPause();
					if (mRepeatCreate) {
						return;
					}
				}

				// Only a real (non-repeat) destroy unregisters the receiver, so finishing a
				// duplicate activity keeps the live one receiving events.
				@Override
				public void onDestroy() {
					super.onDestroy();
					if (mRepeatCreate) {
						return;
					}
					UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
				}

			});
			
			ParamInfo pi = new ParamInfo();
			pi.setGameId(gameID);
			pi.setServerId(0);
			// Server id is fixed at 0, the same value pay sends as serverId.
			pi.setOrientation(isLandScape ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

			cn.gundam.sdk.shell.param.SDKParams sdkparams = new cn.gundam.sdk.shell.param.SDKParams();
			sdkparams.put("gameParams", pi);
			// Launch info passes the intent's data URI when it is present, and otherwise its
			// "data" string extra.
			Intent intent = U8SDK.getInstance().getContext().getIntent();
			String data = intent.getDataString();
			String extra = intent.getStringExtra("data");
			sdkparams.put("pullup_info", TextUtils.isEmpty(data)?extra:data);
			sdkparams.put("debugMode", debugMode);			
			
			// AliLackActivityException is only logged here. It does not reset state, so the state
			// stays STATE_INITING.
			try {
				UCGameSdk.defaultSdk().initSdk(U8SDK.getInstance().getContext(), sdkparams);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			// Back to STATE_NONE so a later initSDK or login can try again.
			state = STATE.STATE_NONE;
			U8SDK.getInstance().onResult(2,e.getMessage());
			e.printStackTrace();
		}
	}

	private String appADID;

	private String appADPosID;
	
	/**
	 * Skipped when no ad app id is configured. After a successful init, a background thread waits
	 * 2 seconds and then loads the first ad.
	 */
	private void initAdSDK() {
		
		if (appADID == null || appADID.length() == 0) {
			return;
		}
		
		NGASDK ngasdk = NGASDKFactory.getNGASDK();
		
		Map<String, Object> properties = new HashMap<>();
		properties.put("appId", appADID);
		properties.put("debugMode", false);

		ngasdk.init(U8SDK.getInstance().getContext(), properties, new NGASDK.InitCallback() {

			@Override
			public void success() {
				Log.e("U8SDK", "=======success========");

				new Thread() {
	                public void run() {
	                    try {
	                        Thread.sleep(2000);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        
	                    }
	                    loadingAD();
	                };
	            }.start();
					
        	}
				
			@Override
			public void fail(Throwable throwable) {
			}
			
			
		});
			
	}
	
	/**
	 * Drives the preload cycle: onReadyAd stores the controller, and onCloseAd and onErrorAd clear
	 * it and load the next ad.
	 */
	NGAVideoListener mAdListener = new NGAVideoListener() {
		@Override
		public void onShowAd() {
			
			Log.e("U8SDK", "=======onShowAd========");
			
			submitTAUserInfo(0, "mj_ad_init", new JSONObject());

			if (rewardVideoAdListener != null) {
				rewardVideoAdListener.onRequestADSuccess();
			}
		}

		@Override
		public void onClickAd() {
        
			Log.e("U8SDK", "=======onClickAd========");
			
		}

		// The controller is cleared before the reload, so gameRewardVideoAd cannot show a used ad.
		@Override
		public void onCloseAd() {
			
			mController = null;

			Log.e("U8SDK", "=======onCloseAd========");
			
			if (rewardVideoAdListener != null) {
				rewardVideoAdListener.onRewardVideoAdClose();
			}
			
			loadingAD();
		}

		// The code is kept for the next gameRewardVideoAd that finds no ad ready.
		@Override
		public void onErrorAd(int code, String errorMessage) {
			
			mController = null;
			
			errorCode = code;

			Log.e("U8SDK", "=======onErrorAd========"+code+"==="+errorMessage);

			
			loadingAD();
			
		}

		@Override
		public void onRequestAd() {

			Log.e("U8SDK", "=======onRequestAd========");
		}

		// The cast assumes that loads from loadingAD always deliver a video controller.
		@Override
		public <T extends NGAdController> void onReadyAd(T ad) {

			Log.e("U8SDK", "=======onReadyAd========");
			
			mController = (NGAVideoController) ad;
			
		}

		@Override
		public void onCompletedAd() {

			Log.e("U8SDK", "=======onCompletedAd========");
			
			submitTAUserInfo(0, "mj_ad_finish", new JSONObject());

			if (rewardVideoAdListener != null) {
				rewardVideoAdListener.onRewardVideoAdComplete();
			}
		}
	};
	
	private NGAVideoController mController;
	
	/**
	 * Shows the preloaded ad when there is one. Otherwise it reports the last error code at once
	 * and starts a new load, so the caller must request again later.
	 */
	public void gameRewardVideoAd(Activity ac,RewardVideoAdInfo rewardVideoAdInfo, RewardVideoAdListener rewardVideoAdListener) {
		
		this.rewardVideoAdListener = rewardVideoAdListener;
		
		Log.e("U8SDK", "=======gameRewardVideoAd========"+rewardVideoAdInfo.getRewardVideoAdID());

		if (mController != null) {
			mController.showAd();
		} else {
			if (rewardVideoAdListener != null) {
				rewardVideoAdListener.onRequestADFail(errorCode);
			}
			loadingAD();
		}
		
   }
	
	/**
	 * Each load creates a new properties object bound to mAdListener and the configured ad ids; it
	 * returns quietly when ads are not configured.
	 */
	private void loadingAD() {
		
		Log.e("U8SDK", "=======loadingAD========");

		if (appADID == null || appADID.length() == 0) {
			return;
		}
		
		NGAVideoProperties properties = new NGAVideoProperties(U8SDK.getInstance().getContext(), appADID,appADPosID);
		properties.setListener(mAdListener);
		
		NGASDKFactory.getNGASDK().loadAd(properties);
	}
	
	
	/**
	 * Needs a verified UToken, because the signed request carries its SDK user id as accountId.
	 * Without one it shows a toast and returns without any result callback.
	 */
	public void pay(PayParams payParams) {
		
		try {
			UToken token = U8SDK.getInstance().getUToken();
			if (token == null) {
				Toast.makeText(U8SDK.getInstance().getContext(), "登录失效，请重新登录", 
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored so the pay result handlers can report this order id.
			extension = payParams.getOrderID();
			JSONObject orderInit_properties = new JSONObject();
						
			orderInit_properties.put("mj_product_id", payParams.getProductId());
			orderInit_properties.put("mj_order_id", payParams.getOrderID());
			orderInit_properties.put("mj_num", payParams.getPrice());
					
			submitTAUserInfo(0, "mj_order_init", orderInit_properties);
			
			Map<String, String> rechargeInfo = new HashMap<String, String>();
			rechargeInfo.put("callbackInfo", payParams.getOrderID());
			rechargeInfo.put("serverId", "0");
			rechargeInfo.put("roleId", payParams.getRoleId());
			rechargeInfo.put("roleName", payParams.getRoleName());
			rechargeInfo.put("grade", payParams.getRoleLevel() + "");
			// The int cast drops any fraction before ".00" is added, so a price of 6 becomes
			// "6.00".
			rechargeInfo.put("amount", (int) payParams.getPrice() + ".00");
			rechargeInfo.put("cpOrderId", payParams.getOrderID());
			rechargeInfo.put("accountId", token.getSdkUserID());
			
			// Signature input is the sorted, non-empty key=value pairs with the apiKey appended,
			// hashed with MD5 and lowercased. signType and sign are added afterwards, so they are
			// not part of the signed string.
			String signStr = generateUrlSortedParamString(rechargeInfo, true);
			signStr = signStr + apiKey;
			
			String sign = EncryptUtils.md5(signStr).toLowerCase();
			Log.d("U8SDK", "sign:" + sign);
			rechargeInfo.put("signType", "MD5");
			cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
			Map<String, Object> rechargeInfos = new HashMap<String, Object>();
			rechargeInfos.putAll(rechargeInfo);
			sdkParams.putAll(rechargeInfos);
			sdkParams.put("sign", sign);
			
			UCGameSdk.defaultSdk().pay(U8SDK.getInstance().getContext(), sdkParams);
		} catch (Exception e) {
			
			U8SDK.getInstance().onResult(11,e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Joins the sorted keys as key=value with no separator. For {b=2, a=1, c=""} with igonreEmpty
	 * true the result is "a=1b=2".
	 */
	public static String generateUrlSortedParamString(Map<String, String> params, boolean igonreEmpty) {
		StringBuffer sb = new StringBuffer();
		List<String> paramKeyList = new ArrayList<String>();

		paramKeyList.addAll(params.keySet());
		Collections.sort(paramKeyList);

		for (int i = 0; i < paramKeyList.size(); i++) {
			String paramKey = paramKeyList.get(i);

			String paramStr;
			// A null value is treated as "", so with igonreEmpty it is skipped like an empty one.
			if (null == params.get(paramKey)){
				paramStr = "";
			}else{
				paramStr = params.get(paramKey).toString();
			}

			if (igonreEmpty && paramStr.length() == 0) {
				continue;
			}
			sb.append(paramKey + "=" + paramStr);
		}
		return sb.toString();
	}

	/**
	 * Before init completes, login only sets loginAfterInit and starts init with the framework's
	 * stored params; onInitSucc then calls login again.
	 */
	public void login() {

		try {
			if (state.ordinal() < STATE.STATE_INITED.ordinal()) {
				loginAfterInit = true;
				initSDK(U8SDK.getInstance().getSDKParams());
				return;
			}
			
			Log.d("U8SDK", "sdk now to login");
			
			
			UCGameSdk.defaultSdk().login(U8SDK.getInstance().getContext(), null);
			Log.d("U8SDK", "sdk login finished.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the two SDK exceptions are caught and logged; the logout outcome arrives through
	 * eventReceiver.
	 */
	public void logout()  {
		try {
			UCGameSdk.defaultSdk().logout(U8SDK.getInstance().getContext(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles data types 2, 3, 4 and 13 and ignores every other value. The first three also
	 * forward the role to the channel SDK even when the analytics block throws.
	 */
	public void submitExtraData(UserExtraData data) {
		switch (data.getDataType()) {
			// role created
			case 2:
				try {
					
					JSONObject create_properties = new JSONObject();
						
					// Analytics identity is server id and role id joined by "_", for example
					// "12_9001".
					lightInstance.login(data.getServerID()+"_"+data.getRoleID());
							
					create_properties.put("mj_role_name", data.getRoleName());
					create_properties.put("mj_device_active_time", getTime());
					create_properties.put("mj_role_create_time", getTime());
							
					submitTAUserInfo(1, "", create_properties);
							
					JSONObject device_properties = new JSONObject();
							
					device_properties.put("mj_role_id", data.getRoleID());
					device_properties.put("mj_passport", U8SDK.getInstance().getSDKUserID());
					device_properties.put("mj_rolename", data.getRoleName());
					device_properties.put("mj_server_id", data.getServerID());
					device_properties.put("mj_location", data.getServerName());
					device_properties.put("mj_channel_id", U8SDK.getInstance().getCurrChannel());
							
					submitTAUserInfo(2, "", device_properties);

					submitTAUserInfo(0, "mj_create_role", new JSONObject());
							
				} catch (Exception e) {
						e.printStackTrace();
				}
				submitJYInfo(data);
				break;
			// level up
			case 4:
				Log.e("U8SDK", "======" + data.getRoleCreateTime());
				
				submitJYInfo(data);
				break;
			// enter game
			case 3:
				try {
					// The role login, last-login time and a +1 login count are always sent. A +1
					// active-day count is sent only when this role has no stored day, or when its
					// stored day is at least 24 hours old.
					lightInstance.login(data.getServerID()+"_"+data.getRoleID());
						
					submitTAUserInfo(0, "mj_login_role", new JSONObject());

					 long currentTime = System.currentTimeMillis();

					 // Local midnight in epoch ms, from the raw offset without daylight saving.
					 // With offset 28,800,000 and currentTime 100,000,000: 128,800,000 /
					 // 86,400,000 = 1, and 86,400,000 − 28,800,000 = 57,600,000.
					 long today0Time = (currentTime + TimeZone.getDefault().getRawOffset()) / 86400000L * 86400000L - TimeZone.getDefault().getRawOffset();
						
					 JSONObject activedays_properties = new JSONObject();
					 
					 // role_active_time holds one JSON object that maps each role id to the
					 // midnight of its last counted day.
					 if (JYSDKUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", "") != null && ((String)JYSDKUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", "")).length() > 0) {
							 
						JSONObject active_properties = new JSONObject((String)JYSDKUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", ""));
						 
						 if (active_properties.has(data.getRoleID())) {
							 
							 Iterator<String> it = active_properties.keys();

							 while (it.hasNext()) {
							 
								 String key = it.next();

								 if (data.getRoleID().equals(key)) {
									 
									 // The stored value is a midnight, so any login on a later
									 // local day is at least 24 hours past it. For example, 00:30
									 // the next day is 24.5 hours later and counts.
									 if (currentTime - active_properties.getLong(key) >= 24*60*60*1000) {
										 JSONObject collect_activedays_properties = new JSONObject();
									 
										 collect_activedays_properties.put("mj_activedays", 1);

										 submitTAUserInfo(3, "", collect_activedays_properties);
									 
										 // Updating the key's value while iterating does not add a
										 // key, so the iteration is not disturbed.
										 active_properties.put(data.getRoleID(), today0Time);
									 }
									 
								 }
								 
							 }
							 
						 } else {
							 activedays_properties.put("mj_activedays", 1);

							 submitTAUserInfo(3, "", activedays_properties);
						 
							 active_properties.put(data.getRoleID(), today0Time);
						 }
						 
						 // Written back even when nothing changed, which keeps the stored map in
						 // sync with active_properties.
						 JYSDKUtil.setParam(U8SDK.getInstance().getContext(), "role_active_time", active_properties.toString());
							 
					 } else {
						 
						 // No stored map yet: this role's first day is counted, and a new map
						 // holding only this role replaces the empty value.
						 activedays_properties.put("mj_activedays", 1);
						 
						 submitTAUserInfo(3, "", activedays_properties);
						 
						 JSONObject account_properties = new JSONObject();
							 
						 account_properties.put(data.getRoleID(), today0Time);
							 
						 JYSDKUtil.setParam(U8SDK.getInstance().getContext(), "role_active_time", account_properties.toString());
							 
					 }
						
					 JSONObject login_properties = new JSONObject();

					 login_properties.put("mj_last_login", getTime());
					
					 submitTAUserInfo(1, "", login_properties);
						
					 JSONObject total_login_properties = new JSONObject();
						
					 total_login_properties.put("mj_total_login_num", 1);
					
					 submitTAUserInfo(3, "", total_login_properties);
						
				} catch (Exception e) {
					e.printStackTrace();
				}

				submitJYInfo(data);
				break;
			// role name changed
			case 13:

				Log.e("U8SDK", "====== TYPE_CHANGE_ROLE_NAME ======" + data.getRoleName());
				try {
					JSONObject device_properties = new JSONObject();
					
					device_properties.put("mj_role_name", data.getRoleName());
					
					submitTAUserInfo(2, "", device_properties);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sends the role snapshot to the channel SDK; failures are only logged.
	 */
	private void submitJYInfo(UserExtraData data) {
		cn.gundam.sdk.shell.param.SDKParams protemp = new cn.gundam.sdk.shell.param.SDKParams();
		protemp.put("roleId", data.getRoleID());
		protemp.put("roleName", data.getRoleName());
		protemp.put("roleLevel", Long.valueOf(data.getRoleLevel()));
		protemp.put("zoneId", data.getServerID()+"");
		protemp.put("zoneName", data.getServerName());
		protemp.put("roleCTime", data.getRoleCreateTime());

		try {
			UCGameSdk.defaultSdk().submitRoleData(U8SDK.getInstance().getContext(), protemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on eventType: 0 tracks the named event, 1 is user_set, 2 is user_setOnce, 3 is
	 * user_add, 4 sets super properties and 5 goes to gameEvent. It does nothing without
	 * TA_APP_ID, and properties must be non-null because they are logged first.
	 */
	public void submitTAUserInfo(int eventType, String event_id, JSONObject properties) {
		
		Log.e("U8SDK", "eventType: " + eventType + "=eventID: " + event_id + "=jsonObject: " + properties.toString());
		if (TA_APP_ID != null && TA_APP_ID.length() > 0) {
			Log.e("U8SDK", "submitTAUserInfo1");
			if (eventType == 0) {
				lightInstance.track(event_id, properties);
			} else if (eventType == 1) {
				lightInstance.user_set(properties);
			} else if (eventType == 2) {
				lightInstance.user_setOnce(properties);
			} else if (eventType == 3) {
				lightInstance.user_add(properties);
			} else if (eventType == 4) {
				lightInstance.setSuperProperties(properties);
			} else if (eventType == 5) {
				gameEvent(event_id, null);
			}
		}
	}

	public void gameEvent(String event_id, Map<String, Object> data) {
	}
	
	
	/**
	 * Formats the current time with millisecond precision in the device's default time zone; a new
	 * formatter is created on each call.
	 */
	public String getTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		return simpleDateFormat.format(new Date());
    }
}
