package com.valbeno.resno.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class InstallationUtil {

    /**
     * Sends application installation intent with given filename
     *
     * @param context  Application Context
     * @param filename filename in Application's cache directory
     */
    public static void startInstallationIntent(Context context, String filename) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider's declared one. For package
            // com.valbeno.resno it is
            // "com.valbeno.resno.com.valbeno.resno.util.GenericFileProvider".
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.valbeno.resno.util.GenericFileProvider",
                    new File(PathUtil.getCacheDir(context), filename));
        } else {
            uri = Uri.fromFile(new File(PathUtil.getCacheDir(context), filename));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Check application installed in device or not
     *
     * @param context     Application Context
     * @param packageName Application package name
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Linear scan over all installed packages. A null or empty list gives false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (!ListUtils.isEmpty(packageInfos)) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Launch application installed in device with given package name
     *
     * @param context     Application Context
     * @param packageName Application package name
     */
    public static void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null for a package with no launcher activity, so the
        // package must be launchable.
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    public static class ListUtils {
        /**
         * Null counts as empty.
         */
        static boolean isEmpty(List list) {
            return list == null || list.size() <= 0;
        }
    }
}
