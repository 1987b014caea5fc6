/*
 * Static helpers that report device build fields, the Android id, a hash of the app's signing
 * certificate, and its version code and name. The device helpers read Main.appContext; the others
 * use the passed context.
 */
package com.valbeno.resno.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.valbeno.resno.Main;

import java.security.MessageDigest;

public class PackageManagerUtil {

    /**
     * Joins the fields with "&" in the order product, device, manufacturer, brand, model, serial,
     * Android id, with spaces removed from the id, e.g. "p&d&m&b&mod&s&id".
     */
    public static String getDeviceInformation() {
        return Build.PRODUCT + "&" + Build.DEVICE + "&" +
                Build.MANUFACTURER + "&" + Build.BRAND +
                "&" + Build.MODEL + "&" + Build.SERIAL + "&" + Settings.Secure.getString(Main.appContext.getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll(" ", "");
    }

    //ONLY IN ANDROID DEVICE
    public static String getAndroidId() {
        return Settings.Secure.getString(Main.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns null when the package info or its signature list can't be read; otherwise it
     * computes an MD5 digest of each signature in turn.
     */
    public static String getSignatureAsHash(Context context) {
        Signature[] signatures;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (Exception ignored) {
            return null;
        }
        if (signatures == null) {
            return null;
        }
        // Hash of the last signature; on a digest failure the last computed hash is kept
        String hash = null;
        for (Signature signature : signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                // Base64 flag 0 is DEFAULT, which ends the output with a newline, so the returned
                // hash carries a trailing line break.
                hash = new String(Base64.encode(md.digest(), 0));
            } catch (Exception ignored) {
                break;
            }
        }
        return hash;
    }

    /**
     * Returns 0 when the package lookup fails; getVersionName below returns an empty string in the
     * same case.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

}
