/*
 * Base screen fragment that runs a load-and-display cycle for its subclasses. onViewCreated has
 * the subclass bind its widgets, then sets up the recycler view and adapter. It loads only on the
 * first view; later views refresh the adapter from kept data. Loading branches on connectivity
 * into loadOnline or connectionProblem. A broadcast receiver, registered between onResume and
 * onPause, runs the load again when a network broadcast arrives while connected. Any widget field
 * may stay null, so the helpers check each one before use.
 */
package com.valbeno.resno.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    /**
     * Broadcast action the receiver listens for; a sender must use this exact string for a reload
     * to happen.
     */
    public static final String NETWORK_CONNECTION_MESSAGE = "NETWORK_OK";

    private BroadcastReceiver broadcastReceiver;
    protected View mainView;
    /**
     * Page counter for paged loads; it starts at 1 and a swipe refresh resets it to 1.
     */
    protected int currentPage = 1;
    protected boolean pauseFragment = false;
    protected RecyclerView.LayoutManager layoutManager = null;
    protected BaseRecyclerView recyclerView = null;
    protected SwipeRefreshLayout swipeRefreshLayout = null;
    protected ProgressWheel progressWheel = null;
    protected BaseTextView errorView = null;
    protected LinearLayout layoutConnectionProblem = null;
    protected LinearLayout layoutAll = null;
    protected BaseButton btnRetry = null;
    protected Call call = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainView is null only on this instance's first view, or after a subclass clears it. That
        // decides between a full load and reusing the kept data.
        boolean isFirst = mainView == null;
        mainView = view;
        // Subclasses fill the widget fields here, so this must run before the setup calls that
        // read them.
        registerWidgets();
        initRecyclerView();
        setRecyclerAdapter();
        setAdapter();
        if (isFirst)
            executeLoader();
        else
            notifyRecyclerAdapter();
        setListeners();

        // Created here so that onResume, which comes later, has a receiver to register.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtil.isInternetConnected())
                    onInternetConnected();

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Registered only while resumed and unregistered in onPause, so a network broadcast
            // triggers a reload only on a resumed fragment.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(NETWORK_CONNECTION_MESSAGE));
        }
        Main.getFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    protected void initRecyclerView() {
        if (recyclerView != null) {
            try {
                // A layout manager already on the recycler view is kept. Subclasses assign
                // layoutManager before calling this, so there is one to install.
                if (recyclerView.getLayoutManager() == null)
                    recyclerView.setLayoutManager(layoutManager);
            } catch (Exception e) {
            }
            // The progress wheel starts as the empty view but hidden; loadOnline shows it once a
            // load begins.
            recyclerView.setEmptyView(progressWheel);
            recyclerView.setEmptyViewVisibility(View.GONE);
            recyclerView.setItemAnimator(null);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.md_indigo_500, R.color.md_blue_500, R.color.md_light_blue_500,
                    R.color.md_cyan_500, R.color.md_teal_500, R.color.md_green_500,
                    R.color.md_light_green_500, R.color.md_lime_500, R.color.md_yellow_500,
                    R.color.md_amber_500, R.color.md_orange_500, R.color.md_deep_orange_500,
                    R.color.md_brown_500, R.color.md_red_500, R.color.md_pink_500,
                    R.color.md_purple_500, R.color.md_deep_purple_500);
        }
    }

    protected void notifyRecyclerAdapter() {
        if (swipeRefreshLayout != null) {
            // Stops the pull-to-refresh indicator, then disables and re-enables the gesture,
            // leaving it enabled.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }


    protected void executeLoader() {
        // Offline, the base connectionProblem shows nothing, since it gets no root view and a
        // false snackbar flag. Subclasses override it to change the layout.
        if (NetworkUtil.isInternetConnected())
            loadOnline();
        else
            connectionProblem(null, false);
    }

    protected void onInternetConnected() {
        executeLoader();
    }

    public void loadOnline() {
        // The base version only shows the empty view, the progress wheel, and only when both
        // recycler and error views exist. Subclasses replace it with the real request.
        if (recyclerView != null && errorView != null)
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
    }

    protected void loadOffline() {
        connectionProblemVisibility(true);
    }

    protected void setListeners() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe restarts from the first page, while the retry button below reloads
                    // without resetting currentPage.
                    currentPage = 1;
                    executeLoader();
                }
            });
        }
        if (btnRetry != null) {
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeLoader();
                }
            });
        }
    }

    protected abstract void registerWidgets();

    protected void connectionProblemVisibility(boolean visible) {
        // Swaps between the connection problem layout and the content views (recycler, progress
        // and error), showing one side and hiding the other.
        if (visible) {
            if (layoutConnectionProblem != null)
                layoutConnectionProblem.setVisibility(View.VISIBLE);
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
            if (progressWheel != null)
                progressWheel.setVisibility(View.GONE);
            if (errorView != null)
                errorView.setVisibility(View.GONE);
        } else {
            if (layoutConnectionProblem != null)
                layoutConnectionProblem.setVisibility(View.GONE);
            if (recyclerView != null)
                recyclerView.setVisibility(View.VISIBLE);
            if (progressWheel != null)
                progressWheel.setVisibility(View.VISIBLE);
            if (errorView != null)
                errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void connectionProblem(@Nullable View rootView, boolean showSnackBar) {
        // A snackbar needs both the flag and a root view; any exception while showing it is
        // ignored.
        if (showSnackBar && rootView != null) {
            try {
                SnackUtil.makeMessageSnackBar(rootView, R.string.internet_connection_failed);
            } catch (Exception e) {
            }
        }
    }

    protected void onOnlineRequest(@Nullable View rootView, int requestCode, boolean finished, boolean success, @Nullable String message) {
        // Shows the message only while the fragment is attached and both view and message are
        // given. Subclasses call this first, then use finished and success to switch their own
        // views.
        if (rootView != null && message != null && isAdded()) {
            try {
                SnackUtil.makeMessageSnackBar(rootView, message);
            } catch (Exception e) {
            }
        }
    }

    protected void setRecyclerAdapter() {
    }

    protected void setAdapter() {
    }
}
