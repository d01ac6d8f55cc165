/*
 * The game receives this account-server user record through OnLoginCallBack.onLoginSuccess, and
 * JuHeStatus.userInfo holds the same type. It holds the channel id, name and user id next to the
 * juhe nickname, token, user id, username and regTime, plus a code and a message. Each field is
 * text, starts null and is set with no checks, so a reader must allow null for any field the login
 * step left empty.
 */
package com.gartavia.utils;

/**
 * The user that login hands to the game.
 */
public class JuHeUserInfo {

    /**
     * code and msg are stored as given; this class gives them no meaning.
     */
    private String code;
    private String msg;
    private String channel_id;
    private String channel_name;
    private String channel_userid;
    private String juhe_nickname;
    /**
     * Token kept as text; nothing here checks it or expires it.
     */
    private String juhe_token;
    private String juhe_userid;
    private String juhe_username;
    private String regTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_userid() {
        return channel_userid;
    }

    public void setChannel_userid(String channel_userid) {
        this.channel_userid = channel_userid;
    }

    public String getJuhe_nickname() {
        return juhe_nickname;
    }

    public void setJuhe_nickname(String juhe_nickname) {
        this.juhe_nickname = juhe_nickname;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public void setJuhe_token(String juhe_token) {
        this.juhe_token = juhe_token;
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public void setJuhe_userid(String juhe_userid) {
        this.juhe_userid = juhe_userid;
    }

    public String getJuhe_username() {
        return juhe_username;
    }

    public void setJuhe_username(String juhe_username) {
        this.juhe_username = juhe_username;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
}
