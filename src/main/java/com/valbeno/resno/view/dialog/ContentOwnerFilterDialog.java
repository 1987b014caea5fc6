/*
 * Builds a filter dialog that loads provinces, cities and top-level categories from the server
 * into spinners and writes the user's choices as equality filters into the shared search object
 * held by HomeActivity. Loading is chained: the constructor calls getProvinces, whose success
 * builds the province spinner and then calls getCategories, and only a successful category load
 * reveals the form. Picking a province starts getCities for that province. Every spinner keeps its
 * choice as position minus one, so the leading row maps to -1. onOnlineRequest and
 * connectionProblem switch between the form, the progress wheel and the connection-problem panel.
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
import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.common.network.response.CityModel;
import com.valbeno.common.network.response.ProvinceModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.CategorySpinnerAdapter;
import com.valbeno.resno.adapter.ServerCitiesSpinnerAdapter;
import com.valbeno.resno.adapter.ServerProvincesSpinnerAdapter;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created with a HomeActivity as its context, because the constructor and the submit
 * handler cast the context to that class.
 */
public class ContentOwnerFilterDialog extends Dialog {

    private Spinner spinnerProvinces;
    private Spinner spinnerCities;
    private Spinner spinnerCategories;
    private Spinner spinnerSubCategories;

    private LinearLayout layoutSubcategory;
    private LinearLayout layoutConnectionProblem;
    private LinearLayout layoutAll;
    private ProgressWheel progressWheel;
    private BaseButton btnRetry;
    private BaseButton btnSubmit;

    private ServerProvincesSpinnerAdapter provinceSpinnerAdapter;
    private ServerCitiesSpinnerAdapter citySpinnerAdapter;
    private CategorySpinnerAdapter categorySpinnerAdapter;
    private CategorySpinnerAdapter subCategorySpinnerAdapter;
    private ArrayList<ProvinceModel> provinceModels;
    private ArrayList<CityModel> cityModels;

    /**
     * These three codes only select a branch in onOnlineRequest; they are never sent to the
     * server.
     */
    private int getProvincesRequestCode = 1;
    private int getCitiesRequestCode = 2;
    private int getCategoriesRequestCode = 3;

    /**
     * Nothing in this class assigns this field, so it stays null unless set elsewhere; while it is
     * null, the province listener handles every selection normally.
     */
    private String defaultProvince = null;

    /**
     * Each selected position is the spinner position minus one, so it indexes the matching model
     * list directly; -1 means the leading row is selected or nothing has been chosen.
     */
    private int selectedProvincePosition = -1;
    private int selectedCityPosition = -1;
    private int selectedCategoryPosition = -1;
    private int selectedSubCategoryPosition = -1;

    private boolean firstOneSelectedProvince = true;
    private Activity activity;
    private Context context;

    /**
     * Static and public, and set to the same object as HomeActivity.archieveSearchDTO, so
     * addFilter changes HomeActivity's search in place as well.
     */
    public static SearchDTO searchDTO;
    /**
     * Holds the list that addFilter builds and writes back into searchDTO; checkFilterExist looks
     * for duplicates in it.
     */
    private List<FilterDTO> filterDTOS;

