/*
 * Turns incoming push data messages into notifications or screens. onMessageReceived reads the
 * "type" entry and picks a NotificationType. For each type it stores the target Intent in the
 * static intent field and then calls buildNotification, which wraps that field in a PendingIntent
 * and posts it only while showNotify is true. That order must hold, since buildNotification reads
 * whatever intent was set last. For URL messages the intent is set and the notification posted
 * later, inside a Retrofit callback. POPUP values are also appended to a JSON list in the "NODINO"
 * preferences, and any other type opens HomeActivity with no notification.
 */
package com.valbeno.resno.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.PopupMessageActivity;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.SplashActivity;
import com.valbeno.resno.common.enums.NotificationType;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Rebuilt each time a notification is posted, so it holds the PendingIntent of the latest one.
     */
    PendingIntent notifyPendingIntent;

    // Share preferences
    private static SharedPreferences sharedPreferences;
    /**
     * These static handles are written only by the POPUP case and point at the same "NODINO" file
     * that SharedPreferencesUtil reads.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Gates buildNotification. Each case that posts sets it first, and POPUP clears it while the
     * app is in the foreground.
     */
    private boolean showNotify = true;
    /**
     * Set to this service on every message, so the NEW_CHAT and POPUP cases can build and start
     * intents from it.
     */
    private static Context context;

    /**
     * Target of the next notification, shared by onMessageReceived, the URL callback and
     * buildNotification; it must be assigned before buildNotification runs.
     */
    private static Intent intent;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Looper.prepare throws if the thread already has a looper, hence the check first.
        if (Looper.myLooper() == null)
            Looper.prepare();
        context = this;

        // Messages with no data, no "type" or a type that is not a NotificationType constant are
        // ignored.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0 && remoteMessage.getData().get("type") != null) {
            NotificationType type;
            try {
                // valueOf needs the exact, case-sensitive constant name; anything else throws and
                // the message is dropped.
                type = NotificationType.valueOf(remoteMessage.getData().get("type"));
            } catch (IllegalArgumentException e) {
                return;
            }
            switch (type) {
                case ITEM:
                    showNotify = true;
                    // Item pushes open SplashActivity with the pushed value as the item id extra.
                    intent = new Intent(this, SplashActivity.class);
                    intent.setPackage("com.valbeno.resno");
                    intent.putExtra(HomeActivity.ITEM_ID, remoteMessage.getData().get("value"));
                    buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                    break;
                case URL:
                    showNotify = true;
                    // The pushed value is exchanged for a token through the API. The last known
                    // latitude and longitude are sent as text when a location exists, empty
                    // strings otherwise, and the Android id is always sent.
                    ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    Call callToken;
                    if (Main.getLastLocation() != null)
                        callToken = api.getToken(remoteMessage.getData().get("value"), "", "", "" + Main.getLastLocation().getLatitude(), "" + Main.getLastLocation().getLongitude(), "" + PackageManagerUtil.getAndroidId());
                    else
                        callToken = api.getToken(remoteMessage.getData().get("value"), "", "", "", "", "" + PackageManagerUtil.getAndroidId());
                    // Asynchronous: the notification is posted only if the response body exists
                    // and reports SUCCESS. A null body, another status or a network failure drops
                    // the message without notice.
                    callToken.enqueue(new Callback<ServiceResponse>() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse serviceResponse = (ServiceResponse) response.body();
                            if (serviceResponse == null) return;
                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                // The static intent is overwritten inside the callback, so the
                                // buildNotification call just below picks up this view intent.
                                intent = new Intent(); //Implicit intent
                                intent.setAction(Intent.ACTION_VIEW); //Action to perform
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The link is the HTTPS host followed by "url/clix/" and the token
                                // from the response data.
                                intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                                buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }
                    });
                    break;
                case POPUP:
                    // This first check sets showNotify before the buildNotification call below, so
                    // an app already in front gets no notification, only the popup screen.
                    if (isForeground("com.valbeno.resno")) {
                        showNotify = false;
                    } else {
                        showNotify = true;
                    }

                    // Loads the stored JSON list of popup values. With nothing stored Gson returns
                    // null, which the next branch treats like an empty list by starting a new one.
                    ArrayList<String> popupMessages = new Gson().fromJson(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_received_push_messsage), null), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (popupMessages != null && !popupMessages.isEmpty()) {
                        popupMessages.add(remoteMessage.getData().get("value"));
                    } else {
                        popupMessages = new ArrayList<>();
                        popupMessages.add(remoteMessage.getData().get("value"));
                    }
                    //Save received message
                    sharedPreferences = getSharedPreferences("NODINO", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.shared_preferences_received_push_messsage), new Gson().toJson(popupMessages));
                    editor.apply();

                    // When the notification is tapped, HomeActivity receives the value as the
                    // POPUP extra.
                    intent = new Intent(this, HomeActivity.class);
                    intent.setPackage("com.valbeno.resno");
                    intent.putExtra(HomeActivity.POPUP, remoteMessage.getData().get("value"));
                    buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                    if (isForeground("com.valbeno.resno")) {
                        showNotify = false;
                        // This local intent shadows the static field and carries no extras; the
                        // values exist only in the stored list. NEW_TASK is required to start an
                        // activity from a Service context.
                        Intent intent = new Intent(context, PopupMessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        showNotify = true;
                    }
                    break;
                case NEW_TICKET:
                    showNotify = true;
                    intent = new Intent(this, SplashActivity.class);
                    intent.setPackage("com.valbeno.resno");

                    Bundle bundle = new Bundle();
                    // String.valueOf turns a missing value into the text "null" rather than null.
                    bundle.putString(SplashActivity.TICKET_ID, String.valueOf(remoteMessage.getData().get("value")));
                    intent.putExtras(bundle);
                    buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                    break;
                case NEW_CHAT:
                    showNotify = true;
                    // The sender's node code, profile image and id (taken from value) travel as
                    // one JSON TeamMember extra. SINGLE_TOP reuses a HomeActivity already on top
                    // instead of stacking another.
                    TeamMember teamMember = new TeamMember();
                    intent = new Intent(context, HomeActivity.class);
                    teamMember.setNodeCode(remoteMessage.getData().get("userNodeCode"));
                    teamMember.setProfileImg(remoteMessage.getData().get("userProfileImage"));
                    teamMember.setId(remoteMessage.getData().get("value"));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(HomeActivity.CHAT_TEAM_MEMBER, new Gson().toJson(teamMember));
                    buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                    break;
                default:
                    // Any other type opens HomeActivity at once, with no notification.
                    intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Does nothing when showNotify is false. Title and body arrive URL-encoded, e.g.
     * "Hello%20World+1" decodes to "Hello World 1". A null or malformed value leaves that text
     * null.
     */
    private void buildNotification(String title, String body) {
        if (showNotify) {
            String decodeTitle = null;
            try {
                decodeTitle = URLDecoder.decode(title, "UTF-8");
            } catch (Exception ignored) {
            }

            String decodeBody = null;
            try {
                decodeBody = URLDecoder.decode(body, "UTF-8");
            } catch (Exception ignored) {
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent matching an earlier
            // one keeps its entry and takes the new extras.
            notifyPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "")
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle(decodeTitle)
                    .setContentText(decodeBody)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(notifyPendingIntent)
                    .setSound(uri)
                    .setAutoCancel(true);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // Fixed id 1, so each new notification replaces the one still shown.
            notificationManagerCompat.notify(1, builder.build());
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with myPackage; true means
     * that app is in front.
     */
    public boolean isForeground(String myPackage) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().equals(myPackage)) return true;
        return false;
    }
}
