package com.netease.yofun.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.security.MessageDigest;

public class SignatureVerifier {

    /**
     * True when the MD5 (hex) of one of this app's signing certificates is one of the entries of
     * sign, which are joined by the two characters \|.
     */
    public static boolean verify(String sign) {
        Context app = Api.getInstance().getApplication();
        try {
            Signature[] signatures = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(signature.toByteArray())) {
                    md5.append(String.format("%02x", b));
                }
                for (String entry : sign.split("\\\\\\|")) {
                    if (entry.equalsIgnoreCase(md5.toString()))
                        return true;
                }
            }
        } catch (Exception e) {
            Lgs.e("signature read failed: " + e);
        }
        return false;
    }
}
