/*
 * Implements the init, login, logout, pay and web-result callbacks by turning each call into one
 * text line. The line is printed and appended to the public events list in arrival order. Tests
 * either read that list directly or block in await, which uses FakeServer.await to run the main
 * looper until a line with the wanted prefix exists. Callers clear the list between steps so that
 * a prefix matches only newer lines.
 */
package com.gartavia;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.utils.JuHeUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the callbacks: each result is printed and kept as one line.
 */
public class Recorder implements OnInitCallBack, OnLoginCallBack, OnLogoutCallBack, OnPayCallBack, JuHeWebResult {

    /**
     * Each line starts with the callback's name followed by its arguments, for example "payFailed
     * 2 not paid"; await matches on that leading text.
     */
    public final List<String> events = new ArrayList<>();

    private void add(String event) {
        System.out.println("[game] " + event);
        events.add(event);
    }

    /** Runs the main looper until an event starting with prefix comes, and gives it. */
    public String await(String prefix) {
        FakeServer.await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        // Returns the first matching line, not the newest, so when several lines match, the oldest
        // one wins.
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    @Override
    public void onInitSuccess(String msg) {
        add("initSuccess " + msg);
    }

    @Override
    public void onLoginSuccess(JuHeUserInfo user) {
        add("loginSuccess userid=" + user.getJuhe_userid() + " username=" + user.getJuhe_username()
                + " nickname=" + user.getJuhe_nickname() + " token=" + user.getJuhe_token()
                + " channel=" + user.getChannel_id() + "/" + user.getChannel_name() + "/" + user.getChannel_userid()
                + " reg_time=" + user.getRegTime());
    }

    @Override
    public void onLoginFailed(String code, String msg, String channelCode) {
        add("loginFailed " + code + " " + msg + " " + channelCode);
    }

    @Override
    public void onLogoutSuccess(String msg) {
        add("logoutSuccess " + msg);
    }

    @Override
    public void onLogoutFailed(String msg) {
        add("logoutFailed " + msg);
    }

    @Override
    public void onPaySuccess(String data) {
        add("paySuccess " + data);
    }

    @Override
    public void onPayFailed(String code, String msg, String data) {
        // Only the code and message are kept; the data argument is dropped, so tests compare just
        // those two.
        add("payFailed " + code + " " + msg);
    }

    @Override
    public void result(String data) {
        add("result " + data);
    }
}

