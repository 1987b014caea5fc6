package com.valbeno.resno.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Classifies the screen by its diagonal in inches.
 */
public class DeviceInchesUtil {

    private static final double SMALL_MAX_INCHES = 5.0;

    private Context context;

    public DeviceInchesUtil(Context context) {
        this.context = context;
    }

    /**
     * "SMALL" for a diagonal under 5 inches, "LARGE" otherwise.
     */
    public String getSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        double inches = Math.sqrt(width * width + height * height);
        return inches < SMALL_MAX_INCHES ? "SMALL" : "LARGE";
    }
}
