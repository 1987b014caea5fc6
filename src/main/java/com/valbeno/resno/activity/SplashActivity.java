/*
 * Splash screen that checks whether a newer build exists, then shows a forced or optional update
 * panel or routes the user to the intro, login or home screen. onCreate first flushes queued ad
 * reports and collects deep-link, item and ticket values from the launch intent. The loadOnline
 * override, and onResume after a pause, run checkAndPrepareApplication, whose callback leads to
 * openHomeActivity. For a user with stored credentials, openHomeActivity builds the target intent
 * into openActivityIntent and then calls login, which calls getMyInformation, which starts that
 * intent. Storage permissions gate the direct download button, and onOnlineRequest and
 * connectionProblem switch between the retry button and the progress wheel.
 */
package com.valbeno.resno.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valbeno.common.common.Config;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.ServiceGeneratorAVM;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.response.AppUpdateModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.util.InstallationUtil;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.NodeItemUtil;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.PathUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Permission request code for the optional flow; it must differ from the forced one because
     * onRequestPermissionsResult and onOnlineRequest branch on the value.
     */
    private int OPTIONAL_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE = 99;
    /**
     * Permission request code for the forced flow, matched in the same places as the optional
     * code.
     */
    private int FORCE_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE = 100;
    /**
     * Extra keys other screens use to pass an item or ticket id into this activity.
     */
    public static String ITEM_ID = "ITEM_ID";
    public static String TICKET_ID = "TICKET_ID";

    /**
     * Target screen prepared by openHomeActivity and started only by getMyInformation after a
     * successful login, so it must be assigned before login runs.
     */
    private Intent openActivityIntent;
    private BaseTextView lblVersionName;
    private ProgressWheel progressWheel;
    private LinearLayout layoutAll, layoutDownloadNewVersion, layoutDownloadNewVersionOptional;
    /**
     * Deep-link reference decoded by getAppLinkData; openHomeActivity only acts on it when both
     * the node code and the item id are non-null.
     */
    private String refNodCode = null;
    private String refItemID = null;
    private String itemID = null;
    private String ticketID = null;
    private BaseButton btnPlayStoreForceDownload, btnRejectOptional, btnDownloadOptional,
            btnPlayStoreOptionalDownload, btnDownload, btnRetry;
    private ProgressBar progressBarOptional;
    /**
     * Server file name of the new build, appended to the download path in forceDownload.
     */
    private String newVersionFile;
    /**
     * Built as app_name plus "-" plus the latest version code; for an app name "App" and code 42
     * it is "App-42", and the download is saved as "App-42.apk".
     */
    private String newVersionName;
    /**
     * Set in onPause so that the next onResume re-runs the update check, for example after
     * returning from the store or installer; it starts false, so the first onResume after onCreate
     * skips the check.
     */
    private boolean pauseActivity = false;


    @Override
    protected void registerWidgets() {
        // Every view used by the listeners and network callbacks is bound here; an id missing from
        // activity_splash leaves its field null.
        lblVersionName = findViewById(R.id.lbl_version_name);
        progressWheel = findViewById(R.id.progress_wheel);
        layoutAll = findViewById(R.id.layout_all);
        layoutDownloadNewVersion = findViewById(R.id.download_new_version_layout);
        layoutDownloadNewVersionOptional = findViewById(R.id.layout_download_new_version_optional);
        btnRejectOptional = findViewById(R.id.btn_reject_optional);
        btnDownload = findViewById(R.id.btn_download);
        btnDownloadOptional = findViewById(R.id.btn_download_optional);
        btnPlayStoreForceDownload = findViewById(R.id.btn_play_store_force_download);
        btnPlayStoreOptionalDownload = findViewById(R.id.btn_play_store_optional_download);
        progressBarOptional = findViewById(R.id.progress_bar_optional);
        btnRetry = findViewById(R.id.btn_retry);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Queued ad reports are sent before anything else; their callbacks do not affect
        // navigation.
        sendPendingInstalledAppsAdInfo();
        sendPendingAdInfos();
        // Deep-link and item values must be read here, before any network callback can call
        // openHomeActivity.
        getAppLinkData();
        getItemIntent();

        // Both checks read the same extras bundle; the second adds null guards for the intent and
        // the bundle, and when both match they assign the same value.
        if (getIntent().getStringExtra(TICKET_ID) != null) {
            ticketID = getIntent().getStringExtra(TICKET_ID);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString(TICKET_ID) != null) {
            ticketID = getIntent().getExtras().getString(TICKET_ID);
        }

        lblVersionName.setText(PackageManagerUtil.getVersionName(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume; runs again only after the activity was paused, so returning
        // from another app repeats the update check.
        if (pauseActivity) {
            checkAndPrepareApplication();
            pauseActivity = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseActivity = true;
    }

    @Override
    public void loadOnline() {
        // The check starts only once the base activity reports being online.
        super.loadOnline();
        checkAndPrepareApplication();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both storage permissions are re-checked instead of reading grantResults; granting only
        // one of them counts as a denial.
        if (requestCode == OPTIONAL_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                optionalDownload();
            } else {

                // A denial is reported with isFinish true and this request code; this class's
                // override does nothing for it, so only the base handling applies.
                onOnlineRequest(layoutAll, OPTIONAL_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE, true, false, getString(R.string.you_haveto_give_sdcard_permission));

            }
        } else if (requestCode == FORCE_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                forceDownload();
            } else {

                onOnlineRequest(layoutAll, FORCE_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE, true, false, getString(R.string.you_haveto_give_sdcard_permission));
            }

        }

    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Both store buttons open the same store page through openPlayStorePage.
        btnPlayStoreForceDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPlayStorePage();

            }
        });

        btnPlayStoreOptionalDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStorePage();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides itself and shows the wheel before restarting the whole update check.
                btnRetry.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                checkAndPrepareApplication();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The direct download runs only when both read and write storage permissions are
                // already granted; otherwise the request's result comes back through
                // onRequestPermissionsResult with the forced code.
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    forceDownload();

                } else {
                    forceDownloadRequestPermission();
                }

            }
        });

        btnDownloadOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the forced button, but the result comes back with the
                // optional code.
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    optionalDownload();
                } else {
                    optionalDownloadRequestPermission();

                }
            }
        });

        btnRejectOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts how many times an optional update was declined; -1 means nothing stored
                // yet, so the first rejection stores 1 and a stored 3 becomes 4.
                int optionalUpdateCounter = SharedPreferencesUtil.loadInt(getString(R.string.shared_preferences_optional_update_suggest_count), -1);

                if (optionalUpdateCounter == -1) {
                    SharedPreferencesUtil.saveInt(getString(R.string.shared_preferences_optional_update_suggest_count), 1);
                } else {
                    optionalUpdateCounter++;
                    SharedPreferencesUtil.saveInt(getString(R.string.shared_preferences_optional_update_suggest_count), optionalUpdateCounter);
                }

                // Declining skips the update and continues to normal routing with an openTime of
                // 0.
                openHomeActivity(0);
            }
        });

    }

    @Override
    protected void connectionProblem(@Nullable View v, boolean connectionError) {
        super.connectionProblem(v, connectionError);

        // Shown whenever the device is offline or a request fails, so the user can restart
        // checkAndPrepareApplication.
        btnRetry.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void onOnlineRequest(@Nullable View v, int requestCode, boolean isFinish, boolean hasNetwork, @Nullable String message) {
        super.onOnlineRequest(v, requestCode, isFinish, hasNetwork, message);

        // isFinish false marks a request starting and shows the wheel; a finished request with
        // code 0 hides the wheel and shows retry only when hasNetwork is false, which is why the
        // update-available path passes true and keeps retry hidden.
        if (!isFinish) {

            btnRetry.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);

        } else if (requestCode == 0) {

            if (!hasNetwork)
                btnRetry.setVisibility(View.VISIBLE);

            progressWheel.setVisibility(View.GONE);

        } else if (requestCode == OPTIONAL_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE) {

        } else if (requestCode == FORCE_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE) {

        }
    }

    private void forceDownload() {

        // Builds for any market other than the one tested here download the APK straight from the
        // server; the else branch hands the user to that market's app or its website instead.
        if (Config.APP_MARKET != Config.MarketType.BAZAAR) {

            final String fileName = newVersionName + ".apk";

            // The progress bar is reset to 0 of 100 before each download so a repeated attempt
            // does not start from the old value.
            progressBarOptional.setMax(100);
            progressBarOptional.setProgress(0);
            progressBarOptional.setVisibility(View.VISIBLE);
            btnDownloadOptional.setVisibility(View.GONE);

            AndroidNetworking.download(Constant.getAVMHttpsHost() + "static/general-file/" + newVersionFile, PathUtil.getCacheDir(this), fileName).setTag(fileName).setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // Converts bytes to a percentage; 512000 of 2048000 bytes gives 0.25 times
                    // 100, so 25.
                    progressBarOptional.setProgress((int) ((double) bytesDownloaded / totalBytes * 100));
                }
            }).startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {

                    // Launches the installer on the cached file, then restores the panel state;
                    // since onPause sets pauseActivity, returning from the installer re-runs the
                    // update check.
                    InstallationUtil.startInstallationIntent(SplashActivity.this, fileName);
                    progressWheel.setVisibility(View.VISIBLE);

                    layoutDownloadNewVersionOptional.setVisibility(View.GONE);
                    progressBarOptional.setVisibility(View.GONE);
                    btnDownloadOptional.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(ANError anError) {

                    // The snackbar call is wrapped so that a failure to show the message does not
                    // stop the UI reset below.
                    try {
                        SnackUtil.makeMessageSnackBar(btnDownload, R.string.download_failed);

                    } catch (Exception e) {
                    }

                    progressWheel.setVisibility(View.VISIBLE);

                    layoutDownloadNewVersionOptional.setVisibility(View.GONE);
                    progressBarOptional.setVisibility(View.GONE);
                    btnDownloadOptional.setVisibility(View.VISIBLE);
                }
            });

        } else {

            btnPlayStoreForceDownload.setVisibility(View.GONE);
            btnPlayStoreOptionalDownload.setVisibility(View.GONE);

            // Opens the details page for this package in the market app when it is installed,
            // otherwise opens the market's web page in a browser.
            if (InstallationUtil.isAppInstalled(this, "com.farsitel.bazaar")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);

            } else {

                Uri uri = Uri.parse("https://cafebazaar.ir/app/com.valbeno.resno/");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);

            }

        }

    }

    private void optionalDownload() {
        if (Config.APP_MARKET != Config.MarketType.BAZAAR) {

            // The market scheme is tried first; if no app can handle it, ActivityNotFoundException
            // triggers the same page over https in a browser.
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        } else {

            // Same market-app-or-browser choice as the else branch of forceDownload.
            if (InstallationUtil.isAppInstalled(this, "com.farsitel.bazaar")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);

            } else {

                Uri uri = Uri.parse("https://cafebazaar.ir/app/com.valbeno.resno/");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);

            }

        }
    }

    private void optionalDownloadRequestPermission() {

        // The user's answer returns through onRequestPermissionsResult with the optional request
        // code.
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPTIONAL_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE);

    }

    private void forceDownloadRequestPermission() {

        // The user's answer returns through onRequestPermissionsResult with the forced request
        // code.
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, FORCE_DOWNLOAD_REQUEST_SDCARD_PERMISSION_REQUEST_CODE);

    }

    public void checkAndPrepareApplication() {

        // Offline devices get the retry button and no request is sent.
        if (!NetworkUtil.isInternetConnected()) {

            connectionProblem(layoutAll, true);

        } else {

            // Signals a request in progress so the wheel is visible while the check runs.
            onOnlineRequest(layoutAll, 0, false, false, null);

            Calendar calendar = Calendar.getInstance();
            // Start time of the check, captured before the call and passed on to openHomeActivity.
            final long openTime = calendar.getTimeInMillis();

            ServiceAPI serviceAPI = ServiceGeneratorAVM.createService(ServiceAPI.class);
            // Sends the installed version code; the server's answer decides between the optional
            // panel, the forced panel or normal routing, and Retrofit delivers this callback on
            // the main thread.
            serviceAPI.checkAppUpdate("YOUR_APP_UPDATE_SIGNATURE", PackageManagerUtil.getVersionCode(this)).enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {

                    ServiceResponse<AppUpdateModel> serviceResponse = (ServiceResponse<AppUpdateModel>) response.body();

                    // A 502 is checked before the body because the body is null for non-2xx
                    // responses; any other error code falls through to the null-body branch and
                    // shows a connection failure.
                    if (response.code() == 502) {

                        serverUpdateMessage();
                        return;
                    }

                    if (serviceResponse == null) {

                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                        return;
                    }

                    if (serviceResponse.getStatus() != ResponseStatus.SUCCESS) {

                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                        return;

                    } else {

                        // Both update kinds store the file and name needed by the download
                        // buttons; only the panel shown differs, and no new version means
                        // continuing straight to routing.
                        if (serviceResponse.getData().isNewVersionAvailable()) {

                            // hasNetwork is true here so the retry button stays hidden while an
                            // update panel is on screen.
                            onOnlineRequest(layoutAll, 0, true, true, null);

                            if (!serviceResponse.getData().isForceUpdate()) {

                                newVersionFile = serviceResponse.getData().getAppFile();
                                newVersionName = getString(R.string.app_name) + "-" + serviceResponse.getData().getLastVersionCode();
                                progressWheel.setVisibility(View.GONE);
                                layoutDownloadNewVersionOptional.setVisibility(View.VISIBLE);
                                return;

                            }

                            newVersionFile = serviceResponse.getData().getAppFile();
                            newVersionName = getString(R.string.app_name) + "-" + serviceResponse.getData().getLastVersionCode();
                            progressWheel.setVisibility(View.GONE);
                            layoutDownloadNewVersion.setVisibility(View.VISIBLE);

                        } else {

                            openHomeActivity(openTime);

                        }

                    }

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                    if (t.toString().contains("java.net.SocketTimeoutException")) {
                    }

                    try {
                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }

                }

            });

        }

    }

    private void setAdInfo(@NonNull AdInfoDTO adInfoDTO, final String packageName) {

        // Stored users send the report with their session cookie; others send it without one.
        ServiceAPI serviceAPI = Main.userEntity.isSelfUser() ?
                ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()) :
                ServiceGenerator.createService(ServiceAPI.class);

        serviceAPI.setAdInfo(adInfoDTO).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                ServiceResponse<Boolean> serviceResponse = (ServiceResponse<Boolean>) response.body();

                if (response.code() == 502) {
                    serverUpdateMessage();
                    return;
                }

                // A 401 means the session is no longer valid, so the user is logged out and the
                // report is dropped.
                if (response.code() == 401) {
                    Main.logout();
                    return;
                }

                if (serviceResponse == null) {
                    return;
                }

                // Only install reports pass a package name; sendPendingAdInfos passes an empty
                // string, so those successes remove nothing from the pending installs.
                if (packageName != null && !packageName.equals(""))
                    Main.removeFromPendingAppInstall(packageName);

            }

            // Failures are ignored, so nothing is removed from the pending installs on a failed
            // send.
            @Override
            public void onFailure(Call call, Throwable t) {
            }

        });

    }

    private void openHomeActivity(final long openTime) {

        // Routing: intro seen and stored user goes home through login; intro seen and no user goes
        // to login; intro not seen but a stored user with a deep link goes home through login; no
        // user with a deep link goes to login; everything else goes to the intro.
        if (SharedPreferencesUtil.loadBoolean(getString(R.string.shared_preferences_show_intro), false)) {

            if (Main.userEntity.isSelfUser()) {

                openActivityIntent = new Intent(SplashActivity.this, HomeActivity.class);

                openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openActivityIntent.setPackage("com.valbeno.resno");

                // Deep-link extras are written first, so an ITEM_ID extra from the launch intent
                // written next overrides refItemID under the same key.
                if (refItemID != null && refNodCode != null) {
                    openActivityIntent.putExtra(HomeActivity.NODE_CODE, refNodCode);
                    openActivityIntent.putExtra(HomeActivity.ITEM_ID, refItemID);
                }

                if (itemID != null)
                    openActivityIntent.putExtra(HomeActivity.ITEM_ID, itemID);

                if (ticketID != null)
                    openActivityIntent.putExtra(HomeActivity.TICKET_ID, ticketID);

                // login does not start the intent itself; getMyInformation starts
                // openActivityIntent once the account data is saved.
                login();

            } else {

                openActivityIntent = new Intent(SplashActivity.this, LoginActivity.class);
                openActivityIntent.setPackage("com.valbeno.resno");
                openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(openActivityIntent);
                finish();
            }

        } else if (Main.userEntity.isSelfUser() && refItemID != null && refNodCode != null) {

            // Same home intent as the intro-seen branch, used when a stored user arrives through a
            // deep link before seeing the intro.
            openActivityIntent = new Intent(SplashActivity.this, HomeActivity.class);
            openActivityIntent.setPackage("com.valbeno.resno");
            openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (refItemID != null && refNodCode != null) {
                openActivityIntent.putExtra(HomeActivity.NODE_CODE, refNodCode);
                openActivityIntent.putExtra(HomeActivity.ITEM_ID, refItemID);
            }

            if (itemID != null)
                openActivityIntent.putExtra(HomeActivity.ITEM_ID, itemID);

            if (ticketID != null)
                openActivityIntent.putExtra(HomeActivity.TICKET_ID, ticketID);

            login();

        } else if (!Main.userEntity.isSelfUser() && refItemID != null && refNodCode != null) {
            // The login screen is opened and the splash closes, leaving the deep-link values
            // behind.
            openLoginActivity();
            finish();
        } else {
            // Fallback for first launches without a usable deep link.
            Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
            intent.setPackage("com.valbeno.resno");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }

    private void sendPendingInstalledAppsAdInfo() {

        // Each metadata value of each pending install report is treated as a package name; a
        // report is sent once for every listed package that is now installed.
        if (Main.getPendingAppInstall() != null) {

            List<AdInfoDTO> adInfoDTOs = Main.getPendingAppInstall();

            for (int i = 0; i < adInfoDTOs.size(); i++) {

                HashMap<String, String> map = adInfoDTOs.get(i).getMetadata();

                for (String key : map.keySet()) {

                    if (InstallationUtil.isAppInstalled(SplashActivity.this, map.get(key)))
                        setAdInfo(adInfoDTOs.get(i), map.get(key));

                }

            }

        }

    }

    private void sendPendingAdInfos() {
        if (Main.getPendingAdInformation() != null && Main.getPendingAdInformation().size() > 0) {

            // The list and its size are fetched from Main on every pass, and each entry is sent
            // with an empty package name.
            for (int i = 0; i < Main.getPendingAdInformation().size(); i++) {

                setAdInfo(Main.getPendingAdInformation().get(i), "");

            }

        }
    }

    private void getAppLinkData() {

        // Read the node code and item id from a deep link
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // For the app's own scheme the encoded reference is the host, and for plain http it is
            // the last path segment; both are decoded into node code and item id, and other
            // schemes leave the fields null.
            if (data.getScheme().equals(getString(R.string.appScheme)) && data.getHost() != null && !data.getHost().equals("")) {
                String input = data.getHost();
                refNodCode = NodeItemUtil.decoder(input).getNodeCode();
                refItemID = NodeItemUtil.decoder(input).getItemID();
            }

            if (data.getScheme().equals("http")) {
                String input = data.getLastPathSegment();
                refNodCode = NodeItemUtil.decoder(input).getNodeCode();
                refItemID = NodeItemUtil.decoder(input).getItemID();
            }
        }

    }

    private void getItemIntent() {
        // Item id passed by another screen; it takes precedence over the deep-link item id in
        // openHomeActivity.
        if (getIntent().getStringExtra(SplashActivity.ITEM_ID) != null) {
            itemID = getIntent().getStringExtra(SplashActivity.ITEM_ID);
        }
    }

    private void getTicketIntent() {
        if (getIntent().getStringExtra(SplashActivity.TICKET_ID) != null) {
            ticketID = getIntent().getStringExtra(SplashActivity.TICKET_ID);
        }
    }

    private void login() {

        // Logs in only when both phone number and password are stored; otherwise the login screen
        // is opened without closing the splash.
        if (SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_phone_number), null) != null && SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_password), null) != null) {

            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

            // The device token is sent with an "AND-" prefix alongside the stored phone number and
            // password.
            serviceAPI.login(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_phone_number), null), SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_password), null), "AND-" + FirebaseInstanceId.getInstance().getToken()).enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {

                    ServiceResponse<String> serviceResponse = (ServiceResponse<String>) response.body();

                    if (response.code() == 502) {
                        serverUpdateMessage();
                        return;
                    }

                    // A null body, like a rejected login below, clears the stored credentials,
                    // rebuilds the user and opens the login screen.
                    if (serviceResponse == null) {
                        SharedPreferencesUtil.remove(Main.appContext.getString(R.string.shared_preferences_phone_number));
                        SharedPreferencesUtil.remove(Main.appContext.getString(R.string.shared_preferences_password));
                        Main.reBuildSelfUser();
                        openLoginActivity();
                        return;
                    }

                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                        // The token is saved in cookie form, so data "abc" is stored as
                        // "shoptoken=abc", before the account data is fetched.
                        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + serviceResponse.getData());
                        getMyInformation();
                    } else {

                        SharedPreferencesUtil.remove(Main.appContext.getString(R.string.shared_preferences_phone_number));
                        SharedPreferencesUtil.remove(Main.appContext.getString(R.string.shared_preferences_password));
                        Main.reBuildSelfUser();
                        openLoginActivity();
                    }

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure shows the retry button because hasNetwork is false.
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                }

            });

        } else {

            openActivityIntent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(openActivityIntent);

        }

    }

    private void getMyInformation() {

        // Uses the session cookie obtained by the preceding login.
        Call<ServiceResponse<AccountModel>> call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).getMyInformation();
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                ServiceResponse<AccountModel> serviceResponse = (ServiceResponse<AccountModel>) response.body();

                if (response.code() == 502) {
                    serverUpdateMessage();
                    return;
                }

                if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                    return;
                }

                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_received_push_messsage), null);

                    // Account node codes and user id are saved before the prepared target screen
                    // is started and the splash is closed.
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_node_code), serviceResponse.getData().getNodeCode());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_parent_node_code), serviceResponse.getData().getParentNodeCode());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_user_id), serviceResponse.getData().getId());

                    startActivity(openActivityIntent);
                    finish();

                } else {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    // Wrapped so that an exception while showing the error does not propagate out
                    // of the callback.
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                } catch (Exception e) {
                }
            }

        });

    }

    private void openLoginActivity() {
        // Does not finish the splash; callers that need it closed call finish themselves.
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void openPlayStorePage() {

        // The market scheme is tried first, with the https store page as a fallback when no app
        // handles it.
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }


}
