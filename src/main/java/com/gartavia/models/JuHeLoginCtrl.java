package com.gartavia.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.hydata.HyData;
import com.hydata.tools.HyDataUtils;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.toufang.JuHeSDKTouFang;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeWebParamsTools;
import com.gartavia.utils.JuHeXmlTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives mostly in static fields shared with the heartbeat thread; only baseAccessToken
 * and reg_time sit on the object that instance() hands out.
 */
public class JuHeLoginCtrl {

	/**
	 * Set by instance() on its first call, and every later call returns this same object, so
	 * baseAccessToken and reg_time are kept across logins.
	 */
	public static JuHeLoginCtrl loginCtrl;
	/**
	 * Access token from the first step, stored only once the allow-login check passes.
	 * doGetInsideLoginInfo signs with it and sends it, but puts its own new token into JuHeStatus
	 * userInfo, not here.
	 */
	private String baseAccessToken;
	/**
	 * Created by the first doSendHeartData call and never cleared, so one heartbeat thread serves
	 * every later login; onPause and onResume only touch isLogin once it exists.
	 */
	private static Thread heartThread;
	/** The activity the heartbeat uses: the one it started with, then the last resumed one. */
	private static Context heartContext;
	/**
	 * Gate for the heartbeat loop. It is null until the first doSendHeartData sets it true,
	 * cleared by onPause and by the play-time logout, and set again by onResume and by each
	 * doSendHeartData.
	 */
	private static volatile Boolean isLogin;
	/**
	 * Registration time in seconds, as the server sends it; it is multiplied by 1000 for
	 * register_time. It is kept from the first step for every JuHeUserInfo built afterwards,
	 * including those built by doGetInsideLoginInfo.
	 */
	private String reg_time;
	/**
	 * Set by apiOauthAuthInfo, together with isBindIDCard and wcn_message1. They come from the
	 * server data when the user is bound, and are reset to adult, bound and "" when that request
	 * reports failure; for an unbound user only isBindIDCard changes, to false.
	 */
	private static Boolean isChengNian = true;
	/**
	 * The only dialog kept in a field, so a later pass through apiDataAllowLogin can dismiss it
	 * while it is still showing; the play-time dialogs are not kept.
	 */
	private static AlertDialog wcn_dialog;
	/**
	 * Message of the wcn_dialog, taken from message1 of a bound user's data, with "" when that key
	 * is absent; it is null until the first binding reply.
	 */
	private static String wcn_message1;

	/**
	 * False only after an unbound reply. It decides whether the wcn_dialog button queries play
	 * time, whether the heartbeat sends play-time reports, and which branch doGetInsideLoginInfo
	 * takes.
	 */
	private static Boolean isBindIDCard = true;
	/**
	 * Cleared when a play-time reply has can_play false and set again when a reply allows play;
	 * while it is false the heartbeat still sends heartbeats but no play-time reports.
	 */
	private static Boolean needSendPlayTime = true;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static JuHeLoginCtrl instance() {
		if (loginCtrl == null)
			loginCtrl = new JuHeLoginCtrl();
		return loginCtrl;
	}

	/* 游戏主动调起登陆接口 */
	public void startLogin(Activity activity, ChannelUserInfo channelUserInfo, OnLoginCallBack loginCb) {
		// Starts the chain and returns at once; loginCb hears the result later from a server
		// callback. The result is onLoginSuccess or onLoginFailed, except when play time is
		// refused, which ends in a logout notice, and when the play-time query reply reports
		// failure, which ends with no callback.
		apiOauthAccessToken(activity, channelUserInfo, loginCb);
	}

