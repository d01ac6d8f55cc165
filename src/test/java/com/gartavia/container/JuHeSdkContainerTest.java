/*
 * Tests the channel container, reached through JuHeSdk and IContainer, on top of the inited game
 * from GameTestBase. The tests check that login hands the channel user to the account server and
 * that a cancelled sign-in fails. They check that switch account and logout reach the login
 * callback and that pay amounts are sent in cents. They also check that role events are uploaded
 * by type, that quit finishes the game only when confirmed, and that destroy unregisters the
 * channel listener. Results come from Recorder lines, requests recorded by FakeServer, ShadowLog
 * output and Robolectric's dialog shadows.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gartavia.FakeServer;
import com.gartavia.GameTestBase;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

public class JuHeSdkContainerTest extends GameTestBase {

    private final IContainer container = JuHeSdkContainer.getInstance();

    @Test
    public void initReachesTheGame() {
        // Init reports a null message, which Recorder writes as the text "null".
        assertEquals("initSuccess null", game.events.get(0));
    }

    @Test
    public void loginHandsTheChannelUserToTheAccountServer() throws Exception {
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        FakeServer.signIn("alice", DialogInterface.BUTTON_POSITIVE);
        // The access-token request is sent off the test thread, so the test waits until FakeServer
        // has recorded one before reading it.
        FakeServer.await(() -> !FakeServer.requests("/api/oauth/access_token").isEmpty());

        Map<String, String> request = FakeServer.requests("/api/oauth/access_token").get(0);
        // The channel user travels as a JSON string in the channel_extends parameter; its uid and
        // username both equal the account given to signIn.
        JSONObject channelUser = new JSONObject(request.get("channel_extends"));
        assertEquals("alice", channelUser.getString("channel_uid"));
        assertEquals("alice", channelUser.getString("channel_username"));
        assertEquals("MUMU", channelUser.getString("channel_deviceid"));
        assertFalse(channelUser.getString("channel_token").isEmpty());
        assertEquals("1001", request.get("package_id"));
        assertEquals(container.getChannelSdkVersion(), request.get("channel_version"));
    }

    @Test
    public void cancelledSignInFailsTheLogin() {
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        FakeServer.signIn("alice", DialogInterface.BUTTON_NEGATIVE);
        // In Recorder's format this is code -1, message "login cancelled" and channel code 1.
        assertEquals("loginFailed -1 login cancelled 1", game.await("loginFailed"));
    }

    @Test
    public void switchAccountAndLogoutReachTheLoginCallback() {
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        container.doChannelSwitchAccount(null);
        container.doChannelLogout(null);
        // Three lines are expected: the init line plus one "logoutSuccess" for each of the two
        // calls, so both calls report through the login callback given at login.
        FakeServer.await(() -> game.events.size() == 3);
        assertEquals("logoutSuccess logout success", game.events.get(1));
        assertEquals("logoutSuccess logout success", game.events.get(2));
    }

    @Test
    public void payIsSentInCentsAndAnsweredUnpaid() throws Exception {
        StringBuilder sent = new StringBuilder();
        // A second listener registered with Api receives the onPay call too, which lets the test
        // capture the PayInfo that was sent.
        HubAction billing = new HubAction() {
            public void onInit(int code, String msg) { }
            public void onSplash() { }
            public void onLogin(int code, String msg, com.netease.yofun.external.data.UserInfo data) { }
            public void onIsShowingSdkUi(boolean isShowingSdkUi) { }
            public void onPay(int code, String msg, PayInfo data) { sent.append(data); }
            public void onLogout(int code) { }
            public void onQuit(boolean isConfirmed) { }
        };
        Api.getInstance().register(billing);
        JuHePayInfo order = new JuHePayInfo();
        order.setJuHeOrderId("order-1");
        order.setProductId("gem6");
        order.setProductName("6 gems");
        order.setProductPrice("6");
        container.doChannelPay(order, game);
        assertEquals("payFailed 2 not paid", game.await("payFailed"));
        Api.getInstance().unregister(billing);
        // Price "6" becomes 600 in goods, order and actual price, that is 6 times 100; the count
        // is 1, the currency is CNY, and the order id is repeated under "extra" in reserved.
        assertEquals("PayInfo{gameOrderId=order-1, goodsId=gem6, goodsName=6 gems, goodsCount=1, goodsPrice=600, "
                + "orderPrice=600, actualPrice=600, currency=CNY, "
                + "notifyUrl=http://pay.example/Api/Callback/pay/platform/163/package_id/1001, "
                + "reserved={\"extra\":\"order-1\"}}", sent.toString());

        // The paid path is reachable only from a test: the billing stand-in never answers paid.
        Field action = JuHeSdkContainer_WangYiMuMu.class.getDeclaredField("mAction");
        action.setAccessible(true);
        // An empty PayInfo with code 0 is enough for the container to report success, and the
        // success line carries that PayInfo's text as its data.
        PayInfo paid = new PayInfo();
        ((HubAction) action.get(container)).onPay(0, "", paid);
        assertEquals("paySuccess " + paid, game.await("paySuccess"));
    }

    @Test
    public void eachRoleEventIsUploadedWithItsTypeAndOthersAreNot() {
        JuHeGameData role = new JuHeGameData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("3");
        role.setServerId("s1");
        role.setServerName("First Server");
        container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_CREATE_ROLE);
        container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        // "exitServer" is not one of the three constants, so this submit must produce no upload.
        container.doChannelSubmitGameData(role, "exitServer");

        String uploads = ShadowLog.getLogsForTag("yofun").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
        String fields = ", roleId=r1, roleName=Hero, roleLevel=3, serverId=s1, serverName=First Server,";
        assertTrue(uploads.split("\n")[0].startsWith("upload GameEventInfo{eventType=ROLE_CREATE_SUCCESS" + fields));
        assertTrue(uploads.split("\n")[1].startsWith("upload GameEventInfo{eventType=ROLE_UPGRADE" + fields));
        assertTrue(uploads.split("\n")[2].startsWith("upload GameEventInfo{eventType=LOGIN_SUCCESS" + fields));
        // Exactly three log lines under the tag proves the fourth submit added nothing.
        assertEquals(3, uploads.split("\n").length);
    }

    @Test
    public void quitEndsTheGameOnlyWhenConfirmed() {
        boolean[] exited = {false};
        container.doChannelAppExit(() -> exited[0] = true);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(quit).getTitle());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel is pressed and the looper is run; afterwards the activity is not finishing and
        // the exit runnable was never called.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(exited[0]);

        // The game's exit handling runs before the process ends; throwing from it keeps this JVM.
        container.doChannelAppExit(() -> {
            throw new IllegalStateException("game exit handled");
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exception surfacing from idle shows that confirming ran the exit runnable on the
        // main looper.
        assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // Confirming also puts the activity into the finishing state.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyUnregistersTheChannelAction() {
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        container.onDestroy(activity);
        // Logging out through Api directly would reach the container's listener if it were still
        // registered; the count staying at 1, the init line alone, shows that onDestroy removed
        // it.
        Api.getInstance().logout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.events.size());
    }
}
