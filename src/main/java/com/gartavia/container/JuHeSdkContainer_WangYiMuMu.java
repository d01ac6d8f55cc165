/*
 * Bridges the aggregate SDK's IContainer calls to the channel's Api singleton, and routes the
 * channel's asynchronous results back to the aggregate callbacks. doChannelInit must run first: it
 * stores the activity, initialises Api and registers one HubAction listener. Later calls store the
 * callbacks that listener reports to: lcb from doChannelLogin, pcb from doChannelPay and exit from
 * doChannelAppExit. Login success reloads the aggregate credentials from juhe_config.xml before
 * reporting the channel user. Payment and role events are converted into the channel's PayInfo and
 * GameEventInfo types. onDestroy unregisters the listener.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.gartavia.callback.JHCommonCb;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONObject;

public class JuHeSdkContainer_WangYiMuMu implements IContainer{


    /**
     * Created in doChannelInit, and kept so that onDestroy can unregister the same instance.
     */
    private HubAction mAction;
    /**
     * Filled only by a successful onLogin; the username below is given the same uid value.
     */
    private String userid_WangYiMuMu;
    private String accesstokenString;
    private String username_WangYiMuMu;
    /**
     * Set by doChannelLogin; onLogin and onLogout dereference it, so a login or logout event
     * arriving before doChannelLogin would fail on null.
     */
    private OnChannelLoginCallback lcb;
    private OnAppExitCallBack exit;
    /**
     * Assigned by both doChannelInit and onCreate, whichever runs last; every Api call below
     * passes this activity.
     */
    private Activity activity;
    private OnPayCallBack pcb;
    private boolean isLandScape = false;
    /**
     * Cache of the role from the most recent doChannelSubmitGameData call, overwritten on every
     * call whatever its type.
     */
    private String role_id,role_name,server_id,server_name,role_level;

    @Override
    public void doChannelInit(Activity context, OnInitCallBack icb) {

        this.activity=context;
        Log.d("ChannelSdk","do WangYiMuMu init");
        Api.getInstance().init(context);
        // One listener serves every channel event, so each callback reads the aggregate callback
        // field set by the matching request.
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String msg) {

                Log.d("ChannelSdk","do WangYiMuMu onInit success111");
                // Reports success whatever code and msg the channel passes.
                icb.onInitSuccess(null);
            }

            @Override
            public void onSplash() {

            }

            @Override
            public void onLogin(int code, String msg, UserInfo data) {
                if (code == 0) {

                    // The three juhe_config.xml values are pushed into JuHeSdk before lcb is
                    // notified, so the aggregate layer already holds them when it handles the
                    // login.
                    String packageid= JuHeXmlTools.readXmlMsg(context,"juhe_config.xml","JuHe_Package_Id");
                    String appid= JuHeXmlTools.readXmlMsg(context,"juhe_config.xml","JuHe_AppId");
                    String appkey= JuHeXmlTools.readXmlMsg(context,"juhe_config.xml","JuHe_AppSecret");
                    JuHeSdk.getInstance().doJuHeSetNewParams(packageid,appid,appkey);

                    userid_WangYiMuMu = data.getUid();
                    accesstokenString = data.getToken();
                    username_WangYiMuMu = data.getUid();
                    ChannelUserInfo user = new ChannelUserInfo();
                    // The device id is the fixed string "MUMU", not a value read from the device.
                    user.setChannel_deviceid("MUMU");
                    user.setChannel_token(accesstokenString);
                    user.setChannel_userid(userid_WangYiMuMu);
                    user.setChannel_username(username_WangYiMuMu);
                    lcb.onLoginSuccess(user);
                } else {
                    // The channel's numeric code is passed as text in the third argument, while
                    // the first is always "-1".
                    lcb.onLoginFailed("-1",msg,code+"");
                    Log.d("ChannelSdk","do WangYiMuMu LoginFailed== "+code+", msg= "+msg);
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean isShowingSdkUi) {

            }

            @Override
            public void onPay(int code, String msg, PayInfo data) {
                if (code == 0) {
                    Log.d("ChannelSdk","do WangYiMuMu pay success111");
                    // The success payload is the PayInfo's toString output, not a structured
                    // object.
                    pcb.onPaySuccess(data.toString());
                } else {
                    pcb.onPayFailed(code+"",msg,"");
                }
            }

            @Override
            public void onLogout(int code) {

                Log.d("ChannelSdk","do WangYiMuMu onLogout success111= "+code);
                // Every logout code is reported as success through the login callback; the
                // OnLogoutCallBack passed to the logout methods is never called.
                lcb.onLogoutSuccess("logout success");
            }


            @Override
            public void onQuit(boolean isConfirmed) {
                // A declined quit does nothing and sends no callback, so the game keeps running.
                if (isConfirmed) {
                    //确认退出游戏
                    //处理完成后，不想结束应用，可以注释掉下面的代码
                    Log.d("ChannelSdk","do WangYiMuMu realQuit success111");

                    // The activity is finished and exit is notified before the process is killed;
                    // exit must already be set by doChannelAppExit.
                    activity.finish();
                    exit.ChannelSDKExit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);

                }
            }
        };
        // Registration follows init, and the listener is only assigned just before, so register
        // always receives a non-null listener.
        Api.getInstance().register(mAction);
        Api.getInstance().setDebugMode(false);
    }

    @Override
    public void doChannelLogin(OnChannelLoginCallback lcb) {

        Log.d("ChannelSdk","do WangYiMuMu login");
        this.lcb = lcb;
        Api.getInstance().login(activity);
    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack logoutCb) {

        // logoutCb is not kept, so the result arrives only as onLogout on lcb.
        Api.getInstance().logout(activity);
    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutCb) {

        Log.d("ChannelSdk","do WangYiMuMu logout");
        // The result arrives as onLogout on lcb, not on logoutCb.
        Api.getInstance().logout(activity);
    }

    @Override
    public String getChannelSdkVersion() {

        return "V2.0.0.2026082709";
    }

    @Override
    public void doChannelLogoff() {


    }

    @Override
    public void doChannelShiMing(int type, OnShiMingCallBack scb) {

    }

    @Override
    public void doChannelShowFloat() {

        Log.d("ChannelSdk","do WangYiMuMu ShowFloat");

    }
    @Override
    public void doChannelShowFloat(Activity context) {

        Log.d("ChannelSdk","do WangYiMuMu ShowFloat");
    }

    @Override
    public void doChannelHideFloat() {

        Log.d("ChannelSdk","do WangYiMuMu HideFloat");

    }

    @Override
    public void doChannelPay(JuHePayInfo data, OnPayCallBack pcb) {

        Log.d("ChannelSdk","do WangYiMuMu Pay");
        // Only the latest pcb is kept, so if a second payment starts before the first returns,
        // both results go to the second callback.
        this.pcb=pcb;

        PayInfo info = new PayInfo();
        info.setGameOrderId(data.getJuHeOrderId());
        info.setGoodsId(data.getProductId());
        info.setGoodsName(data.getProductName());
        info.setGoodsCount(1);
        // The price text must be a whole number and is scaled by 100, e.g. "6" gives 600; text
        // such as "6.00" makes Integer.parseInt throw NumberFormatException before any channel
        // call.
        info.setGoodsPrice(Integer.parseInt(data.getProductPrice()) * 100);
        info.setOrderPrice(Integer.parseInt(data.getProductPrice()) * 100);
        info.setActualPrice(Integer.parseInt(data.getProductPrice()) * 100);
        info.setCurrency("CNY");
        // The notify address ends with the package id that JuHeAppInfo reads from the activity.
        info.setNotifyUrl("http://pay.example/Api/Callback/pay/platform/163/package_id/"+ JuHeAppInfo.instance().getPackageId(activity));

        try {
            // The aggregate order id is sent twice, as the game order id and as the "extra" field
            // of the reserved JSON, e.g. {"extra":"123"}.
            JSONObject cusObj = new JSONObject();
            cusObj.put("extra", data.getJuHeOrderId());
            info.setReserved(cusObj.toString());
        }catch (Exception e){

        }
        Api.getInstance().pay(activity, info);
    }


    @Override
    public void doChannelSubmitGameData(JuHeGameData data, String type) {
     //判断类型
        Log.d("ChannelSdk","do WangYiMuMu SubmitGameData "+type);

        // Fields are cached before the type test, so an unmatched type still updates the cache but
        // uploads nothing.
        role_id=data.getRoleId();
        role_name=data.getRoleName();
        server_id=data.getServerId();
        server_name=data.getServerName();
        role_level=data.getRoleLevel();


       // A null type throws here because equals is called on it.
       if(type.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)){

           //创角类型
           GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
                   .eventType(GameEventType.ROLE_CREATE_SUCCESS)           // 事件类型
                   .roleId(role_id)                        // 角色id
                   .roleName(role_name)                    // 角色名
                   .roleLevel(Long.valueOf(role_level))                          // 角色等级
                   .serverId(server_id)                   // 区服id
                   .serverName(server_name)             // 角色区服名
                   .roleType("Warrior")                // 角色职业
                   .partyName("My Party")               // 角色公会
                   .powerNum(1000L)                       // 战斗力
                   .gameVipLevel(5L)                     // 角色游戏内 VIP 等级
                   .gameMoney(5000L)                     // 游戏币
                   .build();
           Log.d("ChannelSdk","do WangYiMuMu SubmitGameData JUHE_DATA_CREATE_ROLE "+type);
           Api.getInstance().uploadGameEventInfo(activity, info);


        }else if(type.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){

           //升级类型
           GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
                   .eventType(GameEventType.ROLE_UPGRADE)           // 事件类型
                   .roleId(role_id)                        // 角色id
                   .roleName(role_name)                    // 角色名
                   .roleLevel(Long.valueOf(role_level))                          // 角色等级
                   .serverId(server_id)                   // 区服id
                   .serverName(server_name)             // 角色区服名
                   .roleType("Warrior")                // 角色职业
                   .partyName("My Party")               // 角色公会
                   .powerNum(1000L)                       // 战斗力
                   .gameVipLevel(5L)                     // 角色游戏内 VIP 等级
                   .gameMoney(5000L)                     // 游戏币
                   .build();
           Log.d("ChannelSdk","do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LEVELUP "+type);
           Api.getInstance().uploadGameEventInfo(activity, info);

       }else if(type.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){

           //进入游戏
           GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
                   .eventType(GameEventType.LOGIN_SUCCESS)           // 事件类型
                   .roleId(role_id)                        // 角色id
                   .roleName(role_name)                    // 角色名
                   .roleLevel(Long.valueOf(role_level))                          // 角色等级
                   .serverId(server_id)                   // 区服id
                   .serverName(server_name)             // 角色区服名
                   .roleType("Warrior")                // 角色职业
                   .partyName("My Party")               // 角色公会
                   .powerNum(1000L)                       // 战斗力
                   .gameVipLevel(5L)                     // 角色游戏内 VIP 等级
                   .gameMoney(5000L)                     // 游戏币
                   .build();
           Log.d("ChannelSdk","do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LOGIN "+type);
           Api.getInstance().uploadGameEventInfo(activity, info);
       }

    }

    @Override
    public void doJuHeChannelExtendsApi(int type, JSONObject jsonObject, JHCommonCb jhCommonCb) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onAttachedToWindow(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

        // The null check covers a destroy that happens without an earlier doChannelInit.
        if(mAction != null) {
            Api.getInstance().unregister(mAction);
        }

    }

    @Override
    public void finish(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onCreate(Activity activity) {

        this.activity = activity;
    }
    @Override
    public void doChannelAppExit(OnAppExitCallBack ecb) {

        // The callback is stored first because the outcome arrives later through onQuit.
        this.exit=ecb;
        Api.getInstance().quit(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("ChannelSdk","channel onRequestPermissionsResult");
    }
}
