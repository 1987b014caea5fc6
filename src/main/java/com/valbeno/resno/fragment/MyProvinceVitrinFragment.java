/*
 * Shows a showcase of items for the province the device is in, driven by a chain of steps that
 * each depend on the last. loadOnline starts from the location stored in Main, or obtains a fresh
 * one through getUserCurrentLocation, which checks permissions and the GPS provider before asking
 * LocationUtil. A found location is stored in Main, then getMyProvinceCity asks the server for the
 * province name and, on success, loadVitrin fetches the showcase for the same coordinates. Every
 * step reports its start and end to onOnlineRequest, which toggles the views per request code, and
 * the shared call field always holds the latest request so onDestroyView can cancel it.
 */
package com.valbeno.resno.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.common.Config;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.MyLocationModel;
import com.valbeno.common.network.response.VitrinItemModel;
import com.valbeno.common.network.response.VitrinModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.VitrinAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.LocationUtil;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.RtlGridLayoutManager;
import com.valbeno.resno.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * recyclerView, swipeRefreshLayout, progressWheel, errorView, layoutConnectionProblem, btnRetry,
 * layoutManager, mainView and call are not declared here, so they are inherited from BaseFragment
 * and shared with its logic.
 */
public class MyProvinceVitrinFragment extends BaseFragment {

    private BaseButton btnRetryLocation, btnLocationTryAgain;
    private LinearLayout layoutGpsError, layoutProvinceCity, layoutAll;
    private MessageDialog messageDialog;

    private BaseTextView lblProvinceCity, lblProvinceCityTitle, lblLocationErrorView;
    private ProgressWheel refreshLocationProgressWheel;
    private BaseImageView imgRefreshLocation;

    /**
     * The four codes must stay distinct, because onOnlineRequest tests them in an if-else chain
     * and the first match wins. The GPS code is also the one passed to requestPermissions.
     */
    private int getMyProvinceCityRequestCode = 1;
    private int getUserCurrentLocationRequestCode = 2;
    private int loadVitrinRequestCode = 3;
    private int getGpsPermissionRequestCode = 4;