	/**
	 * First step: sends the channel user and the device and app details. On success it records
	 * reg_time, the analytics ids and the super properties, logs a register for a new user, then
	 * calls apiOauthAuthInfo with the returned data. Every failure goes to loginCb.onLoginFailed
	 * and stops the chain.
	 */
	private void apiOauthAccessToken(final Activity activity, ChannelUserInfo channelUserInfo, final OnLoginCallBack loginCb) {
		// 盒子接口1
		JSONObject channelJson = new JSONObject();
		// A JSONException here is only printed; the request still goes out with the channel fields
		// that were put.
		try {
			channelJson.put("channel_uid", channelUserInfo.getChannel_userid());
			channelJson.put("channel_username", channelUserInfo.getChannel_username());
			channelJson.put("channel_token", channelUserInfo.getChannel_token());
			channelJson.put("channel_deviceid", channelUserInfo.getChannel_deviceid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// MD5 of the pairs in alphabetical key order, joined by &, with the app secret appended
		// directly after version. For package_id 101 the text holds
		// ...&package_id=101&platform=2&uuid=&version=..., then the secret. Only these nine keys
		// are signed, and their values come from the same calls used to fill the map.
		String first_sign = JuHeUtils.md5(
				"device_name=" + JuHeDeviceInfo.instance().getDeviceModel()
				+ "&idfa=" + ""
				+ "&idfv=" + ""
				+ "&imei=" + JuHeDeviceInfo.instance().getImei(activity)
				+ "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) 
				+ "&package_id=" + JuHeAppInfo.instance().getPackageId(activity)
				+ "&platform=2"
				+ "&uuid=" + ""
				+ "&version=" + JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(activity)
				);
		// Signed keys carry the same values as in the sign string, with empty idfa, idfv and uuid
		// and platform fixed at 2; the other keys are sent unsigned.
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("channel_extends", channelJson.toString());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", first_sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		// The reply arrives in this callback, and everything after the request, including the next
		// step, runs from there.
		JuHeWebAction.getInstance().doGetJuHeLoginAccessToken(params, new JuHeWebResult() {
			@Override
			public void result(String data) {
				// A null reply fails the login with -5 as both codes.
				if (data == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject res_json = new JSONObject(data);
					// optBoolean gives false when success is absent or not a boolean, so such a
					// reply takes the failure branch.
					if (res_json.optBoolean("success")) {
						// getJSONObject throws when data is missing, and the catch below turns
						// that into onLoginFailed with -5.
						JSONObject accessTokenData = res_json
								.getJSONObject("data");
						reg_time = accessTokenData.optString("reg_time");
						// Both ids are read with optString, so an absent key gives an empty string
						// rather than an exception.
						HyData.setAccountId(accessTokenData.optString("user_id"));
						HyData.setChannelUserId(accessTokenData.optString("cp_user_id"));
						// 设置公共属性
						JSONObject superProperty = new JSONObject();
						superProperty.put("channel_id",JuHeStatus.instance().channel_id);
						superProperty.put("game_id",JuHeAppInfo.instance().getJuHeAppId(JuHeStatus.instance().gameActivity));
						// The package id from juhe_config.xml must parse as an int. A
						// NumberFormatException is not a JSONException, so the catch of this
						// callback does not take it, and the same holds for parseLong below.
						superProperty.put("package_id",Integer.parseInt(JuHeXmlTools.readXmlMsg(
                                JuHeStatus.instance().gameActivity,
                                "juhe_config.xml", "JuHe_Package_Id")));
						// reg_time is in seconds and is scaled to milliseconds before formatting,
						// so a reg_time of 1600000000 becomes 1600000000000.
						superProperty.put("register_time", HyDataUtils.getTimeFormate(Long.parseLong(reg_time)*1000L,null));
						HyData.setSuperProperty(superProperty);
						//如果是新增
						if(accessTokenData.optBoolean("is_insert")){
						  //根据广告来源确定，游戏帐号，还是巨合
                        	String accountId;
                            // The ad gid picks the account id: a gid of 2100 uses the server
                            // user_id, while 1500, or exactly 2000, uses the channel user id. The
                            // gid must parse as an int.
                            if(Integer.parseInt(JuHeAdCtrl.instance().getAdGid(activity)) > 2000){
                                accountId = accessTokenData.getString("user_id");
                            }else {
                                accountId = channelUserInfo.getChannel_userid();
                            }
                          //广告新增
                            JuHeAdCtrl.instance().doNewAdRegister(activity, accountId);
                            //数据盒子新增用户
                            JSONObject obj = new JSONObject();
                            // The sdk_register event carries the same account id as the ad
                            // register. A JSONException here is rethrown unchecked instead of
                            // failing the login, and both calls happen before apiOauthAuthInfo
                            // starts.
                            try {
                                obj.put("account_id",accountId);
                                HyData.event("sdk_register",obj);
                            } catch (JSONException e) {
                                throw  new RuntimeException(e);
                            }
                        }

						// 再调用登陆盒子接口2
						apiOauthAuthInfo(activity, accessTokenData, loginCb);
					} else {
						// Code 500107 additionally shows a non-cancelable dialog with the server
						// message. onLoginFailed still runs after it. If code is absent, getString
						// throws and the catch below fails the login with -5.
						if(res_json.getString("code").equals("500107")){

							// Only code 500107 adds this dialog. Its one button just closes it,
							// and setCancelable(false) means back or a tap outside cannot.
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(JuHeResModel.instance().getString(activity, "juhe_fcm_str7"));
							builder.setMessage(res_json.getString("message"));
							builder.setPositiveButton(JuHeResModel.instance().getString(activity, "juhe_fcm_str4"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							builder.setCancelable(false);
							builder.show();


						}
						// code is known to be present here, since the getString check above would
						// have thrown otherwise; it is passed as both the first and the third
						// argument.
						loginCb.onLoginFailed(res_json.optString("code"), res_json.optString("message"), res_json.optString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginCb.onLoginFailed("-5", e.getMessage(), "-5");
				}
			}
		});

	}
	/**
	 * Second step: asks, for the user_id from the access-token data, whether the user is bound,
	 * and sets the three flags from the reply. Whatever success says, it then passes the whole
	 * reply on to apiOauthUserInfo; only a null reply or a parse error fails the login here.
	 */
	private void apiOauthAuthInfo(final Activity activity, final JSONObject accessTokenData, final OnLoginCallBack loginCb) {


		// Signed over package_id and user_id only: for package 101 and user 55 the hashed text is
		// package_id=101&user_id=55 followed by the secret.
		String sign = JuHeUtils.md5(
				"package_id=" + JuHeAppInfo.instance().getPackageId(activity)
						+ "&user_id=" + accessTokenData.optString("user_id")
						+ JuHeAppInfo.instance().getAppSecret(activity)
		);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", accessTokenData.optString("user_id"));
		map.put("sign", sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetShiMingInfo(params, new JuHeWebResult() {
			@Override
			public void result(String data) {
				if (data == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}

				try {
					JSONObject res_json = new JSONObject(data);
					// A failure reply does not stop the chain; it only resets the flags in the
					// else branch.
					if (res_json.optBoolean("success")) {
						/**
						 * 返回成功时只有三种情况：
						 * 1. 返回data且binded为false：调渠道实名
						 * 2. 返回data且binded为true且ageFit为false：提示游戏时间
						 * 3. 返回data且binded为true且ageFit为true：由于成年人实名，意味着游戏时间为无限，不用做调用游戏时间接口以及提示操作
						 */
						// 未实名
						if(!res_json.optJSONObject("data").optBoolean("binded")){
							//如果未绑定，调渠道实名
							JuHeSdkContainer.getInstance().doChannelShiMing(1, new OnShiMingCallBack() {
								@Override
								public void onShiMingResult(String data) {
									Log.d("kxd", "doChannelShiMing result----"+data);
								}
							});

							// Set right after doChannelShiMing is called, without waiting for its
							// result, which is only logged. isChengNian and wcn_message1 keep
							// whatever an earlier login left: true and null at first.
							isBindIDCard = false;
						}else{
							//表示已绑定
							isBindIDCard = res_json.optJSONObject("data").optBoolean("binded", true);
							// 是否成年
							isChengNian = res_json.optJSONObject("data")
									.optBoolean("ageFit", false);
							// ageFit missing counts as false just above, so a bound reply without
							// it is treated as not adult.
							wcn_message1 = res_json.optJSONObject("data")
									.optString("message1", "");

						}
					} else {
						isBindIDCard = true;
						isChengNian = true;
						wcn_message1 = "";
					}

					// The raw reply travels on as smJson; apiDataAllowLogin only checks whether
					// its data object has an ageFit key.
					apiOauthUserInfo(activity, accessTokenData, res_json, loginCb);
				} catch (JSONException e) {
					e.printStackTrace();
					loginCb.onLoginFailed("-5", e.getMessage(), "-5");
				}
			}
		});



	}

	/**
	 * Third step: fetches the user record with the access token and the device details. It hands
	 * the data object to apiDataAllowLogin, together with the access-token data and smJson; a
	 * failure reply fails the login with the server code.
	 */
	private void apiOauthUserInfo(final Activity activity, final JSONObject accessTokenData, final JSONObject smJson, final OnLoginCallBack loginCb) {
		// access_token comes first among the signed pairs, followed by the same device keys as in
		// the first step, still in alphabetical order.
		String sign = JuHeUtils.md5(
				"access_token=" + accessTokenData.optString("access_token")
						+ "&device_name=" + JuHeDeviceInfo.instance().getDeviceModel() 
						+ "&idfa=" + ""
						+ "&idfv=" + ""
						+ "&imei=" + JuHeDeviceInfo.instance().getImei(activity)
						+ "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity)
						+ "&package_id=" + JuHeAppInfo.instance().getPackageId(activity)
						+ "&platform=2"
						+ "&uuid=" + ""
						+ "&version=" + JuHeDeviceInfo.instance().getSystemVersion()
						+ JuHeAppInfo.instance().getAppSecret(activity)
						);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("access_token", accessTokenData.optString("access_token"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));

		map.put("sign", sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetJuHeLoginUserInfo(params, new JuHeWebResult() {

			@Override
			public void result(String data) {
				if (data == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}

				try {
					JSONObject res_json = new JSONObject(data);
					if (res_json.optBoolean("success")) {
						// optJSONObject gives null when data is missing or is not an object, and
						// that value is passed on as it is.
						JSONObject userInfoData = res_json
								.optJSONObject("data");
						apiDataAllowLogin(activity, accessTokenData, smJson, userInfoData, loginCb);
					} else {
						loginCb.onLoginFailed(res_json.optString("code"), res_json.optString("message"), res_json.optString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginCb.onLoginFailed("-5", e.getMessage(), "-5");
				}

			}
		});
	}





	/**
	 * Fourth step: asks whether this user may log in. When allowed, it stores the access token and
	 * either finishes through setUserInfo or shows the wcn_dialog. When refused, it fails with
	 * -20001 and the server message.
	 */
	private void apiDataAllowLogin(final Activity activity,final JSONObject accessTokenData, final JSONObject smJson, final JSONObject userInfoData,final OnLoginCallBack loginCb) {
		// In this step version is the app version code rather than the system version, in the sign
		// and in the map alike, and user_id is the id field of the user record.
		String sign = JuHeUtils.md5(
				"device_name=" + JuHeDeviceInfo.instance().getDeviceModel() 
				+ "&idfa=" + ""
				+ "&idfv=" + ""
				+ "&imei=" + JuHeDeviceInfo.instance().getImei(activity)
				+ "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity)
				+ "&package_id=" + JuHeAppInfo.instance().getPackageId(activity)
				+ "&platform=2"
				+ "&user_id=" + userInfoData.optString("id")
			  + "&uuid=" + ""
			  + "&version=" + JuHeAppInfo.instance().getAppVersionCode(activity) 
			  + JuHeAppInfo.instance().getAppSecret(activity)
			  );
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("user_id", userInfoData.optString("id"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doCheckUserIsAccessLogin(params, new JuHeWebResult() {

			@Override
			public void result(String data) {
				if (data == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}

				try {
					JSONObject res_json = new JSONObject(data);
					if (res_json.optBoolean("success")) {
						// getJSONObject throws when data is missing, which fails the login with
						// -5.
						JSONObject dataObject = res_json.getJSONObject("data");
						if (dataObject.optBoolean("allow_login"))
						{
							// Stored only after allow_login, so a refused or failed check leaves
							// the token of any earlier login in place.
							baseAccessToken = accessTokenData.optString("access_token");
							/**
							 * 返回成功时只有三种情况：
							 * 1. 返回data且binded为false：调渠道实名
							 * 2. 返回data且binded为true且ageFit为false：提示游戏时间
							 * 3. 返回data且binded为true且ageFit为true：由于成年人实名，意味着游戏时间为无限，不用做调用游戏时间接口以及提示操作
							 */
							if (!smJson.has("data") || !smJson.optJSONObject("data").has("ageFit"))
							{
								// Without data.ageFit in smJson, for example after a failed
								// binding reply or an unbound reply lacking that key, the login
								// finishes directly. Any wcn_dialog left from an earlier attempt
								// is closed first.
								if (wcn_dialog != null && wcn_dialog.isShowing())
								{
									Log.d("kxd", "wcn_dialog.isShowing()");
									wcn_dialog.dismiss();
								}
								setUserInfo(activity, userInfoData, baseAccessToken, reg_time, loginCb);
							}else {


								// Only replies that carry ageFit get here. True finishes at once
								// and false shows the notice; after an unbound reply that still
								// has ageFit, isChengNian holds the value from before.
								if (isChengNian)
								{
									if (wcn_dialog != null && wcn_dialog.isShowing())
									{
										Log.d("kxd", "wcn_dialog.isShowing()");
										wcn_dialog.dismiss();
									}
									setUserInfo(activity, userInfoData, baseAccessToken, reg_time, loginCb);
								} else{
									// The notice cannot be dismissed by back or by a tap outside,
									// so the login only goes on when its button is pressed; until
									// then loginCb hears nothing.
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setCancelable(false);
									builder.setTitle("实名限制");
									builder.setMessage(wcn_message1);
									// isBindIDCard is read when the button is pressed. A bound
									// user goes on to the play-time query, which can still refuse
									// the login, and an unbound user finishes at once.
									builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isBindIDCard)
											{
												apiOauthPlayInfo(activity, userInfoData, baseAccessToken, reg_time, loginCb);
											}else{
												setUserInfo(activity, userInfoData, baseAccessToken, reg_time, loginCb);
											}

										}
									});

									// A dialog still showing from an earlier login is dismissed, and
									// each login shows its own, with its own message and user.
									if (wcn_dialog != null && wcn_dialog.isShowing())
									{
										Log.d("kxd", "wcn_dialog.isShowing()");
										wcn_dialog.dismiss();
									}
									// Keeping the created dialog in wcn_dialog is what lets the
									// checks above dismiss it on a later login.
									wcn_dialog = builder.create();
									Log.d("kxd", "wcn_dialog show");
									wcn_dialog.show();

								}
							}

						}
						else {
							// The code -20001 is fixed; the message comes from data.message and is
							// empty when absent.
							loginCb.onLoginFailed("-20001", dataObject.optString("message"), "-20001");
						}
					} else {
						// A failure reply of the allow-login check forwards the server code twice,
						// as the other steps do.
						loginCb.onLoginFailed(res_json.optString("code"), res_json.optString("message"), res_json.optString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginCb.onLoginFailed("-5", e.getMessage(), "-5");
				}
			}
		});
	}

	/**
	 * Queries remaining play time with type=query. A missing can_play counts as allowed. When play
	 * is not allowed, a logout notice is shown and onLoginSuccess is never called. A null response
	 * fails the login with -5; a failed response ends the chain silently.
	 */
	private void apiOauthPlayInfo(final Activity activity, final JSONObject userInfoData, final String baseAccessToken, final String reg_time,OnLoginCallBack loginCb)
	{
		// Signed over package_id, type and user_id: for package 101 and user 55 the text is
		// package_id=101&type=query&user_id=55 followed by the secret.
		String first_sign = JuHeUtils.md5(
				"package_id=" + JuHeAppInfo.instance().getPackageId(activity)
						+ "&type=query"
						+ "&user_id=" + userInfoData.optString("id")
						+ JuHeAppInfo.instance().getAppSecret(activity)
		);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", userInfoData.optString("id"));
		map.put("type", "query");
		map.put("sign", first_sign);
		String params = JuHeWebParamsTools.paramEncode(map);


		JuHeWebAction.getInstance().doJuHeSendOnlineTime(params, new JuHeWebResult() {


			@Override
			public void result(String data) {
				if (data == null)
				{
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try
				{
					JSONObject responseInfo = new JSONObject(data);
					// Because getBoolean follows has, a success value that is not a boolean throws
					// and fails with -5. A reply with success false, or without data, falls
					// through to the end with no callback.
					if (responseInfo.has("success") && responseInfo.getBoolean("success"))
					{
						if (responseInfo.has("data"))
						{
							final JSONObject playData = responseInfo.optJSONObject("data");
							// can_play defaults to true, so only an explicit false refuses play.
							// In that case needSendPlayTime is cleared and a logout notice is
							// shown on the UI thread instead of finishing the login.
							if (!playData.optBoolean("can_play", true))
							{
								needSendPlayTime = false;
								// 防沉迷时间限制
								// 声明，可以在任意线程中执行
								activity.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										// Unlike wcn_dialog, this dialog is not stored, and it
										// cannot be cancelled, so its button is the only way out.
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setTitle(playData.optString("notice_title"));
										builder.setMessage(playData.optString("notice_message"));
										builder.setPositiveButton(JuHeResModel.instance().getString(activity, "juhe_fcm_str4"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 通知游戏logout
												if(JuHeSdk.getInstance().getLoginCb() !=null){
													// The channel logout runs only when JuHeSdk has a
													// login callback. On success the heartbeat is gated
													// off and the game gets onLogoutSuccess through that
													// callback; a failure is ignored.
													JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {

														@Override
														public void onLogoutSuccess(String msgString) {
															// Heartbeats stop until doSendHeartData or onResume
															// sets isLogin true again.
															isLogin = false;
															JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msgString);
														}

														@Override
														public void onLogoutFailed(String msgString) {

														}
													});
												}
											}
										});
										builder.setCancelable(false);
										builder.show();
									}

								});
							}
							else{
								// Allowed play turns play-time reports back on and finishes the
								// login through setUserInfo.
								needSendPlayTime = true;
								Log.d("kxd", "not adult, game time below 60min, can play");
								// 没有防沉迷时间限制
								setUserInfo(activity, userInfoData, baseAccessToken, reg_time, loginCb);

							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loginCb.onLoginFailed("-5", e.getMessage(), "-5");
				}



			}
		});
	}

    /**
     * Turns on the heartbeat: sets isLogin and, on the first call only, starts a thread that loops
     * for the life of the process. Each pass reads the current user and context and sends a signed
     * heartbeat. It then sleeps 300 seconds, and for a bound, non-adult user whose play is still
     * allowed it sends a play-time report whose reply can force a logout.
     */
    private void doSendHeartData(final Context context) {

        // Set on every call, even when the thread is already running, which is how a later login
        // brings the existing loop back to sending.
        isLogin = true;
        if (heartThread == null) {
            // heartContext is set here only when the thread is created; after that, only onResume
            // replaces it.
            heartContext = context;
            heartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Read once a cycle: a logout may clear userInfo meanwhile, and a resumed
                        // activity replaces the one the thread was started with.
                        final JuHeUserInfo userInfo = JuHeStatus.instance().userInfo;
                        final Context context = heartContext;

                        //游戏在前台运行时，保持心跳正常运行；游戏切换到后台（onPause状态），挂起心跳线程；游戏重新回到前台（onResume状态），恢复心跳线程
                        // 游戏在登陆后再开始每5分钟发送心跳
                        if (!isLogin || userInfo == null) {
                            // Nothing is sent while paused, after the play-time logout, or after
                            // doJuHeLogout has cleared userInfo; the loop goes straight back to
                            // the top.
                            continue;
                        }

                        // The heartbeat sign covers package_id and user_id only; wifi_ssid and
                        // sdk_version are sent unsigned.
                        String first_sign = JuHeUtils.md5("package_id=" + JuHeAppInfo.instance().getPackageId(context)
                                        + "&user_id=" + userInfo.getJuhe_userid()
                                        + JuHeAppInfo.instance().getAppSecret(context)
                        );
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
                        map.put("user_id", userInfo.getJuhe_userid());
                        map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
                        map.put("sdk_version", JuHeConstants.JUHE_SDK_VERSION);
                        map.put("sign", first_sign);
                        String params = JuHeWebParamsTools.paramEncode(map);
                        // Sent with no result callback, so this loop never sees the heartbeat's
                        // outcome.
                        JuHeWebAction.getInstance().doSendHeartData(params);
                        try {
                            // 300 * 1000 ms is five minutes. The first heartbeat goes out at once,
                            // the play-time report five minutes later, and the next heartbeat
                            // right after that report is sent.
                            Thread.sleep(300 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("kxd", "isChengNian = " + isChengNian.toString());
                        // All three flags must hold: bound, isChengNian false and play still
                        // allowed. They are read after the sleep, so changes made meanwhile apply
                        // to this pass.
                        if (isBindIDCard && !isChengNian && needSendPlayTime) {


                            // heartContext must be an Activity or the cast throws; it is the
                            // activity from the first login or from the last onResume.
                            final Activity ac = (Activity) context;
                            Map<String, String> map1 = new HashMap<String, String>();
                            map1.put("package_id", JuHeAppInfo.instance().getPackageId(context));
                            map1.put("user_id", userInfo.getJuhe_userid());
                            map1.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
                            map1.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
                            // The report reuses the heartbeat's sign over package_id and user_id.
                            // Unlike the query form it sends no type field, and it sends
                            // juhesdk_version instead of sdk_version.
                            map1.put("sign", first_sign);
                            String params1 = JuHeWebParamsTools.paramEncode(map1);
                            JuHeWebAction.getInstance().doJuHeSendOnlineTime(params1, new JuHeWebResult() {
                                @Override
                                public void result(String data) {
                                    // A null reply is dropped, as is a parse error below; the next
                                    // report goes out on a later pass.
                                    if (data == null) {
                                        return;
                                    }
                                    try {
                                        JSONObject responseInfo = new JSONObject(data);
                                        if (responseInfo.has("success") && responseInfo.optBoolean("success")) {
                                            if (responseInfo.has("data")) {
                                                final JSONObject playData = responseInfo.optJSONObject("data");
                                                // As in apiOauthPlayInfo, only an explicit can_play
                                                // false ends play: it stops further reports and
                                                // shows the logout notice.
                                                if (!playData.optBoolean("can_play", true)) {
                                                    needSendPlayTime = false;
                                                    // 防沉迷时间限制
                                                    // 声明，可以在任意线程中执行
                                                    ac.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                                                            builder.setTitle(playData.optString("notice_title"));
                                                            builder.setMessage(playData.optString("notice_message"));
                                                            builder.setPositiveButton(JuHeResModel.instance().getString(ac, "juhe_fcm_str4"), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // 通知游戏logout
                                                                    if (JuHeSdk.getInstance().getLoginCb() != null) {
                                                                        JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {

                                                                            @Override
                                                                            public void onLogoutSuccess(String msgString) {
                                                                                isLogin = false;
                                                                                JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msgString);
                                                                            }

                                                                            @Override
                                                                            public void onLogoutFailed(String msgString) {

                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                            builder.setCancelable(false);
                                                            builder.show();
                                                        }

                                                    });
                                                } else {
                                                    // Allowed play keeps the reports going, and the game
                                                    // is not told.
                                                    needSendPlayTime = true;
                                                    Log.d("kxd", "not adult, game time below 60min, can play");
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                }
            });
            heartThread.start();
        }
    }

	/**
	 * Pauses heartbeats only once the thread exists, so before the first login isLogin stays null;
	 * onResume undoes the pause.
	 */
	public void onPause(Activity activity) {
		if (heartThread != null)
			isLogin = false;
		JuHeSDKTouFang.instance().onPause(activity);
	}

	/**
	 * Resuming re-enables the heartbeat for the logged-in user, whose dialogs then use this activity.
	 */
	public void onResume(Activity activity) {
		// Sets isLogin true whenever the thread exists; the loop still sends nothing while
		// JuHeStatus userInfo is null.
		if (heartThread != null)
			isLogin = true;
		heartContext = activity;
		JuHeSDKTouFang.instance().onResume(activity);

	}


	/**
	 * Final step of every successful login path: builds a JuHeUserInfo from the user record, the
	 * stored access token and reg_time, then stores it, reports success, starts or resumes the
	 * heartbeat and reports the ad login. With this order the stored user is already in place when
	 * onLoginSuccess runs and before the heartbeat reads it.
	 */
	private void setUserInfo(Activity activity, JSONObject userInfoData, String juhe_token, String reg_time, OnLoginCallBack loginCb)
	{
		JuHeUserInfo userInfo = new JuHeUserInfo();
		// Code "0" and "login success" are fixed. Every other field comes from the user record
		// through optString, so an absent key yields an empty string.
		userInfo.setCode("0");
		userInfo.setMsg("login success");
		userInfo.setChannel_id(userInfoData.optString("channel_id"));
		userInfo.setChannel_name(userInfoData.optString("channel_name"));
		userInfo.setChannel_userid(userInfoData.optString("channel_uid"));
		userInfo.setJuhe_nickname(userInfoData.optString("nickname"));
		userInfo.setJuhe_token(juhe_token);
		userInfo.setJuhe_userid(userInfoData.optString("id"));
		userInfo.setJuhe_username(userInfoData.optString("username"));
		userInfo.setRegTime(reg_time);
		JuHeStatus.instance().userInfo = userInfo;

		// 回调给游戏角色登陆状态
		loginCb.onLoginSuccess(userInfo);
		doSendHeartData(activity);

		// 回调广告信息
		JuHeAdCtrl.instance().doNewAdLogin(activity, userInfoData.optString("id"));
	}


	/**
	 * Get the login info inside game.
	 *
	 * @param context
	 * @param juHeWebResult
	 */
	public void doGetInsideLoginInfo(final Context context, final JuHeWebResult juHeWebResult) {
		// Asks for a new user id and token for target_package_id, signed with the stored access
		// token and the current user. On success it replaces JuHeStatus userInfo, keeping the
		// channel fields, names and reg_time, and gives juHeWebResult a JSON string with code "0".
		// It reads userInfo without a null check, so a login must finish first; package_id comes
		// from juhe_config.xml, while target_package_id comes from JuHeAppInfo.
		String sign = JuHeUtils.md5("access_token=" + baseAccessToken 
				+ "&channel_userid=" + JuHeStatus.instance().userInfo.getChannel_userid()
				+ "&channel_username=" + JuHeStatus.instance().userInfo.getChannel_userid()
				+ "&device_name=" + JuHeDeviceInfo.instance().getDeviceModel()
				+ "&idfa=" + "" 
				+ "&idfv=" + ""
				+ "&imei=" + JuHeDeviceInfo.instance().getImei(context)
				+ "&juhe_userid=" + JuHeStatus.instance().userInfo.getJuhe_userid()
				+ "&mac=" + JuHeDeviceInfo.instance().getMacAddr(context)
				+ "&package_id=" + JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id")
				+ "&platform=2"
				+ "&target_package_id=" + JuHeAppInfo.instance().getPackageId(context)
				+ "&uuid=" + ""
				+ "&version=" + JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(context)
				);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id"));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
		map.put("target_package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("channel_userid", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("channel_username", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("access_token", baseAccessToken);
		map.put("sign", sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		// Every result reaches juHeWebResult as a JSON string, with code and msg on errors and the
		// full user fields on success.
		JuHeWebAction.getInstance().doGetInsideLoginInfo(params, new JuHeWebResult() {
			@Override
			public void result(String data) {
				if (data == null) {
					juHeWebResult.result("{\"code\":\"-5\",\"msg\":\"data from jhserver is null\"}");
					return;
				}

				try {
					JSONObject res_json = new JSONObject(data);
					// A missing success key, code or message fails with -5 in the catch below.
					if (res_json.getBoolean("success")) {

						// The old channel fields and names are read before anything is replaced,
						// so the new user info keeps them while only the id and token change.
						String old_channel_id = JuHeStatus.instance().userInfo.getChannel_id();
						String old_channel_name = JuHeStatus.instance().userInfo.getChannel_name();
						String old_channel_userid = JuHeStatus.instance().userInfo.getChannel_userid();
						String old_juhe_nickname = JuHeStatus.instance().userInfo.getJuhe_nickname();
						String old_juhe_username = JuHeStatus.instance().userInfo.getJuhe_username();

						String new_juhe_userid = res_json.getJSONObject("data").optString("user_id");
						String new_juhe_token = res_json.getJSONObject("data").optString("access_token");

						// final_res is the same on every success path; only its user id and token
						// differ from the stored user.
						JSONObject final_res = new JSONObject();
						final_res.put("code", "0");
						final_res.put("msg", "login success");
						final_res.put("juhe_userid", new_juhe_userid);
						final_res.put("juhe_token", new_juhe_token);
						final_res.put("juhe_username", old_juhe_username);
						final_res.put("juhe_nickname", old_juhe_nickname);
						final_res.put("channel_userid", old_channel_userid);
						final_res.put("channel_id", old_channel_id);
						final_res.put("channel_name", old_channel_name);

						// isChengNian, isBindIDCard and reg_time still come from the first login
						// chain, because the new user is not queried for binding. In this branch
						// the user is replaced and the heartbeat resumes before the result is
						// delivered.
						if (isChengNian)
						{
							// 未实名或者成年

							JuHeUserInfo userInfo = new JuHeUserInfo();
							userInfo.setCode("0");
							userInfo.setMsg("login success");
							userInfo.setChannel_id(old_channel_id);
							userInfo.setChannel_name(old_channel_name);
							userInfo.setChannel_userid(old_channel_userid);
							userInfo.setJuhe_nickname(old_juhe_nickname);
							userInfo.setJuhe_token(new_juhe_token);
							userInfo.setJuhe_userid(new_juhe_userid);
							userInfo.setJuhe_username(old_juhe_username);
							userInfo.setRegTime(reg_time);
							JuHeStatus.instance().userInfo = userInfo;

							doSendHeartData(context);
							juHeWebResult.result(final_res.toString());

						}
						else if (isBindIDCard)
						{
							// 未成年，检查防沉迷时间
							String first_sign = JuHeUtils.md5(
									"package_id=" + JuHeAppInfo.instance().getPackageId(context)
											+ "&type=query"
											+ "&user_id=" + new_juhe_userid
											+ JuHeAppInfo.instance().getAppSecret(context)
							);
							// A bound non-adult user must pass the same type=query check as
							// apiOauthPlayInfo, signed for the new user id, before the stored user
							// is replaced.
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("package_id", JuHeAppInfo.instance().getPackageId(context));
							map1.put("user_id", new_juhe_userid);
							map1.put("type", "query");
							map1.put("sign", first_sign);
							final String params1 = JuHeWebParamsTools.paramEncode(map1);

							JuHeWebAction.getInstance().doJuHeSendOnlineTime(params1, new JuHeWebResult() {


								@Override
								public void result(String data) {
									if (data == null)
									{
										juHeWebResult.result("{\"code\":\"-5\",\"msg\":\"data from jhserver is null\"}");
										return;
									}
									try
									{
										JSONObject responseInfo = new JSONObject(data);
										// When this reply reports failure or has no data,
										// juHeWebResult is never called and the stored user stays
										// as it was.
										if (responseInfo.has("success") && responseInfo.getBoolean("success"))
										{
											if (responseInfo.has("data"))
											{
												final JSONObject playData = responseInfo.optJSONObject("data");
												// A refusal clears needSendPlayTime and shows the
												// logout notice; the old user stays stored and
												// juHeWebResult is not called.
												if (!playData.optBoolean("can_play", true))
												{
													needSendPlayTime = false;
													// 防沉迷时间限制
													// 声明，可以在任意线程中执行
													// The context must be an Activity here, or the cast
													// throws.
													Activity ac = (Activity)context;
													ac.runOnUiThread(new Runnable(){

														@Override
														public void run() {
															AlertDialog.Builder builder = new AlertDialog.Builder(ac);
															builder.setTitle(playData.optString("notice_title"));
															builder.setMessage(playData.optString("notice_message"));
															builder.setPositiveButton(JuHeResModel.instance().getString(ac, "juhe_fcm_str4"), new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	// 通知游戏logout
																	if(JuHeSdk.getInstance().getLoginCb() !=null){
																		JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {

																			@Override
																			public void onLogoutSuccess(String msgString) {
																				isLogin = false;
																				JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msgString);
																			}

																			@Override
																			public void onLogoutFailed(String msgString) {

																			}
																		});
																	}
																}
															});
															builder.setCancelable(false);
															builder.show();
														}

													});
												}
												else{
													needSendPlayTime = true;
													Log.d("kxd", "not adult, game time below 60min, can play");
													// 没有防沉迷时间限制

													JuHeUserInfo userInfo = new JuHeUserInfo();
													// Allowed play stores the new user, delivers the
													// result and then resumes heartbeats.
													userInfo.setCode("0");
													userInfo.setMsg("login success");
													userInfo.setChannel_id(old_channel_id);
													userInfo.setChannel_name(old_channel_name);
													userInfo.setChannel_userid(old_channel_userid);
													userInfo.setJuhe_nickname(old_juhe_nickname);
													userInfo.setJuhe_token(new_juhe_token);
													userInfo.setJuhe_userid(new_juhe_userid);
													userInfo.setJuhe_username(old_juhe_username);
													userInfo.setRegTime(reg_time);
													JuHeStatus.instance().userInfo = userInfo;

													juHeWebResult.result(final_res.toString());
													doSendHeartData(context);
												}
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
										// JSONObject.quote escapes the exception message, so the
										// error string stays valid JSON even when the message
										// holds quotes.
										juHeWebResult.result("{\"code\":\"-5\",\"msg\":" + JSONObject.quote(e.getMessage()) + "}");
									}
								}
							});
						}
						else{
							// 未绑定身份证
							JuHeUserInfo userInfo = new JuHeUserInfo();
							// An unbound user skips the play-time check and is replaced at once,
							// with the result delivered before the heartbeat resumes.
							userInfo.setCode("0");
							userInfo.setMsg("login success");
							userInfo.setChannel_id(old_channel_id);
							userInfo.setChannel_name(old_channel_name);
							userInfo.setChannel_userid(old_channel_userid);
							userInfo.setJuhe_nickname(old_juhe_nickname);
							userInfo.setJuhe_token(new_juhe_token);
							userInfo.setJuhe_userid(new_juhe_userid);
							userInfo.setJuhe_username(old_juhe_username);
							userInfo.setRegTime(reg_time);
							JuHeStatus.instance().userInfo = userInfo;

							juHeWebResult.result(final_res.toString());
							doSendHeartData(context);

						}
					} else {
						// The code and message keys must be present; otherwise getString throws
						// and the catch below reports -5.
						JSONObject err_obj = new JSONObject();
						err_obj.put("code", res_json.getString("code"));
						err_obj.put("msg", res_json.getString("message"));
						juHeWebResult.result(err_obj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					juHeWebResult.result("{\"code\":\"-5\",\"msg\":" + JSONObject.quote(e.getMessage()) + "}");
				}
			}
		});
	}

	/**
	 * Logout
	 *
	 * @param context
	 * @param logoutcb
	 */
	public void doJuHeLogout(Context context, final OnLogoutCallBack logoutcb) {

		// Signed like the first step, with juhe_userid placed between imei and mac to keep the
		// alphabetical order. JuHeStatus userInfo must not be null, because its user id is read
		// without a check.
		String sign = JuHeUtils.md5(
				"device_name=" + JuHeDeviceInfo.instance().getDeviceModel() 
				+ "&idfa=" + ""
				+ "&idfv=" + ""
				+ "&imei=" + JuHeDeviceInfo.instance().getImei(context)
				+ "&juhe_userid=" + JuHeStatus.instance().userInfo.getJuhe_userid()
				+ "&mac=" + JuHeDeviceInfo.instance().getMacAddr(context) 
				+ "&package_id=" + JuHeAppInfo.instance().getPackageId(context) 
				+ "&platform=2"
				+ "&uuid=" + ""
				+ "&version=" + JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(context)
				);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));

		map.put("sign", sign);
		String params = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doJuHeLogout(params, new JuHeWebResult() {

			@Override
			public void result(String data) {
				// A null reply passes only the message to onLogoutFailed; the -5 put into err_obj
				// is not passed on.
				if (data == null) {
					JSONObject err_obj;
					try {
						err_obj = new JSONObject();
						err_obj.put("code", "-5");
						err_obj.put("msg", "data from jhserver is null");
						logoutcb.onLogoutFailed(err_obj.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					JSONObject res_json = new JSONObject(data);
					// getBoolean and getString throw when success or message is missing, and the
					// catch reports the exception message as a failure.
					if (res_json.getBoolean("success")) {
						// onLogoutSuccess runs before userInfo is cleared, so that callback still
						// sees the old user. Clearing it makes the heartbeat loop skip sending,
						// and isLogin is left unchanged.
						logoutcb.onLogoutSuccess(res_json.getString("message"));
						JuHeStatus.instance().userInfo = null;
					} else {
						logoutcb.onLogoutFailed(res_json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					logoutcb.onLogoutFailed(e.getMessage());
				}
			}
		});
	}
}