    /**
     * The context is cast to both Activity and HomeActivity, so any other context type throws
     * ClassCastException here.
     */
    public ContentOwnerFilterDialog(@NonNull Context context) {
        super(context);
        activity = (Activity) context;
        this.context = context;
        HomeActivity homeActivity = (HomeActivity) context;
        // Filters are cleared on this same object a few lines below, so each time the dialog opens
        // it starts from a search with no filters.
        searchDTO = HomeActivity.archieveSearchDTO;

        setContentView(R.layout.dialog_content_owner_filter);
        setCancelable(true);

        layoutSubcategory = findViewById(R.id.layout_subcategory);
        layoutConnectionProblem = findViewById(R.id.layout_connection_problem);
        layoutAll = findViewById(R.id.layout_all);
        btnRetry = findViewById(R.id.btn_retry);
        progressWheel = findViewById(R.id.progress_wheel);
        // Retry restarts the whole chain from provinces, which rebuilds the province, city and
        // category adapters. It is wired before the first request, whose failure shows the retry
        // button too.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProvinces();
            }
        });

        firstOneSelectedProvince = true;
        if (HomeActivity.archieveSearchDTO.getFilters() != null)
            HomeActivity.archieveSearchDTO.setFilters(null);
        // Starts the load chain: provinces, then categories, with cities loaded later on demand.
        getProvinces();

    }


    /**
     * Runs from the province success callback, after provinceModels is filled. Both spinners are
     * looked up here because setCityAdapter and the listeners need spinnerCities. getCategories is
     * started before the listeners are attached, and the form stays hidden until that request
     * succeeds.
     */
    private void setProvincesAdapter() {

        spinnerProvinces = findViewById(R.id.spinner_province);
        spinnerCities = findViewById(R.id.spinner_city);

        provinceSpinnerAdapter = new ServerProvincesSpinnerAdapter(context);
        provinceSpinnerAdapter.setProvinceModels(provinceModels);
        spinnerProvinces.setAdapter(provinceSpinnerAdapter);
        getCategories();

        spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While a default province is set, the first selection event only clears the flag,
                // so that event does not reload cities.
                if (defaultProvince != null && firstOneSelectedProvince) {
                    // prevent changing default province selected
                    firstOneSelectedProvince = false;
                } else {
                    // Example: position 3 gives index 2 and loads cities for provinceModels[2];
                    // position 0 gives -1 and empties the city list if it holds more than the
                    // leading row.
                    selectedProvincePosition = position - 1;
                    if (position > 0)
                        getCities(provinceModels.get(selectedProvincePosition).getId());
                    else if (citySpinnerAdapter != null && citySpinnerAdapter.getCount() > 1) {
                        citySpinnerAdapter.emptyCities();
                        citySpinnerAdapter.notifyDataSetChanged();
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

                // Position 0 gives -1, which the submit handler treats as no city chosen.
                selectedCityPosition = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Replaces the city adapter with a new one for each loaded province instead of updating the
     * old one.
     */
    private void setCityAdapter() {

        citySpinnerAdapter = new ServerCitiesSpinnerAdapter(context);
        citySpinnerAdapter.setCityModels(cityModels);

        spinnerCities.setAdapter(citySpinnerAdapter);
    }


    /**
     * Runs only after a successful category response. The list passed in is captured by the
     * listeners and by the submit handler, which index it by selectedCategoryPosition.
     */
    private void setCategoryAndSubcategoryAdapter(final List<CategoryModel> categoryModels) {

        spinnerCategories = findViewById(R.id.spinner_category);
        spinnerSubCategories = findViewById(R.id.spinner_subcategory);
        layoutSubcategory = findViewById(R.id.layout_subcategory);
        progressWheel = findViewById(R.id.progress_wheel);
        btnSubmit = findViewById(R.id.btn_submit);

        // Shows the form and hides the wheel, the same change onOnlineRequest makes for a
        // successful category load.
        layoutAll.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        categorySpinnerAdapter = new CategorySpinnerAdapter(context);
        categorySpinnerAdapter.setCategoryModels(categoryModels);

        spinnerCategories.setAdapter(categorySpinnerAdapter);
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: position 2 gives index 1. When categoryModels[1] has children, a new
                // subcategory adapter is shown; when it has none, the subcategory row is hidden
                // and its choice is reset to -1.
                selectedCategoryPosition = position - 1;

                if (position != 0) {
                    if (categoryModels.get(selectedCategoryPosition).getChildren() != null &&
                            !categoryModels.get(selectedCategoryPosition).getChildren().isEmpty()) {

                        layoutSubcategory.setVisibility(View.VISIBLE);

                        // A new adapter is made for every category that has children, so
                        // subcategory rows always belong to the category currently chosen.
                        subCategorySpinnerAdapter = new CategorySpinnerAdapter(context);
                        subCategorySpinnerAdapter.emptyList();
                        subCategorySpinnerAdapter.setCategoryModels(categoryModels.get(selectedCategoryPosition).getChildren());

                        spinnerSubCategories.setAdapter(subCategorySpinnerAdapter);

                    } else {
                        layoutSubcategory.setVisibility(View.GONE);
                        // hidden subcategory spinner means no subcategory is selected
                        selectedSubCategoryPosition = -1;
                    }

                } else {
                    layoutSubcategory.setVisibility(View.GONE);
                    selectedSubCategoryPosition = -1;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 gives -1, so the submit handler falls back to filtering by the parent
                // category.
                selectedSubCategoryPosition = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checks the choices, adds category and city filters to the shared searchDTO, hands it
        // back to HomeActivity and closes the dialog.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A province without a city is rejected, because only a city produces a location
                // filter.
                if (selectedProvincePosition != -1 && selectedCityPosition == -1) {
                    Toast.makeText(activity, context.getString(R.string.please_select_city),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Having no province and no category means no filter would be added, so the user
                // is told and the dialog stays open.
                if (selectedProvincePosition == -1 && selectedCategoryPosition == -1) {
                    Toast.makeText(activity, context.getString(R.string.no_filters_set),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // add subcategory filter if exist
                if (selectedSubCategoryPosition != -1) {
                    // A subcategory is more specific, so when one is chosen its id replaces the
                    // parent category id under the same categories.id field; only one category
                    // filter is added.
                    FilterDTO filterDTO = new FilterDTO();
                    filterDTO.setField("categories.id");
                    filterDTO.setOperator(OperatorType.EQ);
                    filterDTO.setValue(categoryModels.get(selectedCategoryPosition).getChildren().
                            get(selectedSubCategoryPosition).getId());
                    addFilter(filterDTO);
                } else if (selectedSubCategoryPosition == -1 && selectedCategoryPosition != -1) {
                    FilterDTO filterDTO = new FilterDTO();
                    filterDTO.setField("categories.id");
                    filterDTO.setOperator(OperatorType.EQ);
                    filterDTO.setValue(categoryModels.get(selectedCategoryPosition).getId());
                    addFilter(filterDTO);
                }

                // add city filter if exist
                if (selectedProvincePosition != -1 && selectedCityPosition != -1) {
                    // Example: city position 2 gives selectedCityPosition 1, so the filter value
                    // is cityModels[1].getId().
                    FilterDTO filterDTO = new FilterDTO();
                    filterDTO.setField("itemCities.id");
                    filterDTO.setOperator(OperatorType.EQ);
                    filterDTO.setValue(cityModels.get(selectedCityPosition).getId());
                    addFilter(filterDTO);
                }


                HomeActivity homeActivity = (HomeActivity) context;
                // The static field is written through an instance; searchDTO already refers to the
                // object the filters were added to.
                homeActivity.archieveSearchDTO = searchDTO;
                dismiss();

            }
        });

    }

    /**
     * Called from setProvincesAdapter. The starting onOnlineRequest call changes nothing on screen
     * for the category code, so the progress wheel started by getProvinces stays visible until
     * this request finishes.
     */
    private void getCategories() {
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class,
                Main.getSessionCookie());
        onOnlineRequest(layoutAll, getCategoriesRequestCode, false, false, null);
        // This local searchDTO and the local filterDTOS below hide the fields of the same names;
        // the shared search object is not touched here.
        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        filterDTO.setField("parent");
        // The parent IS_NULL filter asks for top-level categories only; their subcategories come
        // from getChildren on each result.
        filterDTO.setOperator(OperatorType.IS_NULL);
        ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
        filterDTOS.add(filterDTO);

        searchDTO.setFilters(filterDTOS);
        // get all categories
        searchDTO.setSize(10000);

        Call call = serviceAPI.categorySearch(searchDTO);

        call.enqueue(new Callback<SearchServiceResponse>() {

            @Override
            public void onResponse(Call<SearchServiceResponse> call, Response<SearchServiceResponse> response) {

                SearchServiceResponse originalResponse = response.body();
                // A missing body or a non-success status is treated the same as a network failure
                // and shows the connection-problem panel.
                if (originalResponse != null && originalResponse.getStatus() == ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, getCategoriesRequestCode, true,
                            true, null);
                    setCategoryAndSubcategoryAdapter((List<CategoryModel>) originalResponse.getData());
                } else
                    onOnlineRequest(layoutAll, getCategoriesRequestCode, true,
                            false, null);

            }

            @Override
            public void onFailure(Call<SearchServiceResponse> call, Throwable t) {

                try {

                    onOnlineRequest(layoutAll, getCategoriesRequestCode, true,
                            false, null);
                } catch (Exception ex) {

                }

            }

        });
    }

    /**
     * Also called by the retry button, so each retry reloads provinces and then categories, and
     * rebuilds both adapters.
     */
    private void getProvinces() {


        // With no connection, no request is made; the problem panel is shown directly, without a
        // snackbar, and the user must retry.
        if (NetworkUtil.isInternetConnected()) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class,
                    Main.getSessionCookie());
            // Hides the form and shows the wheel; neither this call nor its success counterpart
            // reveals the form, which waits for the category load.
            onOnlineRequest(layoutAll, getProvincesRequestCode, false, false, null);
            SearchDTO searchDTO = new SearchDTO();
            // get all provinces
            searchDTO.setSize(10000);

            Call call = serviceAPI.getProvinces(searchDTO);

            call.enqueue(new Callback<SearchServiceResponse>() {

                @Override
                public void onResponse(Call<SearchServiceResponse> call, Response<SearchServiceResponse> response) {

                    SearchServiceResponse originalResponse = response.body();
                    if (originalResponse != null && originalResponse.getStatus() == ResponseStatus.SUCCESS) {
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true,
                                true, null);

                        // The raw getData result is cast unchecked to a province list, and
                        // setProvincesAdapter indexes it by spinner position minus one.
                        provinceModels = (ArrayList<ProvinceModel>) originalResponse.getData();

                        setProvincesAdapter();

                    } else
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true,
                                false, null);

                }

                @Override
                public void onFailure(Call<SearchServiceResponse> call, Throwable t) {

                    try {

                        onOnlineRequest(layoutAll, getProvincesRequestCode, true,
                                false, null);
                    } catch (Exception ex) {

                    }

                }

            });
        } else {
            connectionProblem(layoutAll, false);
        }
    }

    /**
     * Called from the province listener with the id of the chosen province; the cities loaded
     * replace the city spinner's adapter.
     */
    private void getCities(String provinceId) {
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class,
                Main.getSessionCookie());
        onOnlineRequest(layoutAll, getCitiesRequestCode, false, false, null);
        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        // Restricts the city search to cities whose province id equals the chosen province.
        filterDTO.setField("province.id");
        filterDTO.setOperator(OperatorType.EQ);
        filterDTO.setValue(provinceId);
        ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
        filterDTOS.add(filterDTO);

        searchDTO.setFilters(filterDTOS);
        // get all cities
        searchDTO.setSize(10000);

        Call call = serviceAPI.getCities(searchDTO);

        call.enqueue(new Callback<SearchServiceResponse>() {

            @Override
            public void onResponse(Call<SearchServiceResponse> call, Response<SearchServiceResponse> response) {

                SearchServiceResponse originalResponse = response.body();
                if (originalResponse != null && originalResponse.getStatus() == ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true,
                            true, null);

                    // Stored in the field so that the submit handler can look up the chosen city's
                    // id by selectedCityPosition.
                    cityModels = (ArrayList<CityModel>) originalResponse.getData();

                    setCityAdapter();

                } else
                    onOnlineRequest(layoutAll, getCitiesRequestCode, true,
                            false, null);

            }

            @Override
            public void onFailure(Call<SearchServiceResponse> call, Throwable t) {

                try {

                    onOnlineRequest(layoutAll, getCitiesRequestCode, true,
                            false, null);
                } catch (Exception ex) {

                }

            }

        });
    }

    /**
     * The first call after the constructor finds no filters on searchDTO and no list yet, so it
     * creates a one-item list. Later calls take searchDTO's current list and append only filters
     * not already in it. Whatever list filterDTOS holds is then written back to searchDTO.
     */
    private void addFilter(FilterDTO filterDTO) {

        if (searchDTO.getFilters() != null) {

            filterDTOS = searchDTO.getFilters();
            if (!checkFilterExist(filterDTO)) filterDTOS.add(filterDTO);
        } else if (filterDTOS == null) {
            filterDTOS = new ArrayList<>();
            filterDTOS.add(filterDTO);
        }
        searchDTO.setFilters(filterDTOS);
    }

    /**
     * indexOf compares with FilterDTO.equals, so whether two filters count as the same depends on
     * that class.
     */
    private boolean checkFilterExist(FilterDTO filterDTO) {

        return (filterDTOS.indexOf(filterDTO) != -1);
    }

    /**
     * A snackbar is shown only when both a view and a message are given. After that, only the
     * request code and the two flags decide which views change.
     */
    private void onOnlineRequest(@Nullable View rootView, int requestCode, boolean isFinished, boolean isSuccess, @Nullable String errorMsg) {

        if (rootView != null && errorMsg != null) {
            try {
                SnackUtil.makeMessageSnackBar(rootView, errorMsg);
            } catch (Exception ex) {
            }
        }

        // When a request starts, only the province code changes views: it hides the form and the
        // problem panel and shows the wheel. Starting a city or category request leaves the screen
        // as it is.
        if (isFinished == false) {
            if (requestCode == getProvincesRequestCode) {
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                layoutConnectionProblem.setVisibility(View.GONE);

            }

        } else {
            // A successful province load makes no change here, so the wheel stays up until
            // getCategories finishes.
            if (requestCode == getProvincesRequestCode) {
                if (isSuccess == false) {
                    layoutAll.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);

                }

            } else if (requestCode == getCitiesRequestCode) {
                // A failed city load hides the form and shows the problem panel; retry then starts
                // again from provinces.
                if (isSuccess == false) {
                    layoutAll.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);

                }
            } else if (requestCode == getCategoriesRequestCode) {
                // Only category success reveals the form, since categories are the last step of
                // the initial chain.
                if (isSuccess == false) {
                    layoutAll.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);

                } else {
                    layoutAll.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * All callers in this class pass false for withSnack, so only the panel switch below runs.
     */
    private void connectionProblem(View view, boolean withSnack) {

        if (withSnack && view != null) {
            try {
                SnackUtil.makeMessageSnackBar(view, R.string.internet_connection_failed);
            } catch (Exception ex) {

            }
        }

        // Shows the problem panel, whose button calls getProvinces, and hides the form and the
        // wheel.
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        layoutAll.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
    }


}
