/*
 * Holds process-wide settings as static fields. Build flags, market target and preference key are
 * final, while calendar, language and applicationId are plain mutable statics, so any reassignment
 * is seen by every later reader.
 */
package com.valbeno.common.common;

import com.valbeno.common.enums.AppCalender;
import com.valbeno.common.enums.AppLanguage;

@SuppressWarnings({"ALL", "ConstantConditions"})
public class Config {

    public static final boolean DEVELOP_MODE = true;
    public static final MarketType APP_MARKET = MarketType.PLAYSTORE;

    public static AppCalender APP_CALENDER = AppCalender.JALALI;

    public static final String sharedPreferenceKey = "NODINO";

    public static String applicationId = "YOUR_APPLICATION_ID";
    public static final String resnoAppId = "YOUR_APP_ID";

    public static AppLanguage APP_LANGUAGE = AppLanguage.PERSIAN;

    // Stores the value as given, null included, for all later reads of APP_LANGUAGE.
    public static void setAppLanguage(AppLanguage appLanguage) {
        APP_LANGUAGE = appLanguage;
    }

    public static AppCalender getAppCalender() {
        return APP_CALENDER;
    }

    // Market targets, with APP_MARKET fixing one for the build.
    public enum MarketType {

        PLAYSTORE,
        BAZAAR,
        OWN
    }
}
