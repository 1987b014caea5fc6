/*
 * Shows a storefront of items for the user's current city, shaped by location, permissions and
 * network state. loadOnline starts the chain: it goes to getMyCity directly when Main already
 * holds a location, or first to getUserCurrentLocation, which checks permissions and GPS and
 * stores a found fix in Main. getMyCity reverse-looks-up the city name and then calls loadVitrin,
 * whose response fills one of two lists that decide the recycler's layout and adapter contents.
 * Each step reports its start and its end to onOnlineRequest with its own request code, and that
 * method switches the widgets' visibility. Requests share the inherited call field, which
 * onDestroyView cancels.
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
import android.widget.Toast;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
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

public class MyCityVitrinFragment extends BaseFragment {
    /**
     * These four distinct codes are only tags that onOnlineRequest compares to choose which
     * widgets to show or hide. They are not sent to any service.
     */
    private int getMyProvinceCityRequestCode = 1;
    private int getUserCurrentLocationRequestCode = 2;
    private int loadVitrinRequestCode = 3;
    /**
     * Used only to report a denied location permission, which makes onOnlineRequest show the
     * try-again button.
     */
    private int getGpsPermissionRequestCode = 4;
    private LinearLayout layoutProvinceCity, layoutGpsError, layoutAll;
    private BaseTextView lblProvinceCity, lblProvinceCityTitle, lblLocationErrorView;
    private BaseButton btnRetryLocation, btnLocationTryAgain;
    private BaseImageView imgRefreshLocation;
    private ProgressWheel refreshLocationProgressWheel;
    private MessageDialog messageDialog;
    private VitrinAdapter adapter;
    /**
     * Only one of the two lists drives the screen at a time. A non-empty vitrinItemModels wins
     * over itemModels both in initRecyclerView and in notifyRecyclerAdapter.
     */
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();

    public MyCityVitrinFragment() {
        // Required empty public constructor
    }

    @Override
    protected void registerWidgets() {
        // Binds the inherited and local widget fields. Every other method here dereferences them,
        // so this binding has to happen before any of them runs.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vitrin, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // The manager is picked by which list holds data: sectioned storefront rows get a vertical
        // list with dividers, plain items get a grid, and with neither list filled a plain
        // vertical list remains.
        layoutManager = new LinearLayoutManager(getActivity());
        if (!vitrinItemModels.isEmpty()) {
            layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
        } else if (!itemModels.isEmpty()) {
            // Two columns. For example, six items fill three rows.
            layoutManager = new RtlGridLayoutManager(getContext(), 2);
        }
        // Called last so the base method sees the layoutManager chosen above.
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        // A new adapter is created on every call, so earlier data is held only until
        // notifyRecyclerAdapter hands it the current list.
        adapter = new VitrinAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        // The storefront list is tested first. setItemModels clears it so that the item grid can
        // reach the adapter.
        super.notifyRecyclerAdapter();
        if (!vitrinItemModels.isEmpty())
            adapter.setVitrinItemModels(vitrinItemModels);
        else if (!itemModels.isEmpty())
            adapter.setItemModels(itemModels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // A location already cached in Main skips the device lookup and goes straight to the city
        // request. Without network, only the connection-problem view is shown, with a snackbar.
        if (NetworkUtil.isInternetConnected()) {
            // Main's last location is process-wide. It is null until some lookup has stored a fix.
            if (getUserCachedLocation()!=null)
                getMyCity();
            else
                getUserCurrentLocation();
        } else
            connectionProblem(layoutAll,true);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Both retry buttons restart the whole device lookup, not just the city request, so
        // permissions and GPS are checked again.
        btnRetryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserCurrentLocation();
            }
        });
        btnLocationTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserCurrentLocation();
            }
        });
        imgRefreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh icon is swapped for the small spinner while the lookup runs. The
                // completion branches of onOnlineRequest restore the icon.
                refreshLocationProgressWheel.setVisibility(View.VISIBLE);
                imgRefreshLocation.setVisibility(View.GONE);
                getUserCurrentLocation();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is ignored. Any result resumes the lookup if both the fine and the
        // coarse location permission are now held, as the lookup needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null &&
                (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            getUserCurrentLocation();
        } else {
            // Reported as a completed, failed request. The getGpsPermissionRequestCode branch then
            // leaves only the try-again button visible.
            onOnlineRequest(layoutAll, getGpsPermissionRequestCode, true, false, getString(R.string.you_haveto_give_gps_permission));
        }
    }

    @Override
    protected void onOnlineRequest(@Nullable View view, int reqCode, boolean requestCompleted, boolean succeed, @Nullable String errorText) {
        super.onOnlineRequest(view, reqCode, requestCompleted, succeed, errorText);
        if (!requestCompleted) {
            // The city request does not touch layoutAll, so content already on screen stays as it
            // is while the wheel turns.
            if (reqCode == getMyProvinceCityRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.GONE);
                imgRefreshLocation.setVisibility(View.GONE);
            } else if (reqCode == getUserCurrentLocationRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                layoutAll.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.VISIBLE);
                imgRefreshLocation.setVisibility(View.GONE);
            } else if (reqCode == loadVitrinRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
                refreshLocationProgressWheel.setVisibility(View.GONE);
                imgRefreshLocation.setVisibility(View.VISIBLE);
            }
        } else {
            if (reqCode == getMyProvinceCityRequestCode) {
                // On success the province-city bar is revealed, and setCityName fills it right
                // afterwards.
                if (succeed) {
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
            } else if (reqCode == getUserCurrentLocationRequestCode) {
                // Only failure is handled for this code. A found location goes straight to
                // getMyCity, whose start branch updates the views.
                if (!succeed) {
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.GONE);
                    layoutProvinceCity.setVisibility(View.GONE);
                    layoutGpsError.setVisibility(View.GONE);
                    // getString throws IllegalStateException when the fragment is no longer
                    // attached. The exception is swallowed, so a late callback does not crash.
                    try {
                        lblLocationErrorView.setText(getString(R.string.your_location_not_found));
                        lblLocationErrorView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    progressWheel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.VISIBLE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                }
            } else if (reqCode == loadVitrinRequestCode) {
                // A failed storefront load hides the list and shows the connection-problem layout
                // through connectionProblem.
                if (!succeed) {
                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    // false suppresses the snackbar that loadOnline shows for an offline device.
                    connectionProblem(layoutAll, false);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.VISIBLE);
                } else {
                    // layoutAll is shown again here because the location-start branch may have
                    // hidden it.
                    layoutAll.setVisibility(View.VISIBLE);
                    layoutGpsError.setVisibility(View.GONE);
                    btnLocationTryAgain.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    refreshLocationProgressWheel.setVisibility(View.GONE);
                    imgRefreshLocation.setVisibility(View.VISIBLE);
                }
            } else if (reqCode == getGpsPermissionRequestCode) {
                layoutGpsError.setVisibility(View.GONE);
                btnLocationTryAgain.setVisibility(View.GONE);
                layoutAll.setVisibility(View.GONE);
                // The button is hidden two lines earlier and then shown here. The later call
                // decides, so it ends visible.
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
        // The whole content block is hidden and only the connection-problem layout is shown.
        super.connectionProblem(view, showSnackBar);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field holds only the latest request, because getMyCity and loadVitrin each overwrite
        // it. Cancelling it stops that callback from touching views after they are destroyed.
        if (call != null)
            try {
                call.cancel();
            } catch (Exception ignored) {
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity activity = (HomeActivity) getActivity();
        // showBottomNavigation is static, and calling it on each resume brings the bottom bar back
        // whenever this fragment returns to the front.
        HomeActivity.showBottomNavigation();
    }

    /**
     * Requires Main.getLastLocation to be non-null. It is reached only from getMyCity, which runs
     * after a location is cached or stored. The market and version code are sent as strings,
     * together with a fixed platform name.
     */
    private void loadVitrin() {
        onOnlineRequest(layoutAll, loadVitrinRequestCode, false, false, null);
        call = ServiceGenerator.createService(ServiceAPI.class)
                .getCityVitrin(Main.getLastLocation().getLatitude(), Main.getLastLocation().getLongitude(), Config.APP_MARKET + "", PackageManagerUtil.getVersionCode(getContext()) + "", "ANDROID");
        call.enqueue(new Callback<VitrinModel>() {
            @Override
            public void onResponse(Call<VitrinModel> call, Response<VitrinModel> response) {
                VitrinModel vitrinModel = response.body();
                // Status codes are checked before the body, because Retrofit gives a null body for
                // non-2xx responses. A 502 hands off to the activity's server-update message, and
                // a 401 logs out and closes the activity.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }
                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                // A null body, for example from any other error status, is reported as a
                // connection failure.
                if (vitrinModel == null) {
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, false, getString(R.string.connection_failed));
                } else {
                    // Success is reported before the lists are filled, so the recycler is already
                    // visible when its data arrives.
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, true, null);
                    // When both are present, the sectioned storefront is preferred and the plain
                    // items are ignored.
                    if (vitrinModel.getVitrine() != null) {
                        setVitrinItemModels(vitrinModel.getVitrine());
                    } else if (vitrinModel.getItems() != null) {
                        setItemModels(vitrinModel.getItems());
                    }
                    // With neither list present, a "nothing found in your city" message replaces
                    // the list.
                    if (vitrinModel.getVitrine() == null && vitrinModel.getItems() == null) {
                        errorView.setText(getString(R.string.no_item_found_in_your_city));
                        errorView.setVisibility(View.VISIBLE);
                        recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<VitrinModel> call, Throwable t) {
                // Wrapped because getString throws if the fragment was detached before the failure
                // arrived.
                try {
                    onOnlineRequest(layoutAll, loadVitrinRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * A null name still fills the bar, with the unknown-location text. The title is the same in
     * both cases.
     */
    private void setCityName(String cityName) {
        try {
            if (cityName != null) {
                lblProvinceCityTitle.setText(getString(R.string.my_city));
                lblProvinceCity.setText(cityName);
            } else {
                lblProvinceCityTitle.setText(getString(R.string.my_city));
                lblProvinceCity.setText(getString(R.string.unknown_location));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reverse-looks-up the city for Main's last location, so that location must already be set. On
     * success it chains to loadVitrin.
     */
    private void getMyCity() {
        onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, false, false, null);
        call = ServiceGenerator.createService(ServiceAPI.class).getMyCity(Main.getLastLocation().getLatitude(), Main.getLastLocation().getLongitude());
        call.enqueue(new Callback<ServiceResponse<MyLocationModel>>() {
            @Override
            public void onResponse(Call<ServiceResponse<MyLocationModel>> call, Response<ServiceResponse<MyLocationModel>> response) {
                ServiceResponse<MyLocationModel> serviceResponse = response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }
                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false, getString(R.string.connection_failed));
                } else {
                    // Only a SUCCESS status moves on. A body with any other status ends the
                    // request as failed and does not load the storefront.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, true, null);
                        // Any null along the data, city and name chain falls back to the
                        // unknown-location label. The storefront load still proceeds in that case.
                        if (serviceResponse.getData() != null
                                && serviceResponse.getData().getCity() != null
                                && serviceResponse.getData().getCity().getName() != null)
                            setCityName(serviceResponse.getData().getCity().getName());
                        else
                            setCityName(null);
                        loadVitrin();
                    } else {
                        onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false, getString(R.string.connection_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<MyLocationModel>> call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, getMyProvinceCityRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The start state is shown first. On API 23 and up, if either location permission is missing,
     * both are requested and the method returns; onRequestPermissionsResult re-enters it once they
     * are granted.
     */
    private void getUserCurrentLocation() {
        onOnlineRequest(layoutAll, getUserCurrentLocationRequestCode, false, false, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() != null &&
                    (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                return;
            }
        }
        // Only the GPS provider is checked. When it is off, the GPS error panel is shown and no
        // lookup starts.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsError();
        } else {
            // Guards the getContext and getString calls below, which need an attached fragment.
            if (getActivity() == null)
                return;
            if (checkGpsPermissionGranted()) {
                // A dialog is built and shown only when none exists yet. The location callback
                // dismisses it.
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(getContext(), DialogType.PROGRESS);
                    messageDialog.setMessage(getString(R.string.finding_location));
                    messageDialog.show();
                }
                LocationUtil.getLocation(getContext(), new LocationUtil.OnLocationChanged() {
                    @Override
                    public void locationChanged(Location location) {
                        messageDialog.dismiss();
                        // A found location is stored in Main before getMyCity, which reads it from
                        // there. A null result shows the "location not found" message and the
                        // try-again button.
                        // A view destroyed meanwhile has cancelled its requests, so none is started.
                        if (location != null) {
                            Main.setLastLocation(location);
                            if (getView() != null)
                                getMyCity();
                        } else {
                            onOnlineRequest(layoutAll, getUserCurrentLocationRequestCode, true, false, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted. Needs an attached activity, which
     * the caller checks first.
     */
    private boolean checkGpsPermissionGranted() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows only the GPS error panel and hides the list, the error text and both spinners.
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
     * Stores the list, rebuilds the layout manager to match it, and then either sets the
     * empty-view text or refreshes the adapter. Returns this so calls can be chained.
     */
    public MyCityVitrinFragment setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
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
     * Same contract as setVitrinItemModels, but for the plain item grid. An earlier storefront
     * list is emptied, or it would still win. getString in the empty branch is guarded against
     * detachment.
     */
    public MyCityVitrinFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        vitrinItemModels.clear();
        initRecyclerView();
        if (this.itemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (this.itemModels.isEmpty()) {
            try {
                recyclerView.setEmptyViewVisibility(View.GONE);
                errorView.setText(getString(R.string.empty));
                recyclerView.setEmptyView(errorView);
            } catch (Exception ignored) {
            }
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }

    /**
     * Reads Main's last stored fix, which is shared with getMyCity and loadVitrin.
     */
    private Location getUserCachedLocation(){
        return Main.getLastLocation();
    }

    private void updateLocation(){
        // The callback shows a short toast for each location in a non-null result.
        LocationCallback  mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    Toast.makeText(getContext(),"",Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