    /**
     * At most one of these lists drives the adapter, and the showcase list wins whenever it is
     * non-empty. Both start empty so the isEmpty checks in initRecyclerView and
     * notifyRecyclerAdapter work before the first response arrives.
     */
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();
    private VitrinAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_vitrin, container, false);
    }

    @Override
    protected void registerWidgets() {
        // Each field stays null until assigned here, so these lookups must run before setListeners
        // or onOnlineRequest touches any of these views.
        recyclerView = mainView.findViewById(R.id.recycler_view);

        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        btnRetryLocation = mainView.findViewById(R.id.btn_retry_location);
        layoutGpsError = mainView.findViewById(R.id.layout_gps_error);
        layoutProvinceCity = mainView.findViewById(R.id.layout_province_city);
        layoutAll = mainView.findViewById(R.id.layout_all);

        lblProvinceCity = mainView.findViewById(R.id.lbl_province_city);
        lblProvinceCityTitle = mainView.findViewById(R.id.lbl_province_city_title);
        lblLocationErrorView = mainView.findViewById(R.id.lbl_location_error_view);
        btnLocationTryAgain = mainView.findViewById(R.id.btn_location_try_again);
        imgRefreshLocation = mainView.findViewById(R.id.img_refresh_location);
        refreshLocationProgressWheel = mainView.findViewById(R.id.refresh_location_progress_wheel);
    }

    @Override
    protected void initRecyclerView() {
        // Picks the layout from the current data: a vertical list by default, a vertical list with
        // dividers for a non-empty showcase, or a two-column right-to-left grid for a non-empty
        // item list. For example, a response with no showcase and 5 items gives a grid of 3 rows
        // with 2 columns.
        layoutManager = new LinearLayoutManager(getActivity());
        if (!vitrinItemModels.isEmpty()) {
            layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
        } else if (!itemModels.isEmpty()) {
            layoutManager = new RtlGridLayoutManager(getContext(), 2);
        }

        // The layoutManager field is set before the base call, so whatever the base class does
        // with it uses the layout chosen above.
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        // A new adapter is built each time, replacing the previous one and whatever data it held.
        adapter = new VitrinAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        // Gives the adapter whichever list is non-empty, with the showcase first. When both lists
        // are empty the adapter is left with its earlier data, and it is then told to redraw.
        super.notifyRecyclerAdapter();
        if (!vitrinItemModels.isEmpty()) {
            adapter.setVitrinItemModels(vitrinItemModels);
        } else if (!itemModels.isEmpty()) {
            adapter.setItemModels(itemModels);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The cached location is tried first, so the province lookup skips a fresh GPS fix when one is
     * already known. Without internet the connection-problem view is shown with a snackbar.
     */
    @Override
    public void loadOnline() {
        super.loadOnline();
        if (NetworkUtil.isInternetConnected()) {
            // A non-null location left in Main by an earlier lookup goes straight to the province
            // request, so no GPS fix is needed.
            if (getUserCachedLocation() != null) {
                getMyProvinceCity();
            } else
                getUserCurrentLocation();
        } else {
            connectionProblem(layoutAll, true);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Both retry buttons and the refresh image restart the whole chain from a fresh fix and
        // ignore the cached location.
        btnRetryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserCurrentLocation();
            }
        });
        btnLocationTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserCurrentLocation();
            }
        });
        imgRefreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh image is swapped for its spinner at once on click, before the
                // location lookup begins.
                refreshLocationProgressWheel.setVisibility(View.VISIBLE);
                imgRefreshLocation.setVisibility(View.GONE);

                getUserCurrentLocation();
            }
        });
    }

    /**
     * The request code is not checked, so any permission result lands here. Fine and coarse
     * location both being granted, as the lookup needs, retries the location lookup. Below
     * Android M the condition is always false, so the result is treated as a refusal and the
     * permission message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null
                && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            getUserCurrentLocation();
        } else
            onOnlineRequest(layoutAll, getGpsPermissionRequestCode, true, false, getString(R.string.you_haveto_give_gps_permission));
    }

    @Override
    protected void onOnlineRequest(@Nullable View view, int requestCode, boolean isDone, boolean isSuccess, @Nullable String message) {
        // isDone false marks the start of a request and true marks its end. Within each phase the
        // branch is chosen by request code, and a code that matches no branch only runs the base
        // class handling.
        super.onOnlineRequest(view, requestCode, isDone, isSuccess, message);

        if (!isDone) {//شروع درخواست
            if (requestCode == getMyProvinceCityRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.GONE);
                imgRefreshLocation.setVisibility(View.GONE);
            } else if (requestCode == getUserCurrentLocationRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                lblLocationErrorView.setVisibility(View.VISIBLE);
                layoutAll.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.VISIBLE);
                imgRefreshLocation.setVisibility(View.GONE);
            } else if (requestCode == loadVitrinRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.GONE);
                imgRefreshLocation.setVisibility(View.VISIBLE);
            }
        } else {//پایان درخواست
            if (requestCode == getMyProvinceCityRequestCode) {
                // A successful province lookup only reveals the province block. The list itself is
                // revealed by the showcase end phase that follows.
                if (isSuccess) {
                    layoutProvinceCity.setVisibility(View.VISIBLE);

                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.VISIBLE);
                } else {
                    imgRefreshLocation.setVisibility(View.VISIBLE);

                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                }
            } else if (requestCode == getUserCurrentLocationRequestCode) {
                // Only failure is handled here. On success the flow goes on to getMyProvinceCity,
                // whose start phase sets the views.
                if (!isSuccess) {
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.GONE);
                    layoutProvinceCity.setVisibility(View.GONE);
                    layoutGpsError.setVisibility(View.GONE);
                    // getString throws when the fragment is no longer attached, which can happen
                    // because this runs from an asynchronous callback. The empty catch keeps that
                    // case from crashing.
                    try {
                        lblLocationErrorView.setText(getString(R.string.your_location_not_found));
                        lblLocationErrorView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {

                    }
                    progressWheel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.VISIBLE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                }
            } else if (requestCode == loadVitrinRequestCode) {
                // Unlike the offline path in loadOnline, this failure shows the connection-problem
                // view without a snackbar.
                if (!isSuccess) {
                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    connectionProblem(layoutAll, false);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.VISIBLE);
                } else {
                    // Success is the only end state that reveals both layoutAll and the list.
                    layoutAll.setVisibility(View.VISIBLE);
                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == getGpsPermissionRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                layoutAll.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.GONE);
                imgRefreshLocation.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void connectionProblem(@Nullable View view, boolean showSnackBar) {
        // The offline path and a failed showcase load both end here. The base handling runs first,
        // then the main layout is swapped for the connection-problem layout.
        super.connectionProblem(view, showSnackBar);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // call holds only the most recent request, because getMyProvinceCity and loadVitrin each
        // overwrite it. Retrofit reports a cancelled call to onFailure, where the try around
        // getString absorbs a detached fragment.
        if (call != null)
            try {
                call.cancel();
            } catch (Exception ex) {
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a HomeActivity.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showBottomNavigation();
    }

    private void loadVitrin() {
        // The start phase runs before the request is built, so the loading state is shown even if
        // building the request takes time.
        onOnlineRequest(layoutAll, loadVitrinRequestCode, false, false, null);

        //load item list
        call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                .getProvinceVitrin(Main.getLastLocation().getLatitude(), Main.getLastLocation().getLongitude()
                        , Config.APP_MARKET + "", PackageManagerUtil.getVersionCode(getContext()) + "", "ANDROID");

        // The request reads Main's last location, which must be non-null. This holds on the only
        // path that calls this method, after a successful province lookup for that same location.
        // Market and version code are sent as strings with the platform name.
        call.enqueue(new Callback<VitrinModel>() {
            @Override
            public void onResponse(Call<VitrinModel> call, Response<VitrinModel> response) {
                // Retrofit leaves the body null for non-2xx responses, so it is read first and
                // checked after the status codes.
                VitrinModel vitrinModel = response.body();

                // A 502 status hands control to the home activity's update message and stops
                // without an end phase.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                //if unauthorized
                if (response.code() == 401) {
                    // A 401 status logs the session out and closes the host activity.
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // A null body covers every other non-2xx status as well as an empty reply, and all
                // of them are reported as a connection failure.
                if (vitrinModel == null) {
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, false,
                            getString(R.string.connection_failed));
                    return;
                } else {
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, true, null);
                }

                // When both lists are present, the showcase wins and the item list is ignored. For
                // example, an empty showcase with 3 items shows the empty message, because the
                // empty showcase list is still chosen.
                if (vitrinModel.getVitrine() != null) {
                    setVitrinItemModels(vitrinModel.getVitrine());
                } else if (vitrinModel.getItems() != null) {
                    setItemModels(vitrinModel.getItems());
                }

                // Only when both lists are null does the user see the no-items-in-your-city
                // message in place of the list.
                if (vitrinModel.getVitrine() == null && vitrinModel.getItems() == null) {
                    errorView.setText(getString(R.string.no_item_found_in_your_city));
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VitrinModel> call, Throwable t) {
                // The try absorbs getString failing on a detached fragment, which includes
                // callbacks for requests that onDestroyView has cancelled.
                try {
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, false,
                            getString(R.string.connection_failed));
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The title is the same in both cases. A null name shows the unknown-location text, and the
     * try guards getString on a detached fragment.
     */
    private void setProvinceName(String provinceName) {
        try {
            if (provinceName != null) {
                lblProvinceCityTitle.setText(getString(R.string.my_province));
                lblProvinceCity.setText(provinceName);
            } else {
                lblProvinceCityTitle.setText(getString(R.string.my_province));
                lblProvinceCity.setText(getString(R.string.unknown_location));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike loadVitrin, this request sends no session cookie. The showcase is loaded only when
     * the status is SUCCESS; any other status ends the request as failed.
     */
    private void getMyProvinceCity() {
        // The start phase hides the GPS error and the list and shows the main progress wheel
        // before the request is sent.
        onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, false, false, null);

        call = ServiceGenerator.createService(ServiceAPI.class)
                .getMyCity(Main.getLastLocation().getLatitude(),
                        Main.getLastLocation().getLongitude());

        // The status handling mirrors loadVitrin: 502 shows the update message, 401 logs out, and
        // a null body counts as a connection failure.
        call.enqueue(new Callback<ServiceResponse<MyLocationModel>>() {
            @Override
            public void onResponse(Call<ServiceResponse<MyLocationModel>> call, Response<ServiceResponse<MyLocationModel>> response) {
                ServiceResponse<MyLocationModel> myLocationModelServiceResponse = response.body();

                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                //if unauthorized
                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                if (myLocationModelServiceResponse == null) {
                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false,
                            getString(R.string.connection_failed));
                    return;
                }

                if (myLocationModelServiceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, true, null);

                    //show current location
                    if (myLocationModelServiceResponse.getData() != null &&
                            myLocationModelServiceResponse.getData().getProvince() != null &&
                            myLocationModelServiceResponse.getData().getProvince().getName() != null) {
                        // Each link (data, province, name) is null-checked, so a missing link at
                        // any level falls back to the unknown-location label without stopping the
                        // showcase load.
                        setProvinceName(myLocationModelServiceResponse.getData().getProvince().getName());
                    } else {
                        setProvinceName(null);
                    }

                    // The showcase load is chained only after a successful lookup and reuses
                    // Main's location. It also overwrites call, so a later cancellation targets
                    // the showcase request.
                    loadVitrin();
                } else {
                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false,
                            getString(R.string.connection_failed));
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<MyLocationModel>> call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false,
                            getString(R.string.connection_failed));
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Runs the start phase first, so the spinners appear even when the method then stops to ask
     * for permission.
     */
    private void getUserCurrentLocation() {
        onOnlineRequest(layoutAll, getUserCurrentLocationRequestCode, false, false, null);

        //check for marshmallow gps permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() != null)
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are requested together. The answer arrives in
                    // onRequestPermissionsResult, which calls this method again when both are
                    // granted.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, getGpsPermissionRequestCode);
                    return;
                }
        }

        // Only the GPS provider is checked. When it is off, gpsError is shown and no lookup is
        // attempted.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//if gps is disabled
            gpsError();
        } else {//if gps is enable
            // The second permission check also covers devices below Android M, where the block
            // above is skipped.
            if (getActivity() != null && checkGpsPermissionGranted()) {
                //get user location
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(getContext(), DialogType.PROGRESS);
                    messageDialog.setMessage(getString(R.string.finding_location));
                    messageDialog.show();
                }

                // The callback closes the progress dialog first. A null location ends the lookup
                // as failed, which shows the not-found message and the try-again button.
                LocationUtil.getLocation(getContext(), new LocationUtil.OnLocationChanged() {
                    @Override
                    public void locationChanged(Location location) {
                        messageDialog.dismiss();

                        //location found
                        if (location != null) {
                            // Storing the fix in Main lets later loadOnline calls skip the GPS
                            // step, and both server requests read their coordinates from it.
                            Main.setLastLocation(location);
                            // A view destroyed meanwhile has cancelled its requests, so none is
                            // started.
                            if (getView() != null)
                                getMyProvinceCity();
                        } else {//location not found
                            onOnlineRequest(layoutAll, getUserCurrentLocationRequestCode, true, false, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both fine and coarse location must be granted, matching the pair requested in
     * getUserCurrentLocation.
     */
    private boolean checkGpsPermissionGranted() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the views directly instead of going through onOnlineRequest. It hides the province
     * block and the list and shows the GPS error layout.
     */
    private void gpsError() {
        layoutProvinceCity.setVisibility(View.GONE);
        layoutGpsError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        refreshLocationProgressWheel.setVisibility(View.GONE);
        btnLocationTryAgain.setVisibility(View.GONE);
    }

    /**
     * The layout is rebuilt first so it matches the new list. A null list shows the error text as
     * the empty view, an empty list shows the empty text, and otherwise the adapter is refreshed.
     * For example, 4 showcase entries give a divided vertical list of 4 rows. Returns this so
     * calls can be chained.
     */
    public MyProvinceVitrinFragment setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
        initRecyclerView();
        if (this.vitrinItemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (this.vitrinItemModels.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }

    /**
     * Same rules as setVitrinItemModels, applied to the item list. An earlier showcase list is
     * emptied, or it would still win.
     */
    public MyProvinceVitrinFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        vitrinItemModels.clear();
        initRecyclerView();
        if (this.itemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (this.itemModels.isEmpty()) {
            // The try guards getString and the view calls in case the fragment was detached before
            // the response arrived.
            try {
                recyclerView.setEmptyViewVisibility(View.GONE);
                errorView.setText(getString(R.string.empty));
                recyclerView.setEmptyView(errorView);
            } catch (Exception ex) {

            }

        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }

    /**
     * Returns Main's stored location. Null means no fix has been stored yet, which sends
     * loadOnline to a fresh lookup.
     */
    private Location getUserCachedLocation() {
        return Main.getLastLocation();
    }

}
