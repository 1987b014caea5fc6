/*
 * Shows a cancelable dialog where the user picks a province and then a city from server lists, and
 * fetches a code for that city. The constructor loads provinces. When they arrive,
 * setProvincesAdapter wires both spinners, and each province pick calls getCities, whose result
 * fills the city spinner. Picking a city stores its id in selectedCityId, which the submit button
 * passes to getSafirCode. A successful reply goes to the registered listener and closes the
 * dialog, while onOnlineRequest switches the progress, content and retry views by request code.
 */
package com.valbeno.resno.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.CityModel;
import com.valbeno.common.network.response.ProvinceModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.R;
import com.valbeno.resno.adapter.ServerCitiesSpinnerAdapter;
import com.valbeno.resno.adapter.ServerProvincesSpinnerAdapter;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSafirCodeDialog extends Dialog {

    private Activity activity;
    private Context context;

    private LinearLayout layoutAll;
    private LinearLayout layoutConnectionProblem;

    private Spinner spinnerProvinces;
    private Spinner spinnerCities;

    private ServerProvincesSpinnerAdapter provinceSpinnerAdapter;
    private ServerCitiesSpinnerAdapter citySpinnerAdapter;

    private BaseButton btnSubmit;
    private BaseButton btnRetry;
    private ProgressWheel progressWheel;
    private ProgressWheel submitProgressWheel;

    private ArrayList<ProvinceModel> provinceModels;
    private ArrayList<CityModel> cityModels;

    private OnSafirCodeReceivedListener onSafirCodeReceivedListener;

    /**
     * The request codes let onOnlineRequest tell which request is starting or finishing, so each
     * one updates its own views.
     */
    private int getProvincesRequestCode = 1;
    private int getCitiesRequestCode = 2;
    private int getCategoriesRequestCode = 3;
    private int getSafirCodeRequestCode = 4;

    /**
     * Works together with firstOneSelectedProvince: while this is non-null, the first province
     * selection callback is skipped once.
     */
    private String defaultProvince = null;

    /**
     * Holds the id of the picked city, or null when no real city row is selected; submit refuses
     * to send a request while it is null.
     */
    private String selectedCityId = null;

    /**
     * Spinner row minus one, so it indexes the model lists directly; -1 stands for row 0, which is
     * not a model.
     */
    private int selectedProvincePosition = -1;
    private int selectedCityPosition = -1;
    private int selectedCategoryPosition = -1;
    private int selectedSubCategoryPosition = -1;
    private boolean firstOneSelectedProvince = true;


    public GetSafirCodeDialog(@NonNull Context context) {
        super(context);
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.context = context;
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_get_safir_code);

        setCancelable(true);

        layoutConnectionProblem = findViewById(R.id.layout_connection_problem);
        layoutAll = findViewById(R.id.layout_all);

        btnRetry = findViewById(R.id.btn_retry);
        btnSubmit = findViewById(R.id.btn_submit);
        submitProgressWheel = findViewById(R.id.submit_progress_wheel);
        progressWheel = findViewById(R.id.progress_wheel);
        // Retry always restarts from the province list, whichever request failed. It is wired
        // before the first request, whose failure shows the retry button too.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProvinces();
            }
        });

        firstOneSelectedProvince = true;

        // The first load starts at once; content stays hidden behind the progress wheel until it
        // finishes.
        getProvinces();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever city is selected when the button is pressed; a null id ends in a
                // toast instead of a request.
                getSafirCode(selectedCityId);
            }
        });

    }

    //set list of provinces to spinner view
    private void setProvincesAdapter() {
        // The spinners are looked up only after provinces load; setCityAdapter relies on
        // spinnerCities being set here, which holds because getCities is only reached from the
        // province listener below.
        spinnerProvinces = findViewById(R.id.spinner_province);
        spinnerCities = findViewById(R.id.spinner_city);

        provinceSpinnerAdapter = new ServerProvincesSpinnerAdapter(context);
        provinceSpinnerAdapter.setProvinceModels(provinceModels);
        spinnerProvinces.setAdapter(provinceSpinnerAdapter);

        spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When a default province is set, the first callback is ignored and leaves the
                // city state untouched.
                if (defaultProvince != null && firstOneSelectedProvince) {
                    firstOneSelectedProvince = false;
                    return;
                } else {
                    //show cities of selected province
                    selectedProvincePosition = position - 1;
                    // A city of the former province no longer counts.
                    selectedCityId = null;
                    // Row 0 is not a province; for example, row 3 gives selectedProvincePosition 2
                    // and loads cities for provinceModels.get(2).
                    if (position > 0) {
                        getCities(provinceModels.get(selectedProvincePosition).getId());
                    } else {
                        // Row 0 was chosen, so the old city list is cleared, but only when the
                        // adapter holds more than one row.
                        if (citySpinnerAdapter != null && citySpinnerAdapter.getCount() > 1) {
                            citySpinnerAdapter.emptyCities();
                            citySpinnerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same one-row offset applies to cities: row 0 gives -1 and means no city.
                selectedCityPosition = position - 1;
                // For example, row 2 gives index 1 and takes the id of cityModels.get(1).
                if (selectedCityPosition != -1)
                    selectedCityId = cityModels.get(selectedCityPosition).getId();
                else
                    selectedCityId = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //set list of cities to spinner view
    private void setCityAdapter() {
        // A fresh adapter is built for every loaded province, replacing the previous city list.
        citySpinnerAdapter = new ServerCitiesSpinnerAdapter(context);
        citySpinnerAdapter.setCityModels(cityModels);
        spinnerCities.setAdapter(citySpinnerAdapter);
    }

    /**
     * @method getProvinces() : get province list via api and set to spinner view
     */
    private void getProvinces() {
        if (NetworkUtil.isInternetConnected()) {
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
            // Hides the content and retry layouts and shows the main progress wheel while
            // provinces load.
            onOnlineRequest(layoutAll, getProvincesRequestCode, false, false, null);

            SearchDTO searchDTO = new SearchDTO();
            // Asks for one page of up to 10000 rows; any provinces beyond that are not loaded.
            searchDTO.setSize(10000);


            Call<SearchServiceResponse<ProvinceModel>> call = service.getProvinces(searchDTO);
            call.enqueue(new Callback<SearchServiceResponse<ProvinceModel>>() {
                @Override
                public void onResponse(Call<SearchServiceResponse<ProvinceModel>> call, Response<SearchServiceResponse<ProvinceModel>> response) {
                    SearchServiceResponse<ProvinceModel> serviceResponse = response.body();
                    // Retrofit gives a null body for non-2xx replies, so this counts as a failed
                    // load and shows the retry layout.
                    if (serviceResponse == null) {
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true, false, null);
                        return;
                    }

                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true, true,
                                null);
                        // The cast needs getData to return an ArrayList at runtime; another List
                        // type would throw ClassCastException.
                        provinceModels = (ArrayList<ProvinceModel>) serviceResponse.getData();
                        setProvincesAdapter();
                    } else {
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true, false, null);
                    }
                }

                @Override
                public void onFailure(Call<SearchServiceResponse<ProvinceModel>> call, Throwable t) {
                    try {
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true, false, null);
                    } catch (Exception e) {
                    }

                }
            });

        } else {
            connectionProblem(layoutAll, false);
        }
    }

     /**
     * @method getCities(String provinceId) : get cities list via api and set to spinner view for given province id
     * @param provinceId : id of province to get related cities
     */
    private void getCities(String provinceId) {
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        // Starting a city load changes no views; only a failure does.
        onOnlineRequest(layoutAll, getCitiesRequestCode, false, false, null);

        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        // Filters cities where province.id equals the given id, for example all cities of the
        // province picked in the spinner.
        filterDTO.setField("province.id");
        filterDTO.setOperator(OperatorType.EQ);
        filterDTO.setValue(provinceId);

        ArrayList<FilterDTO> filters = new ArrayList<>();
        filters.add(filterDTO);
        searchDTO.setFilters(filters);
        searchDTO.setSize(10000);

        Call<SearchServiceResponse<CityModel>> call = service.getCities(searchDTO);
        call.enqueue(new Callback<SearchServiceResponse<CityModel>>() {
            @Override
            public void onResponse(Call<SearchServiceResponse<CityModel>> call, Response<SearchServiceResponse<CityModel>> response) {
                SearchServiceResponse<CityModel> serviceResponse = response.body();
                if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true, false, null);
                    return;
                }

                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true, true,
                            null);
                    // Same cast rule as for provinces; after this, setCityAdapter shows the list
                    // and city selection becomes possible.
                    cityModels = (ArrayList<CityModel>) serviceResponse.getData();
                    setCityAdapter();
                } else {
                    // A rejected city load hides the whole form and shows the retry layout, which
                    // then reloads provinces from the start.
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true, false, null);
                }
            }

            @Override
            public void onFailure(Call<SearchServiceResponse<CityModel>> call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true, false, null);
                } catch (Exception e) {
                }

            }
        });
    }

     /**
     * @method getSafirCode(String cityId) : get safir code via api for given city id
     * @param cityId : id of city to get associated safir code
     */
    private void getSafirCode(String cityId) {
        if (NetworkUtil.isInternetConnected()) {
            // The check uses the field, and the request uses the parameter; the submit button
            // passes the field, so both are the same value.
            if (selectedCityId != null) {
                ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
                // Swaps the submit button for its own progress wheel, which also blocks repeated
                // submits while the request runs.
                onOnlineRequest(layoutAll, getSafirCodeRequestCode, false, false, null);

                Call<ServiceResponse<String>> call = service.getSafirCode(cityId);
                call.enqueue(new Callback<ServiceResponse<String>>() {
                    @Override
                    public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                        ServiceResponse<String> serviceResponse = response.body();
                        if (serviceResponse == null) {
                            onOnlineRequest(layoutAll, getSafirCodeRequestCode, true, false, null);
                            return;
                        }

                        if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            onOnlineRequest(layoutAll, getSafirCodeRequestCode, true, true,
                                    null);
                            // The listener is called without a check, so it must be set before a
                            // submit can succeed; the dialog closes right after handing over the
                            // code.
                            onSafirCodeReceivedListener.onSafirCodeReceived(serviceResponse.getData());
                            dismiss();
                        } else {
                            onOnlineRequest(layoutAll, getSafirCodeRequestCode, true, false, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                        try {
                            onOnlineRequest(layoutAll, getSafirCodeRequestCode, true, false, null);
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                // Shown while no city of the chosen province is picked (row 0 counts as none).
                Toast.makeText(activity, context.getString(R.string.please_select_your_province_and_city), Toast.LENGTH_LONG).show();
            }
        } else {
            connectionProblem(layoutAll, false);
        }
    }

    private void onOnlineRequest(@Nullable View view, int code, boolean isFinished,
                                 boolean isSuccess,
                                 @Nullable String message) {

        // A snackbar is shown only when both the view and the message are non-null; the views are
        // then switched by code and stage.
        if (view != null && message != null) {
            try {
                SnackUtil.makeMessageSnackBar(view, message);
            } catch (Exception e) {
            }
        }

        // Start stage: only province and code requests change views; city requests leave the form
        // visible as it is.
        if (!isFinished) {
            if (code == getProvincesRequestCode) {
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                layoutConnectionProblem.setVisibility(View.GONE);

            } else if (code == getCitiesRequestCode) {

            } else if (code == getSafirCodeRequestCode) {
                submitProgressWheel.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
            }

        } else {
            // Finish stage: for provinces, success shows the form and failure shows the retry
            // layout; the progress wheel is hidden either way.
            if (code == getProvincesRequestCode) {
                if (!isSuccess) {
                    layoutAll.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                } else {
                    layoutAll.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                }

            } else if (code == getCitiesRequestCode) {
                // A city failure hides the form and shows the retry layout; success leaves the
                // views as they are.
                if (!isSuccess) {
                    layoutAll.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);
                }

            } else if (code == getSafirCodeRequestCode) {
                // The submit button comes back whether the code request succeeded or not.
                submitProgressWheel.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the retry layout in place of the form and progress wheel; a connection snackbar
     * appears only when currentStatus is true and a source view is given.
     */
    private void connectionProblem(final View mSource, boolean currentStatus) {
        if (currentStatus && mSource != null) {
            try {
                SnackUtil.makeMessageSnackBar(mSource, R.string.internet_connection_failed);
            } catch (Exception e) {
            }
        }
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        layoutAll.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Must be called before the user submits, since a successful reply is handed to this listener
     * directly.
     */
    public void setOnSafirCodeReceivedListener(OnSafirCodeReceivedListener onSafirCodeReceivedListener) {
        this.onSafirCodeReceivedListener = onSafirCodeReceivedListener;
    }
}
