/*
 * Drives one whole session through the SDK entry points on the Robolectric main looper and prints
 * each step: init, login with each dialog answered, role events, pay, and then, only when login
 * succeeded, an inside-login query, pause and resume, and logout, followed by switch account and
 * an exit answered Cancel. Every callback goes to the one Recorder field. Login is watched by
 * playerAnswersUntilLoginEnds, which polls the looper. Later steps go through step, which clears
 * the recorded events before the call so that await matches only that call's answer. The order is
 * required: init must report before login, and the inside-login and logout calls need a logged-in
 * user.
 */
package com.gartavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's and the player's part, against the stand-in server (see README): init, login as the
 * account named by -Daccount, role data, pay, inside login, pause and resume, logout, switch
 * account, and exit answered Cancel. Each result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Passed as the callback for every call in this test; step clears its events, so each await
     * sees only lines that arrived after the latest action.
     */
    private final Recorder game = new Recorder();

    @Test
    public void play() throws Exception {
        Activity activity = FakeServer.gameActivity();
        IContainer channel = JuHeSdkContainer.getInstance();
        JuHeSdk.getInstance().doJuHeInit(activity, game);
        game.await("initSuccess");

        // Read from the system property "account", or "alice" when that property is unset.
        String account = System.getProperty("account", "alice");
        System.out.println("[player] signs in as " + account);
        JuHeSdk.getInstance().doJuHeLogin(activity, game);
        // Presses the positive button on the channel sign-in for that account; the rest of login
        // then runs through the dialogs that playerAnswersUntilLoginEnds answers.
        FakeServer.signIn(account, DialogInterface.BUTTON_POSITIVE);
        boolean loggedIn = playerAnswersUntilLoginEnds();

        JuHeGameData role = new JuHeGameData();
        role.setRoleId("1");
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setServerName("Server One");
        // Submits the same role once for each event type, in the order create, level-up, login;
        // the channel logs each upload under the tag that is read next.
        for (String type : new String[]{JuHeConstants.JUHE_DATA_CREATE_ROLE, JuHeConstants.JUHE_DATA_ROLE_LEVELUP, JuHeConstants.JUHE_DATA_ROLE_LOGIN}) {
            channel.doChannelSubmitGameData(role, type);
        }
        // ShadowLog keeps the channel's log lines, so printing them shows what each submit
        // uploaded.
        ShadowLog.getLogsForTag("yofun").forEach(log -> System.out.println("[channel] " + log.msg));

        JuHePayInfo order = new JuHePayInfo();
        // Adding the current time gives each run a different order id.
        order.setJuHeOrderId("order-" + System.currentTimeMillis());
        order.setProductId("gem6");
        order.setProductName("6 gems");
        order.setProductPrice("6");
        step("pay", () -> channel.doChannelPay(order, game));

        // The inside login and logout calls need the user from a successful login, so they are
        // skipped when login failed or timed out.
        if (loggedIn) {
            step("result", () -> JuHeLoginCtrl.instance().doGetInsideLoginInfo(activity, game));
            JuHeLoginCtrl.instance().onPause(activity);
            JuHeLoginCtrl.instance().onResume(activity);
            System.out.println("[game] paused and resumed");
            step("logout", () -> JuHeLoginCtrl.instance().doJuHeLogout(activity, game));
        }
        // Switch account reports through the login callback as a "logoutSuccess" line, which is
        // why this step waits on that prefix.
        step("logoutSuccess", () -> channel.doChannelSwitchAccount(null));

        channel.doChannelAppExit(() -> System.out.println("[game] exited"));
        // The exit call shows a quit dialog, and the latest AlertDialog is that dialog.
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[player] " + shadowOf(quit).getTitle() + " -> Cancel");
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the Cancel click posted before the activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[game] still running: " + !activity.isFinishing());
    }

    /**
     * Without the clear, an older line with the same prefix would satisfy await at once and the
     * action's own answer would go unchecked.
     */
    private void step(String prefix, Runnable action) {
        game.events.clear();
        action.run();
        game.await(prefix);
    }

    /** Confirms each dialog that login shows, until login succeeds, fails or logs out. */
    private boolean playerAnswersUntilLoginEnds() throws InterruptedException {
        // Gives login 15 seconds of wall time. Each pass runs queued main-looper work, stops on an
        // ending event, clicks a showing dialog, and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : game.events) {
                if (event.startsWith("loginSuccess"))
                    return true;
                // "logoutSuccess" also ends the wait, because login can end in a logout instead of
                // a failure, as the minor case in JuHeLoginCtrlTest shows.
                if (event.startsWith("loginFailed") || event.startsWith("logoutSuccess"))
                    return false;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog is clicked, so a dialog that was already answered and
            // dismissed is not pressed again on a later pass.
            if (dialog.isShowing()) {
                Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // A dialog whose positive button is hidden is answered with its negative button
                // instead.
                if (ok.getVisibility() != View.VISIBLE)
                    ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                System.out.println("[player] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " -> " + ok.getText());
                ok.performClick();
            }
            Thread.sleep(20);
        }
        System.out.println("[game] no login result");
        return false;
    }
}
