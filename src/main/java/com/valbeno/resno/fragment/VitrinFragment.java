/*
 * Loads the showcase page for a parent id from the server and shows it in a recycler view. The
 * reply carries either a list of showcase entries or a list of items. The vitrine list is shown in
 * a single column with dividers, and the item list in a two-column right-to-left grid. loadOnline
 * sends the request, the callback passes the reply to setVitrinItemModels or setItemModels, and
 * those rebuild the layout and update the shared VitrinAdapter. A 401 reply logs the user out and
 * closes the activity.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbeno.common.common.Config;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.VitrinItemModel;
import com.valbeno.common.network.response.VitrinModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.VitrinAdapter;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VitrinFragment extends BaseFragment {

    /**
     * Argument key for the parent id; without arguments an empty id is sent.
     */
    public static final String PARENT_ID = "PARENT_ID";

    private VitrinAdapter adapter;
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();

    @Override
    protected void registerWidgets() {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vitrin, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // Starts from a plain linear layout, so it is kept when both lists are empty.
        layoutManager = new LinearLayoutManager(getActivity());
        // The vitrine list is checked first and wins when both lists hold data;
        // notifyRecyclerAdapter uses the same order, so layout and adapter data always match.
        if (!vitrinItemModels.isEmpty()) {
            layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
        } else if (!itemModels.isEmpty()) {
            // Two columns per row for plain items.
            layoutManager = new RtlGridLayoutManager(getContext(), 2);
        }
        // Called after layoutManager is chosen, since the base setup uses it.
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        adapter = new VitrinAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Only one list is given to the adapter, picked in the same order as in initRecyclerView.
        if (!vitrinItemModels.isEmpty()) {
            adapter.setVitrinItemModels(vitrinItemModels);
        } else if (!itemModels.isEmpty()) {
            adapter.setItemModels(itemModels);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        // Four request variants. The parent id comes from the arguments or is empty, and latitude
        // and longitude are sent as empty strings when there is no last location. Market, version
        // code and the platform name are always sent as strings.
        if (getArguments() != null) {
            if (Main.getLastLocation() != null) {
                call = service.getVitrin(getArguments().getString(PARENT_ID, ""), "" + Main.getLastLocation().getLatitude(), "" + Main.getLastLocation().getLongitude(), "" + Config.APP_MARKET, "" + PackageManagerUtil.getVersionCode(getContext()), "ANDROID");
            } else {
                call = service.getVitrin(getArguments().getString(PARENT_ID, ""), "", "", "" + Config.APP_MARKET, "" + PackageManagerUtil.getVersionCode(getContext()), "ANDROID");
            }
        } else {
            if (Main.getLastLocation() != null) {
                call = service.getVitrin("", "" + Main.getLastLocation().getLatitude(), "" + Main.getLastLocation().getLongitude(), "" + Config.APP_MARKET, "" + PackageManagerUtil.getVersionCode(getContext()), "ANDROID");
            } else {
                call = service.getVitrin("", "", "", "" + Config.APP_MARKET, "" + PackageManagerUtil.getVersionCode(getContext()), "ANDROID");
            }
        }
        call.enqueue(new Callback<VitrinModel>() {
            @Override
            public void onResponse(Call<VitrinModel> call, Response<VitrinModel> response) {
                VitrinModel body = response.body();
                // 502 goes to the activity's server-update message; 401 ends the session and
                // closes the activity; any other code falls through to the body checks.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else {
                    if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                    } else {
                        // The try guards the snackbar, which needs this fragment and its views to
                        // still exist when the reply arrives.
                        if (body == null) {
                            try {
                                SnackUtil.makeLoadFailureSnackBar(VitrinFragment.this, recyclerView);
                            } catch (Exception e) {
                            }
                        } else {
                            // When the reply has both lists only vitrine is used; when it has
                            // neither, the screen is left unchanged.
                            if (body.getVitrine() != null)
                                setVitrinItemModels(body.getVitrine());
                            else if (body.getItems() != null)
                                setItemModels(body.getItems());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VitrinModel> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(recyclerView, getString(R.string.connection_failed));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request so its callback does not reach views that have just been
        // destroyed.
        if (call != null)
            try {
                call.cancel();
            } catch (Exception e) {
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // Shown on every resume, so the bottom bar returns when coming back from a screen that hid
        // it.
        HomeActivity.showBottomNavigation();
    }

    public VitrinFragment setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
        // Stops the pull-to-refresh spinner first, so it ends on null, empty and filled lists
        // alike.
        swipeRefreshLayout.setRefreshing(false);
        // Runs before the checks so the layout manager follows the new list.
        initRecyclerView();
        // A null list shows the error text in the empty view, an empty list shows the empty text,
        // and only a non-empty list reaches the adapter.
        if (this.vitrinItemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            return this;
        }
        if (this.vitrinItemModels.isEmpty()) {
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return this;
        }
        recyclerView.setEmptyViewVisibility(View.GONE);
        notifyRecyclerAdapter();
        return this;
    }

    /**
     * Same steps as setVitrinItemModels, for the grid item list. Any earlier vitrine list is left
     * in place and still takes precedence in initRecyclerView and notifyRecyclerAdapter.
     */
    public VitrinFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        swipeRefreshLayout.setRefreshing(false);
        initRecyclerView();
        // Here the error view is made visible on null, just as it is on empty.
        if (this.itemModels == null) {
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return this;
        }
        if (this.itemModels.isEmpty()) {
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return this;
        }
        recyclerView.setEmptyViewVisibility(View.GONE);
        notifyRecyclerAdapter();
        return this;
    }
}
