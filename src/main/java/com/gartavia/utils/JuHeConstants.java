/*
 * Fixed strings: the SDK version that JuHeAppInfo.getJuHeSdkVersion reports and the role-data type
 * names.
 */
package com.gartavia.utils;

public class JuHeConstants {

    public static final String JUHE_SDK_VERSION = "1.0.0";

    // Types of game data submitted through doChannelSubmitGameData
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
    public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
}
