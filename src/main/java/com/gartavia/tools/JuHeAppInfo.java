/*
 * Supplies the ids and secret that account-server requests carry, plus the app's package name,
 * label and versions from PackageManager. The three ids come from setNewParams when it has set
 * them, and otherwise from juhe_config.xml in assets. The file is read again on every call, with
 * nothing cached. Version lookups return "" instead of throwing when the package is not found.
 */
package com.gartavia.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeXmlTools;

/**
 * The app's ids for the account server, and what Android says of the app.
 */
public class JuHeAppInfo {

    /**
     * Created on the first instance() call.
     */
    private static JuHeAppInfo appInfo;
    // Set by JuHeSdk.doJuHeSetNewParams; until then juhe_config.xml gives the values.
    private String packageId, appId, appSecret;

    public static JuHeAppInfo instance() {
        if (appInfo == null)
            appInfo = new JuHeAppInfo();
        return appInfo;
    }

    /**
     * Only stores the values; each getter decides on every call whether to use them.
     */
    public void setNewParams(String packageId, String appId, String appSecret) {
        this.packageId = packageId;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getPackageId(Context context) {
        return orConfig(context, packageId, "JuHe_Package_Id");
    }

    public String getJuHeAppId(Context context) {
        return orConfig(context, appId, "JuHe_AppId");
    }

    public String getAppSecret(Context context) {
        return orConfig(context, appSecret, "JuHe_AppSecret");
    }

    /**
     * A null or empty value falls back to the config file. Example: after setNewParams("p1", "",
     * "s1"), getJuHeAppId reads JuHe_AppId from juhe_config.xml, while the other two getters
     * return p1 and s1.
     */
    private String orConfig(Context context, String value, String key) {
        return TextUtils.isEmpty(value) ? JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", key) : value;
    }

    public String getBundleId(Context context) {
        return context.getPackageName();
    }

    public String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * versionCode comes back as decimal text, so 12 becomes "12".
     */
    public String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The manifest may leave versionName out, so null also maps to "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getJuHeSdkVersion() {
        return JuHeConstants.JUHE_SDK_VERSION;
    }

    /**
     * Flags 0: only the basic package fields are needed.
     */
    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
