/*
 * Collects a user's first and last name, province, city and gender and sends them as a profile
 * update. On load, the province list is parsed from a JSON string resource on a background thread
 * and then bound to the province and city spinners on the UI thread, while the gender spinner gets
 * two fixed entries. Spinner listeners keep selectedProvince, selectedCity and selectedGender in
 * step with the user's choices, treating position 0 of the location spinners as no choice. Each
 * name is checked with the server when its field loses focus. Submit validates the fields, posts
 * the profile, and on success stores node codes in shared preferences and closes the screen.
 */
package com.valbeno.resno.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.common.enums.Gender;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.ProfileDTO;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.adapter.GenderSpinnerAdapter;
import com.valbeno.resno.adapter.SpinnerAdapter;
import com.valbeno.resno.common.entity.ProvinceEntity;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetProfileActivity extends BaseActivity {
    private BaseEditText txtFirstName;
    private BaseEditText txtLastName;
    private FrameLayout layoutSubmit;
    private LinearLayout layoutAll;
    private ProgressWheel progressWheel;
    private ProgressWheel progressSubmit;
    private Spinner spinnerProvinces;
    private Spinner spinnerCities;
    private Spinner spinnerGender;

    private SpinnerAdapter provincesSpinnerAdapter;
    private SpinnerAdapter citiesSpinnerAdapter;
    private GenderSpinnerAdapter genderSpinnerAdapter;

    /**
     * Filled by the background parse in getProviceEntities and read afterwards on the UI thread;
     * it stays null until that parse finishes.
     */
    private ArrayList<ProvinceEntity> provinceEntities;
    private List<String> gendersList;
    private Activity activity;

    /**
     * Starts as Gender.MAN in generateGendersList, so checkInfoValid never has to check it.
     */
    private Gender selectedGender;
    /**
     * Both stay null until the user picks a real entry, and checkInfoValid rejects submission
     * while either is null.
     */
    private String selectedCity = null;
    private String selectedProvince = null;
    private String defaultCity;
    private int defaultCityPosition = 0;
    /**
     * Index into provinceEntities, which is the province spinner position minus one because of the
     * spinner's leading entry; it starts at 0 so setCityAdapter can load the first province's
     * cities.
     */
    private int selectedProvincePosition = 0;
    /**
     * Spinners report a selection as soon as an adapter is set, so this flag lets the province
     * listener tell that automatic first event from a real user choice.
     */
    private boolean firstOneSelectedProvince = true;

    /**
     * These codes tell onOnlineRequest which request is starting or ending; only the update code
     * changes the submit button.
     */
    private int checkNameRequestCode = 1001;
    private int updateProfileRequestCode = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background thread in getProviceEntities, started by setContentView, uses this
        // reference to post back to the UI thread.
        activity = SetProfileActivity.this;
        setContentView(R.layout.fragment_set_profile);
    }

    @Override
    protected void registerWidgets() {
        txtFirstName = findViewById(R.id.txt_first_name);
        txtLastName = findViewById(R.id.txt_last_name);
        layoutSubmit = findViewById(R.id.layout_submit);
        layoutAll = findViewById(R.id.layout_all);
        progressWheel = findViewById(R.id.progress_wheel);
        progressSubmit = findViewById(R.id.progress_submit);
        spinnerProvinces = findViewById(R.id.spinner_province);
        spinnerCities = findViewById(R.id.spinner_city);
        spinnerGender = findViewById(R.id.spinner_gender);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // The province list is parsed asynchronously, so the adapters it feeds exist only after
        // this call's UI-thread post runs; the gender list is built synchronously.
        getProviceEntities();
        generateGendersList();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before field validity, so an offline user sees the
                // connection message even with empty fields.
                if (NetworkUtil.isInternetConnected()) {
                    if (!checkInfoValid()) {
                        SnackUtil.makeMessageSnackBar(layoutSubmit, R.string.all_of_field_must_be_filled);
                    } else {
                        updateProfile(txtFirstName.getText().toString(), txtLastName.getText().toString());
                    }
                } else {
                    connectionProblem(layoutAll, true);
                }
            }
        });

        spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Handles the automatic first selection: it clears both choices and empties the
                // city list that setCityAdapter had filled with the first province's cities.
                if (firstOneSelectedProvince) {
                    firstOneSelectedProvince = false;
                    selectedProvince = null;
                    citiesSpinnerAdapter.emptyCities();
                    selectedCity = null;
                } else {
                    // Position 0 is the placeholder entry, so choosing it clears the city list and
                    // the city choice but leaves selectedProvince at its last value.
                    if (position == 0) {
                        citiesSpinnerAdapter.emptyCities();
                        selectedCity = null;
                    } else {
                        // Spinner position 3 gives index 2, so the province is
                        // provinceEntities.get(2) and its cities are loaded into the city spinner.
                        selectedProvincePosition = position - 1;
                        selectedProvince = provinceEntities.get(selectedProvincePosition).getName();
                        defaultCity = null;
                        setDefaultCity(selectedProvincePosition);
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
                // City position 0 is the placeholder and leaves selectedCity alone; position 1
                // maps to getCities().get(0) of the currently selected province.
                if (position != 0) {
                    selectedCity = provinceEntities.get(selectedProvincePosition).getCities().get(position - 1).getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order generateGendersList adds entries: male first, female
                // second.
                switch (position) {
                    case 0:
                        selectedGender = Gender.MAN;
                        break;
                    case 1:
                        selectedGender = Gender.WOMAN;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the color to black, undoing the red or green set by
                // checkNameValid until the field is checked again. For an opaque color such as
                // 0xFF000000, toHexString gives "ff000000", which parseColor reads back as
                // "#ff000000".
                txtFirstName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(SetProfileActivity.this, R.color.black))));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLastName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(SetProfileActivity.this, R.color.black))));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                {
                    // The name is sent for checking only when the field loses focus and holds
                    // text; null is passed for the other name so checkNameValid knows which field
                    // this is.
                    if (hasFocus == false && !txtFirstName.getText().toString().isEmpty()) {
                        checkNameValid(txtFirstName.getText().toString(), null);
                    }
                }
            }
        });

        txtLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                {
                    if (hasFocus == false && !txtLastName.getText().toString().isEmpty()) {
                        checkNameValid(null, txtLastName.getText().toString());
                    }
                }
            }
        });

    }

    @Override
    protected void onOnlineRequest(@Nullable View view, int requestCode, boolean isFinished, boolean isSuccessful, @Nullable String message) {
        super.onOnlineRequest(view, requestCode, isFinished, isSuccessful, message);

        // Here isFinished == false marks a request starting, and true marks it ending. Only
        // updateProfileRequestCode swaps the submit button for the progress wheel; other codes
        // reach only the base class.
        if (!isFinished) {
            if (requestCode == updateProfileRequestCode) {
                layoutSubmit.setVisibility(View.GONE);
                progressSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            if (requestCode == updateProfileRequestCode) {
                layoutSubmit.setVisibility(View.VISIBLE);
                progressSubmit.setVisibility(View.GONE);
            }
        }
    }

    private void updateProfile(String firstName, String lastName) {
        // Marks the request as started, which hides the submit button and shows progressSubmit
        // until a matching finished call arrives.
        onOnlineRequest(null, updateProfileRequestCode, false, false, null);

        // Uses the session cookie, so the server updates the logged-in account. Province and city
        // are the names stored by the spinner listeners, not spinner positions.
        ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).accountUpdateMyProfile(
                new ProfileDTO()
                        .setFirstName(firstName)
                        .setLastName(lastName)
                        .setProvince(selectedProvince)
                        .setCity(selectedCity)
                        .setGender(selectedGender)

        ).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                // A 502 response goes to serverUpdateMessage before the body is looked at, and it
                // returns without a finished onOnlineRequest call.
                if (response.code() == 502) {
                    serverUpdateMessage();
                    return;
                }

                // An empty body and a non-success status are both reported the same way: the
                // request ends with the update_failed message.
                if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.update_failed));
                    return;
                }

                if (serviceResponse.getStatus() != ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.update_failed));
                    return;
                }

                if (serviceResponse.getData() != null) {
                    AccountModel accountData = (AccountModel) serviceResponse.getData();

                    // The node code and parent node code from the returned account replace any
                    // values saved earlier.
                    SharedPreferencesUtil.saveString(
                            getString(R.string.shared_preferences_node_code),
                            accountData.getNodeCode()
                    );

                    SharedPreferencesUtil.saveString(
                            getString(R.string.shared_preferences_parent_node_code),
                            accountData.getParentNodeCode()
                    );
                    // finish only schedules the activity's teardown, so the finished
                    // onOnlineRequest call after it still reaches layoutAll and the submit views.
                    finish();

                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, true, null);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Any exception thrown while reporting the failure is caught and ignored.
                try {
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.update_failed));
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Names count as filled only if they hold something other than whitespace; the location
     * choices must be real entries, not the placeholders.
     */
    private boolean checkInfoValid() {
        return !txtFirstName.getText().toString().trim().equals("") &&
               !txtLastName.getText().toString().trim().equals("") &&
               selectedProvince != null &&
               selectedCity != null;
    }

    private void checkNameValid(final String firstName, final String lastName) {
        // Built without the session cookie, unlike the update call. Exactly one name is sent, the
        // other argument being null.
        final ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        Call call = null;
        if (firstName != null) {
            call = serviceAPI.checkName(firstName, null);
        } else {
            call = serviceAPI.checkName(null, lastName);
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {

                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                // An empty body ends the request under checkNameRequestCode with no message, so
                // onOnlineRequest in this class makes no visible change.
                if (serviceResponse == null) {

                    onOnlineRequest(layoutAll, checkNameRequestCode, true, false, null);
                    return;
                }
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    // The non-null argument decides which field the result applies to. The
                    // response data is read as a Boolean: false shows a snackbar and turns that
                    // field red, and true turns it green.
                    if (firstName != null && !firstName.isEmpty()) {
                        if (!(Boolean) serviceResponse.getData()) {
                            // Errors from the snackbar or color change are caught and ignored, so
                            // the callback does not throw.
                            try {
                                SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.entered_name_is_invalid));
                                txtFirstName.setTextColor(getResources().getColor(R.color.md_red_500));
                            } catch (Exception e) {
                            }
                        } else {
                            txtFirstName.setTextColor(getResources().getColor(R.color.md_green_500));
                        }
                    } else if (lastName != null && !lastName.isEmpty()) {
                        if (!(Boolean) serviceResponse.getData()) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.entered_lastname_is_invalid));
                                txtLastName.setTextColor(getResources().getColor(R.color.md_red_500));
                            } catch (Exception e) {
                            }
                        } else {
                            txtLastName.setTextColor(getResources().getColor(R.color.md_green_500));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    // A failed check is reported under updateProfileRequestCode with the
                    // connection_failed message, which also makes the submit button visible and
                    // hides progressSubmit.
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });
    }


    private void getProviceEntities() {
        // The form stays hidden behind progressWheel until the spinners have their adapters.
        layoutAll.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs off the UI thread; only the adapter and visibility work after it is
                // posted back to the UI thread, where views may be touched.
                provinceEntities = new Gson().fromJson(getString(R.string.provincesJson), new TypeToken<List<ProvinceEntity>>() {
                }.getType());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProvincesAdapter();
                        setCityAdapter();
                        layoutAll.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the province adapter is built with the extra true flag.
     */
    private void setProvincesAdapter() {
        provincesSpinnerAdapter = new SpinnerAdapter(this, true, true);
        provincesSpinnerAdapter.setProvinceEntities(provinceEntities);
        spinnerProvinces.setAdapter(provincesSpinnerAdapter);
    }

    private void setCityAdapter() {
        citiesSpinnerAdapter = new SpinnerAdapter(this, true);
        // Loads the cities of the province at selectedProvincePosition, which is 0 at this point.
        // The province listener's first automatic event then empties the list.
        citiesSpinnerAdapter.setCityEntities(provinceEntities.get(selectedProvincePosition).getCities());
        spinnerCities.setAdapter(citiesSpinnerAdapter);
    }


    private void generateGendersList() {
        // A default is set because the gender spinner starts on position 0, so submission works
        // even if its listener has not fired yet.
        selectedGender = Gender.MAN;
        gendersList = new ArrayList<>();
        gendersList.add(getString(R.string.male));
        gendersList.add(getString(R.string.female));
        setGenderAdapter();
    }

    private void setGenderAdapter() {
        genderSpinnerAdapter = new GenderSpinnerAdapter(this);
        genderSpinnerAdapter.setGendersList(gendersList);
        spinnerGender.setAdapter(genderSpinnerAdapter);
    }

    /**
     * Clears the city choice, reloads the city list for the given province, then returns the
     * spinner to position 0. The city listener ignores that position, so selectedCity stays null
     * until the user picks a city.
     */
    private void setDefaultCity(int provincePosition) {
        selectedCity = null;
        citiesSpinnerAdapter.emptyCities();
        citiesSpinnerAdapter.setCityEntities(provinceEntities.get(provincePosition).getCities());
        citiesSpinnerAdapter.notifyDataSetChanged();
        spinnerCities.setSelection(0);
    }

    /**
     * Back is ignored, so in this class the screen closes only through the finish call after a
     * successful update.
     */
    @Override
    public void onBackPressed() {
    }
}
