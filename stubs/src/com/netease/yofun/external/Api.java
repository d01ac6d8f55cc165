/*
 * Stand-in for the facade of the yofun channel SDK, an outside sign-in and billing service. It
 * runs the SDK's own config check (CoreManager), signs in through a plain dialog and, as billing,
 * always answers unpaid. Results reach the registered actions on the main thread.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.netease.yofun.core.CoreManager;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class Api {

    private static final int CODE_CANCELLED = 1;
    private static final int CODE_UNPAID = 2;

    private static Api api;
    private final List<HubAction> actions = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Application application;

    public static Api getInstance() {
        if (api == null)
            api = new Api();
        return api;
    }

    public void init(Context context) {
        application = (Application) context.getApplicationContext();
        CoreManager.checkConfig((code, msg) -> each(action -> action.onInit(code, msg)));
    }

    public Application getApplication() {
        return application;
    }

    public void register(HubAction action) {
        actions.add(action);
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    public void setDebugMode(boolean debug) {
        // the stand-in logs the same either way
    }

    public void login(Activity activity) {
        CoreManager.checkSignedLogin(true, (code, msg) -> {
            if (code != 0) {
                each(action -> action.onLogin(code, msg, null));
                return;
            }
            EditText account = new EditText(activity);
            new AlertDialog.Builder(activity)
                    .setTitle("Sign in")
                    .setView(account)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // The typed text becomes the uid as is, even when empty, and the token is
                        // a fresh random UUID that no sign-in server issued.
                        UserInfo user = new UserInfo(account.getText().toString(), UUID.randomUUID().toString());
                        each(action -> action.onLogin(0, "", user));
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> each(action -> action.onLogin(CODE_CANCELLED, "login cancelled", null)))
                    .show();
        });
    }

    public void logout(Activity activity) {
        each(action -> action.onLogout(0));
    }

    public void pay(Activity activity, PayInfo info) {
        CoreManager.checkLogin((code, msg) -> {
            if (code != 0)
                each(action -> action.onPay(code, msg, info));
            else
                each(action -> action.onPay(CODE_UNPAID, "not paid", info));
        });
    }

    public void quit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Quit the game?")
                .setPositiveButton("OK", (dialog, which) -> each(action -> action.onQuit(true)))
                .setNegativeButton("Cancel", (dialog, which) -> each(action -> action.onQuit(false)))
                .show();
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        Log.i("yofun", "upload " + info);
    }

    private void each(Consumer<HubAction> call) {
        main.post(() -> {
            for (HubAction action : new ArrayList<>(actions)) {
                call.accept(action);
            }
        });
    }
}
