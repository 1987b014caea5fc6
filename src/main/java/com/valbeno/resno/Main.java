/*
 * Application class whose onCreate fills the static fields that every helper below depends on:
 * appContext, four font weights, the analytics instance and the self user. All helpers must run
 * after onCreate. The helpers keep app state in SharedPreferences as Gson JSON: a list of pending
 * app installs, pending ad information, a map of "seen type" entries and the last location. Each
 * getter parses the stored text again on every call, so callers get a fresh copy, and a change is
 * kept only when it is saved back.
 */
package com.valbeno.resno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import co.ronash.pushe.Pushe;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.resno.activity.LoginActivity;
import com.valbeno.resno.common.entity.UserEntity;
import com.valbeno.resno.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main extends MultiDexApplication {

    /**
     * Set in onCreate. Every static helper uses it to resolve preference key strings, so calling
     * them before onCreate throws.
     */
    public static Context appContext;
    private static Typeface iranSansRegular;
    private static Typeface iranSansBold;
    private static Typeface iranSansLight;
    private static Typeface iranSansMedium;

    public static UserEntity userEntity;
    private static FirebaseAnalytics firebaseAnalytics;
    private static Location lastLocation;

    public static void reBuildSelfUser() {
        userEntity = UserEntity.buildSelfUser();
    }

    /**
     * Reads the stored list, appends the entry and writes the whole list back. No duplicate check
     * is made, so adding the same ad twice stores it twice.
     */
    public static void addPendingPackageName(AdInfoDTO adInfoDTO) {
        if (Main.getPendingAppInstall() != null) {
            List<AdInfoDTO> list = Main.getPendingAppInstall();
            list.add(adInfoDTO);
            savePendingAppInstall(list);
        } else {
            List<AdInfoDTO> list = new ArrayList<>();
            list.add(adInfoDTO);
            savePendingAppInstall(list);
        }
    }

    public static void savePendingAppInstall(List<AdInfoDTO> adInfoDTO) {
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), new Gson().toJson(adInfoDTO));
    }

    /**
     * An entry is dropped when any value in its metadata map equals the package name. Nothing
     * happens when no list is stored.
     */
    public static void removeFromPendingAppInstall(String packageName) {
        if (Main.getPendingAppInstall() != null) {
            List<AdInfoDTO> list = Main.getPendingAppInstall();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i).getMetadata();
                for (String s : map.keySet()) {
                    if (map.get(s).equals(packageName)) {
                        list.remove(i);
                    }
                }
            }
            if (list.size()>0){
                savePendingAppInstall(list);
            }else {
                // Gson writes null as the text "null". getPendingAppInstall parses that back to
                // null, so callers see the same result as when nothing was stored.
                savePendingAppInstall(null);
            }
        }
    }

    public static void savePendingAdInformation(List<AdInfoDTO> adInfoDTOs) {
        SharedPreferencesUtil.saveString(
                appContext.getString(R.string.shared_preferences_pending_ad_info)
                , new Gson().toJson(adInfoDTOs));
    }

    /**
     * The phone number, password and "shoptoken" session keys are cleared, the in-memory self user
     * is rebuilt, and the login screen is opened.
     */
    public static void logout() {
        SharedPreferencesUtil.remove(appContext.getString(R.string.shared_preferences_phone_number));
        SharedPreferencesUtil.remove(appContext.getString(R.string.shared_preferences_password));
        reBuildSelfUser();
        SharedPreferencesUtil.remove("shoptoken");
        Intent intent = new Intent(appContext, LoginActivity.class);
        // The activity is started from the application context, which is not an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Uses the same match rule as removeFromPendingAppInstall: true as soon as any metadata value
     * of any pending entry equals the name.
     */
    public static boolean isPackageNameExist(String packageName) {
        List<AdInfoDTO> list = Main.getPendingAppInstall();
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = list.get(i).getMetadata();
            for (String s : map.keySet()) {
                if (map.get(s).equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Typeface getIranSansRegular() {
        return iranSansRegular;
    }

    public static Typeface getIranSansBold() {
        return iranSansBold;
    }

    public static Typeface getIranSansLight() {
        return iranSansLight;
    }

    public static Typeface getIranSansMedium() {
        return iranSansMedium;
    }

    public static String getParentNodeCode() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_parent_node_code), null);
    }

    public static String getOwnNodeCode() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_node_code), null);
    }

    public static String getInstallId() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_install_id), null);
    }

    /**
     * Returns null when no list is stored. Otherwise it returns a newly parsed list that the
     * caller may change.
     */
    public static List<AdInfoDTO> getPendingAppInstall() {
        if(SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), null)!=null){
            return new Gson().fromJson(SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), null), new TypeToken<List<AdInfoDTO>>() {
            }.getType());
        }else {
            return null;
        }
    }

    /**
     * Unlike getPendingAppInstall, this parses without first checking that anything is stored.
     */
    public static List<AdInfoDTO> getPendingAdInformation() {
        return new Gson().fromJson(
                SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_ad_info), null)
                , new TypeToken<List<AdInfoDTO>>() {
                }.getType());
    }

    /**
     * The "Cookie" header takes the stored "shoptoken" value, and that value is null when no
     * session is stored.
     */
    public static HashMap<String, String> getSessionCookie() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Cookie", SharedPreferencesUtil.loadString("shoptoken", null));
        return map;
    }

    /**
     * The stored JSON is parsed as a raw HashMap. The values come back as Strings because the save
     * methods below write only strings.
     */
    public static HashMap<String, String> getCachedSeenTypes() {
        HashMap<String, String> map = null;
        if (SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null) != null) {
            map = new Gson().fromJson(
                    SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null)
                    , HashMap.class);
            return map;
        }
        return null;
    }

    public static String getCachedSeenTypeValue(String key) {
        String value = null;
        if (SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null) != null) {
            HashMap<String, String> map = new Gson().fromJson(
                    SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null)
                    , HashMap.class);
            value = map.get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Stores "movieId,time," under the key, with an empty third field. For example, movie "12" at
     * time "300" is stored as "12,300,". Any earlier entry for the key is replaced.
     */
    public static void saveCahcedSeenType(String key, String movieId, String time) {
        HashMap<String, String> map;
        if (getCachedSeenTypes() != null) {
            map = getCachedSeenTypes();
        } else {
            map = new HashMap<>();
        }
        map.put(key, movieId + "," + time + ",");
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_cached_seen_types), new Gson().toJson(map));
        Log.d("cached", SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null));
    }

    /**
     * Same as the three-argument form, but the third field holds updateMills, for example
     * "12,300,1500".
     */
    public static void saveCahcedSeenType(String key, String movieId, String time, long updateMills) {
        HashMap<String, String> map;
        if (getCachedSeenTypes() != null) {
            map = getCachedSeenTypes();
        } else {
            map = new HashMap<>();
        }
        map.put(key, movieId + "," + time + "," + updateMills);
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_cached_seen_types), new Gson().toJson(map));
        Log.d("cached", SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_seen_types), null));
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Rebuilds a Location from the persisted copy, not from the static field, so the value
     * survives a process restart. The stored text is split on "," into latitude and longitude, and
     * the provider is empty.
     */
    public static Location getLastLocation() {
        if (SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_location), null) != null) {
            HashMap<String, String> map = new Gson().fromJson(
                    SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_cached_location), null)
                    , new TypeToken<HashMap<String, String>>() {
                    }.getType());
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(map.get("location").split(",")[0]));
            location.setLongitude(Double.parseDouble(map.get("location").split(",")[1]));
            return location;
        }
        return null;
    }

    public static void setLastLocation(Location lastLocation) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Stored as "latitude,longitude" under the key "location", for example "35.7,51.4".
        hashMap.put("location", lastLocation.getLatitude() + "," + lastLocation.getLongitude());
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_cached_location), new Gson().toJson(hashMap));
        Main.lastLocation = lastLocation;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appContext = getApplicationContext();

        iranSansRegular = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
        iranSansBold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        iranSansLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        iranSansMedium = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Medium.ttf");
        userEntity = UserEntity.buildSelfUser();
        Pushe.initialize(this, false);
    }

}
