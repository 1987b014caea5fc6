package com.valbeno.resno.util;

import android.content.Context;

/**
 * Directories the app writes to.
 */
public class PathUtil {

    /**
     * The application's cache directory (Context.getCacheDir()), where the app update and other
     * downloaded apk files are stored. GenericFileProvider shares files from it as a cache-path.
     */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
