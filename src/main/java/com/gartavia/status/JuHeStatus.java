package com.gartavia.status;

import android.app.Activity;

import com.gartavia.utils.JuHeUserInfo;

/**
 * State shared by the core: the channel, the game's activity and the logged-in user.
 */
public class JuHeStatus {

    private static JuHeStatus status;

    public String channel_id;
    public Activity gameActivity;
    /** null while no one is logged in */
    public JuHeUserInfo userInfo;

    public static JuHeStatus instance() {
        if (status == null)
            status = new JuHeStatus();
        return status;
    }
}
