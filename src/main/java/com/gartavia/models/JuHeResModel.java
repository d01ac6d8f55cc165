package com.gartavia.models;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, so that they resolve in the game's package.
 */
public class JuHeResModel {

    private static JuHeResModel resModel;

    public static JuHeResModel instance() {
        if (resModel == null)
            resModel = new JuHeResModel();
        return resModel;
    }

    public String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
