/*
 * Tests SdkConfigChecker and CoreManager.checkConfig against the config path on FakeServer, from
 * inside their package. check turns a callback-style check into its "code msg" text by waiting on
 * FakeServer until the callback has run. serve replaces the config answer and forces a fetch, so
 * later steps act on the new config. The tests cover what a fetch stores, when the stored config
 * is used instead of a fetch, login and pay refusals, and failed fetches.
 */
package com.netease.yofun.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartavia.FakeServer;
import com.gartavia.GameTestBase;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Test;

import java.util.function.Consumer;

public class SdkConfigCheckerTest extends GameTestBase {

    private static final String CONFIG = "/yofun/config";

    /** Runs a check and gives its answer as "code msg". */
    private static String check(Consumer<SdkConfigChecker.ResultCallback> check) {
        String[] answer = {null};
        // The state argument is ignored; code and message are joined by one space, so a success
        // with an empty message reads "0 ".
        check.accept((code, msg, state) -> answer[0] = code + " " + msg);
        FakeServer.await(() -> answer[0] != null);
        return answer[0];
    }

    private static String checkConfig() {
        // checkConfig's callback takes two arguments, so it is adapted to ResultCallback with a
        // null state.
        return check(callback -> CoreManager.checkConfig((code, msg) -> callback.onResult(code, msg, null)));
    }

    private static void serve(boolean loginForbidden, boolean payForbidden, String sign) {
        FakeServer.answer(CONFIG, "{\"app_id\":\"app1\",\"app_key\":\"key1\",\"pkg_sign\":[\"" + sign + "\"],"
                + "\"forbidden\":{\"login\":" + loginForbidden + ",\"payment\":" + payForbidden + "}}");
        // The forced fetch must succeed before the test goes on, so the new answer is the one in
        // effect.
        assertEquals("0 ", check(SdkConfigChecker::checkForce));
    }

    @Test
    public void firstCheckFetchesAndSavesLaterChecksUseTheStoredConfig() {
        SharedPreferences stored = activity.getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
        // The values come from the fetch made during init with FakeServer.CONFIG. Each default
        // given to getString or getBoolean differs from the expected value, so every assertion
        // proves its key was written.
        assertEquals("0000\\|e0e1ded5504faa396933b489b2a7fa90", stored.getString("netease_yofun_s_config_sign", null));
        assertEquals("app1", stored.getString("netease_yofun_s_app_id", null));
        assertEquals("key1", stored.getString("netease_yofun_s_app_key", null));
        assertFalse(stored.getBoolean("netease_yofun_s_config_login", true));
        assertFalse(stored.getBoolean("netease_yofun_s_config_pay", true));

        assertEquals("0 ", checkConfig());
        // The single recorded request is the one from init, so this check used the stored config.
        assertEquals(1, FakeServer.requests(CONFIG).size());
    }

    @Test
    public void loginIsRefusedWhenForbiddenBeforeTheSignatureIsChecked() {
        serve(true, false, "0000");
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        // A forbidden login fails with channel code 9006 and an empty message.
        assertEquals("loginFailed -1  9006", game.await("loginFailed"));

        game.events.clear();
        serve(false, false, "0000");
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        // With login allowed but signature "0000", the failure code becomes 9007.
        assertEquals("loginFailed -1  9007", game.await("loginFailed"));
    }

    @Test
    public void payIsRefusedWhenForbidden() {
        serve(false, true, "e0e1ded5504faa396933b489b2a7fa90");
        JuHePayInfo order = new JuHePayInfo();
        order.setProductPrice("6");
        JuHeSdkContainer.getInstance().doChannelPay(order, game);
        // A forbidden payment fails with 9006 and an empty message.
        assertEquals("payFailed 9006 ", game.await("payFailed"));
    }

    @Test
    public void forcedChecksFetchAndAFailedOneClearsTheStoredConfig() {
        assertEquals("0 ", check(SdkConfigChecker::checkForce));
        // Init fetched once, and the forced check fetched once more.
        assertEquals(2, FakeServer.requests(CONFIG).size());

        FakeServer.answer(CONFIG, null);
        assertEquals("404 config server answered 404", check(SdkConfigChecker::checkForce));
        assertEquals(3, FakeServer.requests(CONFIG).size());
        assertEquals("404 config server answered 404", check(SdkConfigChecker::checkConfigForce));
        // checkConfigForce adds two requests, compared with one for checkForce.
        assertEquals(5, FakeServer.requests(CONFIG).size());

        FakeServer.answer(CONFIG, FakeServer.CONFIG);
        assertEquals("0 ", checkConfig());
        // After the failed fetch, checkConfig makes one request instead of using stored config,
        // since the failure cleared it.
        assertEquals(6, FakeServer.requests(CONFIG).size());
    }

    @Test
    public void failedFetchIsReportedAndInitStillReachesTheGame() {
        FakeServer.answer(CONFIG, null);
        check(SdkConfigChecker::checkForce);
        assertEquals("404 config server answered 404", checkConfig());

        JuHeSdkContainer.getInstance().onDestroy(activity);
        game.events.clear();
        JuHeSdk.getInstance().doJuHeInit(activity, game);
        // Init still reports success even though the config fetch failed.
        assertEquals("initSuccess null", game.await("initSuccess"));
    }
}
