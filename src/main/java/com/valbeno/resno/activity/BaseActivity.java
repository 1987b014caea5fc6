/*
 * Gives every screen a common setup: on creation it colors the status bar, enables the up button,
 * reads intent extras and applies the app language, and setContentView then runs a fixed chain of
 * hooks that subclasses override. A receiver for the NETWORK_OK action is registered only between
 * onResume and onPause, and each broadcast reruns executeLoader. executeLoader calls loadOnline
 * when the network is up and connectionProblem otherwise. It also offers shared helpers for the
 * soft keyboard, request messages and a server-update dialog.
 */
package com.valbeno.resno.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valbeno.common.common.Config;
import com.valbeno.resno.R;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.dialog.MessageDialog;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String NETWORK_CONNECTION_MESSAGE = "NETWORK_OK";
    private InputMethodManager inputMethodManager;
    private BroadcastReceiver networkBroadcastReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21, and the color only shows when translucent status is
        // cleared and system bar backgrounds are drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        // The action bar is null when the theme provides none.
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Runs inside the subclass's super.onCreate, so extras are read before the subclass
        // inflates its layout and the hooks can use them.
        getExtra();
        setLanguage();

        // Created once here; onResume registers it and onPause unregisters it, so it listens only
        // while the screen is in front.
        networkBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onInternetConnected();
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(networkBroadcastReceiver, new IntentFilter(NETWORK_CONNECTION_MESSAGE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any item other than home goes to the options-menu handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // The hooks run in this order on every call: widgets are bound first so the recycler
        // setup, adapter, loader and listeners can use them.
        super.setContentView(layoutResID);
        registerWidgets();
        initRecyclerView();
        setRecyclerAdapter();
        executeLoader();
        setListeners();

    }

    protected void setLanguage() {
        // Copies the current configuration and sets its locale from Config.APP_LANGUAGE; any other
        // language value leaves the locale as it was.
        Configuration config = new Configuration(this.getResources().getConfiguration());
        switch (Config.APP_LANGUAGE) {
            case PERSIAN:
                config.locale = new Locale("fa");
                break;
            case ENGLISH:
                config.locale = new Locale("en");
        }
        this.onConfigurationChanged(config);
        this.getBaseContext()
                .getResources()
                .updateConfiguration(config,
                        this.getBaseContext().getResources().getDisplayMetrics()
                );
    }

    protected void executeLoader() {
        if (NetworkUtil.isInternetConnected()) {
            this.loadOnline();
        } else {
            // With a null view and showSnackBar false, the base version shows nothing; subclasses
            // override connectionProblem to react.
            connectionProblem(null, false);
        }
    }

    protected void loadOffline() {

    }

    public void loadOnline() {

    }

    protected void connectionProblem(@Nullable View view, boolean showSnackBar) {
        if (showSnackBar && view != null) {
            SnackUtil.makeMessageSnackBar(view, R.string.internet_connection_failed);
        }
    }

    /**
     * Called by the NETWORK_OK receiver, so a connection broadcast retries the load.
     */
    protected void onInternetConnected() {
        executeLoader();
    }

    public void toggleKeyboard(boolean showKeyboard, View currentFocus) {
        // The manager is fetched on first use and then cached.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (showKeyboard) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Hiding needs a non-null currentFocus for its window token.
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getApplicationWindowToken(), 0);
        }
    }

    protected void onOnlineRequest(@Nullable View view, int requestCode, boolean isFinished, boolean isSuccessful, @Nullable String message) {
        // The base version only shows the message, and only when both view and message are
        // non-null; requestCode and the flags are left to overriding classes.
        if (view != null && message != null) {
            SnackUtil.makeMessageSnackBar(view, message);
        }
    }

    protected void notifyRecyclerAdapter() {
    }

    protected void setRecyclerAdapter() {
    }

    protected void initRecyclerView() {
    }

    protected void setListeners() {
    }

    protected abstract void registerWidgets();

    /**
     * Tells that the server is being updated; closing the dialog also closes this screen.
     */
    public void serverUpdateMessage() {
        MessageDialog messageDialog = new MessageDialog(this, DialogType.SERVER_UPDATE);
        messageDialog.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageDialog.show();
    }

    protected void getExtra() {
        // Override to read intent extras before the layout is inflated
    }
}
