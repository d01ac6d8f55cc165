/*
 * Tests JuHeLoginCtrl's login sequence against FakeServer answers for the access-token, real-name
 * auth, user info, allow-login, online-time and heartbeat paths; init sets these answers for a
 * successful adult login. Each test changes one or more answers and logs in through login, which
 * clears the events and signs in through the channel. It then checks Recorder lines, recorded
 * request parameters, shown dialogs or the heartbeat thread. The dialog cases depend on answering
 * each dialog in turn, because the next step runs only after a dialog's button is pressed. The
 * heartbeat thread is read by reflection from the static heartThread field and woken by
 * interrupting its sleep.
 */
package com.gartavia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gartavia.FakeServer;
import com.gartavia.GameTestBase;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class JuHeLoginCtrlTest extends GameTestBase {

    /**
     * INSIDE and LOGOUT get no answer in init; the first logout in logoutReportsTheServersAnswer
     * relies on that and fails with the null-data message.
     */
    private static final String ACCESS = "/api/oauth/access_token", AUTH = "/api/oauth/auth_info", USER = "/api/oauth/user_info",
            ALLOW = "/api/data/allow_login", ONLINE = "/api/data/online_time", HEART = "/api/data/heart",
            INSIDE = "/api/oauth/inside_login", LOGOUT = "/api/oauth/logout";
    /**
     * Userid 7, token tok7 and reg_time 100 come from the ACCESS answer; username jh_7, nickname
     * Al and the channel fields come from the USER answer.
     */
    private static final String ALICE = "loginSuccess userid=7 username=jh_7 nickname=Al token=tok7 channel=163/yofun/alice reg_time=100";

    @Before
    public void init() throws Exception {
        // Together these default answers make alice an adult with a bound real name, allowed to
        // log in and able to play.
        FakeServer.answer(ACCESS, "{\"success\":true,\"data\":{\"user_id\":\"7\",\"cp_user_id\":\"alice\",\"access_token\":\"tok7\","
                + "\"reg_time\":\"100\",\"is_insert\":true}}");
        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":true,\"ageFit\":true}}");
        FakeServer.answer(USER, "{\"success\":true,\"data\":{\"id\":\"7\",\"channel_id\":\"163\",\"channel_name\":\"yofun\","
                + "\"channel_uid\":\"alice\",\"nickname\":\"Al\",\"username\":\"jh_7\"}}");
        FakeServer.answer(ALLOW, "{\"success\":true,\"data\":{\"allow_login\":true}}");
        FakeServer.answer(ONLINE, "{\"success\":true,\"data\":{\"can_play\":true}}");
        FakeServer.answer(HEART, "{\"success\":true}");
    }

    private void login(String account) {
        // Clearing first lets await see only this login's outcome, since several tests log in more
        // than once.
        game.events.clear();
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        FakeServer.signIn(account, DialogInterface.BUTTON_POSITIVE);
    }

    private static String md5(String text) throws Exception {
        // Formats the MD5 digest as hexadecimal, zero-padded to 32 characters, so a digest
        // starting with zero bytes still gives 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /** The heartbeat thread, once it sleeps its 5 minutes; interrupting it ends the sleep now. */
    private static Thread sleepingHeartbeat() throws Exception {
        Field thread = JuHeLoginCtrl.class.getDeclaredField("heartThread");
        thread.setAccessible(true);
        Thread heartbeat = (Thread) thread.get(null);
        // TIMED_WAITING is the state of a thread in a timed sleep, so the caller's interrupt lands
        // inside the sleep rather than before it.
        FakeServer.await(() -> heartbeat.getState() == Thread.State.TIMED_WAITING);
        return heartbeat;
    }

    private static AlertDialog latestDialog() {
        // Dialogs appear only after server answers arrive, so the helper waits until one is
        // showing.
        FakeServer.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void adultLogsInWithSignedRequestsThenSendsHeartbeats() throws Exception {
        login("alice");
        assertEquals(ALICE, game.await("loginSuccess"));
        assertEquals("7", JuHeStatus.instance().userInfo.getJuhe_userid());

        Map<String, String> sent = FakeServer.requests(ACCESS).get(0);
        // The sign is the MD5 of the parameters in alphabetical key order, joined as key=value
        // with "&" and keeping empty ones such as idfa, followed directly by a fixed string. The
        // device values are read back from the request itself.
        assertEquals(md5("device_name=" + sent.get("device_name") + "&idfa=&idfv=&imei=" + sent.get("imei") + "&mac=" + sent.get("mac")
                + "&package_id=1001&platform=2&uuid=&version=" + sent.get("version") + "5f2b8e7c1d9a4e3b"), sent.get("sign"));

        // Interrupting ends the 5-minute sleep at once, so a heartbeat is sent within the test.
        sleepingHeartbeat().interrupt();
        FakeServer.await(() -> !FakeServer.requests(HEART).isEmpty());
        Map<String, String> heart = FakeServer.requests(HEART).get(0);
        assertEquals("7", heart.get("user_id"));
        // The same signing scheme with two parameters: "package_id=1001&user_id=7" followed by the
        // fixed string.
        assertEquals(md5("package_id=1001&user_id=75f2b8e7c1d9a4e3b"), heart.get("sign"));
    }

    @Test
    public void failedLoginsReportTheirCodes() {
        FakeServer.answer(ACCESS, null);
        login("alice");
        // With no access-token answer, login fails with -5 as both the code and the channel code.
        assertEquals("loginFailed -5 data from jhserver is null -5", game.await("loginFailed"));

        FakeServer.answer(ACCESS, "{\"success\":false,\"code\":\"500107\",\"message\":\"Try again later\"}");
        login("alice");
        // A server refusal passes its code and message through to the game and also shows a
        // non-cancelable notice carrying the server's message.
        assertEquals("loginFailed 500107 Try again later 500107", game.await("loginFailed"));
        AlertDialog notice = latestDialog();
        assertEquals("温馨提示", shadowOf(notice).getTitle());
        assertEquals("Try again later", shadowOf(notice).getMessage());
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("确定", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        FakeServer.answer(ACCESS, "{\"success\":true,\"data\":{\"user_id\":\"7\",\"access_token\":\"tok7\",\"reg_time\":\"100\"}}");
        // Here the access token succeeds, but allow_login false refuses the login with -20001 and
        // the server's message.
        FakeServer.answer(ALLOW, "{\"success\":true,\"data\":{\"allow_login\":false,\"message\":\"banned\"}}");
        login("alice");
        assertEquals("loginFailed -20001 banned -20001", game.await("loginFailed"));
    }

    @Test
    public void unboundUserAndFailedRealNameQueryLogInAndNoAnswerFails() {
        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":false}}");
        login("alice");
        // An unbound user gets no limit dialog and logs in.
        assertEquals(ALICE, game.await("loginSuccess"));

        FakeServer.answer(AUTH, "{\"success\":false,\"code\":\"500104\"}");
        login("alice");
        // A failed real-name query (success false) does not stop the login either, while a missing
        // answer, tested next, does.
        assertEquals(ALICE, game.await("loginSuccess"));

        FakeServer.answer(AUTH, null);
        login("alice");
        assertEquals("loginFailed -5 data from jhserver is null -5", game.await("loginFailed"));
    }

    @Test
    public void minorIsToldTheLimitThenPlaysOrIsLoggedOut() {
        // With ageFit false for a bound user, a dialog shows message1, and pressing its negative
        // button continues the login.
        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":true,\"ageFit\":false,\"message1\":\"30 minutes left\"}}");
        login("alice");
        AlertDialog limit = latestDialog();
        assertEquals("实名限制", shadowOf(limit).getTitle());
        assertEquals("30 minutes left", shadowOf(limit).getMessage());
        limit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ALICE, game.await("loginSuccess"));
        // After the limit dialog, the first online-time request carries type "query".
        assertEquals("query", FakeServer.requests(ONLINE).get(0).get("type"));

        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":true,\"ageFit\":false,\"message1\":\"no time left\"}}");
        // can_play false makes the next dialog show notice_title, and confirming it logs the
        // player out instead of logging in.
        FakeServer.answer(ONLINE, "{\"success\":true,\"data\":{\"can_play\":false,\"notice_title\":\"Play time\",\"notice_message\":\"over\"}}");
        login("alice");
        AlertDialog limitAgain = latestDialog();
        assertEquals("no time left", shadowOf(limitAgain).getMessage());
        limitAgain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting for a dialog other than the limit one keeps latestDialog from returning the
        // dialog just answered.
        FakeServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != limitAgain);
        AlertDialog notice = latestDialog();
        assertEquals("Play time", shadowOf(notice).getTitle());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("logoutSuccess logout success", game.await("logoutSuccess"));
        // No success line is reported in that case.
        assertFalse(game.events.stream().anyMatch(e -> e.startsWith("loginSuccess")));
    }

    @Test
    public void heartbeatReportsAMinorsOnlineTimeAndStopsWhilePaused() throws Exception {
        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":true,\"ageFit\":false,\"message1\":\"30 minutes left\"}}");
        login("alice");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.await("loginSuccess");

        // Paused, the woken heartbeat still reports the minor's online time, but sends no heartbeat.
        Thread heartbeat = sleepingHeartbeat();
        // Pausing after the thread is asleep and before waking it makes the woken pass see the
        // paused state.
        JuHeLoginCtrl.instance().onPause(activity);
        heartbeat.interrupt();
        FakeServer.await(() -> FakeServer.requests(ONLINE).size() == 2);
        // The report sent on waking has no type parameter, unlike the "query" sent at login.
        assertNull(FakeServer.requests(ONLINE).get(1).get("type"));
        assertEquals("7", FakeServer.requests(ONLINE).get(1).get("user_id"));
        // Two reads 300 ms apart that give the same count show that no heartbeat is sent while
        // paused.
        Thread.sleep(300);
        int hearts = FakeServer.requests(HEART).size();
        Thread.sleep(300);
        assertEquals(hearts, FakeServer.requests(HEART).size());

        JuHeLoginCtrl.instance().onResume(activity);
        FakeServer.await(() -> FakeServer.requests(HEART).size() > hearts);
        // Pause and resume are each logged exactly once under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("JuHeTouFang").stream().filter(log -> log.msg.equals("pause")).count());
        assertEquals(1, ShadowLog.getLogsForTag("JuHeTouFang").stream().filter(log -> log.msg.equals("resume")).count());
    }

    @Test
    public void insideLoginGivesTheNewUserWithTheKeptProfile() throws Exception {
        login("alice");
        game.await("loginSuccess");
        // The inside login answers with a new user id 8 and token tok8.
        FakeServer.answer(INSIDE, "{\"success\":true,\"data\":{\"user_id\":\"8\",\"access_token\":\"tok8\"}}");
        JuHeLoginCtrl.instance().doGetInsideLoginInfo(activity, game);
        // The result line carries JSON after "result "; the awaited prefix keeps its space, so
        // only this callback's line matches.
        JSONObject inside = new JSONObject(game.await("result ").substring("result ".length()));
        assertEquals("0", inside.getString("code"));
        assertEquals("8", inside.getString("juhe_userid"));
        assertEquals("tok8", inside.getString("juhe_token"));
        // Username and channel user id still come from the earlier login, while the id and token
        // are the new ones.
        assertEquals("jh_7", inside.getString("juhe_username"));
        assertEquals("alice", inside.getString("channel_userid"));
        // The request carries the token from the earlier login, tok7.
        assertEquals("tok7", FakeServer.requests(INSIDE).get(0).get("access_token"));

        FakeServer.answer(AUTH, "{\"success\":true,\"data\":{\"binded\":true,\"ageFit\":false,\"message1\":\"30 minutes left\"}}");
        login("alice");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.await("loginSuccess");
        JuHeLoginCtrl.instance().doGetInsideLoginInfo(activity, game);
        game.await("result ");
        // For a minor, the inside login is followed by an online-time query for user 8, whose id
        // persists from the INSIDE answer set earlier in this test.
        Map<String, String> query = FakeServer.requests(ONLINE).get(FakeServer.requests(ONLINE).size() - 1);
        assertEquals("query", query.get("type"));
        assertEquals("8", query.get("user_id"));
    }

    @Test
    public void logoutReportsTheServersAnswer() {
        login("alice");
        game.await("loginSuccess");
        JuHeLoginCtrl.instance().doJuHeLogout(activity, game);
        // No LOGOUT answer is set yet, so logout fails with the null-data message.
        assertEquals("logoutFailed data from jhserver is null", game.await("logoutFailed"));

        game.events.clear();
        FakeServer.answer(LOGOUT, "{\"success\":false,\"message\":\"not logged in\"}");
        JuHeLoginCtrl.instance().doJuHeLogout(activity, game);
        // With success false, the server's message is reported as the failure.
        assertEquals("logoutFailed not logged in", game.await("logoutFailed"));

        FakeServer.answer(LOGOUT, "{\"success\":true,\"message\":\"bye\"}");
        JuHeLoginCtrl.instance().doJuHeLogout(activity, game);
        assertEquals("logoutSuccess bye", game.await("logoutSuccess"));
        // A successful logout also clears the stored user info.
        assertNull(JuHeStatus.instance().userInfo);
    }
}
