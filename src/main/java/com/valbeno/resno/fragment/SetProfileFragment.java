/*
 * Collects a new account's first and last name, gender, province and city, then saves them to the
 * server and moves on. Provinces and their cities come from a JSON string resource parsed on a
 * background thread, and they feed two linked spinners. Names are checked with the server when
 * each field loses focus. Submitting chains three asynchronous calls: the profile update stores
 * node codes, login stores a shop token, and welcome shows a message whose close button opens
 * HomeActivity. The request codes route each stage through onOnlineRequest, which swaps the
 * progress, content and retry layouts.
 */
package com.valbeno.resno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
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
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.GenderSpinnerAdapter;
import com.valbeno.resno.adapter.SpinnerAdapter;
import com.valbeno.resno.common.entity.CityEntity;
import com.valbeno.resno.common.entity.ProvinceEntity;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetProfileFragment extends BaseFragment {

    private BaseEditText txtFirstName, txtLastName;
    private FrameLayout layoutSubmit;

    /**
     * Request codes tell onOnlineRequest which loader to toggle: provinces drive the full-screen
     * progress wheel and updates drive the submit button's progress. The name check uses 1003, and
     * the welcome call passes 0, so for those only the base class reacts. defaultCityPosition
     * picks the province whose cities fill the city spinner before any province is chosen.
     */
    private int getProvincesRequestCode = 1001, updateProfileRequestCode = 1002, checkNameRequestCode = 1003, defaultCityPosition = 0;

    private Spinner spinnerProvinces, spinnerCities, spinnerGender;
    private SpinnerAdapter provincesSpinnerAdapter, citiesSpinnerAdapter;
    private Gender selectedGender;
    private String selectedProvince, selectedCity, defaultCity;
    private ProgressWheel progressSubmit;
    private LinearLayout layoutAll;
    private LinearLayout layoutTryAgain;
    private BaseButton btnTryAgain;
    private Activity activity;
    private ArrayList<ProvinceEntity> provinceEntities;
    private MessageDialog messageDialog;
    /**
     * Spinners fire onItemSelected once when their adapter is set; this flag makes the province
     * listener treat that first call as "nothing chosen" instead of a user pick.
     */
    private boolean firstOneSelectedProvince = true;
    private List<String> gendersList;
    private GenderSpinnerAdapter genderSpinnerAdapter;
    /**
     * Index into provinceEntities, one less than the spinner position. The city listener reads it
     * to look up the chosen city.
     */
    private int selectedProvincePosition;

    // retrofit2
    private Call call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for runOnUiThread in getProviceEntities, where the background thread needs the host
        // activity.
        this.activity = getActivity();
        return inflater.inflate(R.layout.fragment_set_profile, container, false);
    }

    @Override
    protected void registerWidgets() {
        txtFirstName = mainView.findViewById(R.id.txt_first_name);
        txtLastName = mainView.findViewById(R.id.txt_last_name);
        layoutSubmit = mainView.findViewById(R.id.layout_submit);
        spinnerProvinces = mainView.findViewById(R.id.spinner_province);
        spinnerCities = mainView.findViewById(R.id.spinner_city);
        spinnerGender = mainView.findViewById(R.id.spinner_gender);
        progressSubmit = mainView.findViewById(R.id.progress_submit);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutTryAgain = mainView.findViewById(R.id.layout_try_again);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnTryAgain = mainView.findViewById(R.id.btn_try_again);
    }

    @Override
    protected void setListeners() {
        // The base class wires its own listeners first; the widgets used below must already be
        // bound in registerWidgets.
        super.setListeners();

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-runs the loader after a failed province load; the retry layout is shown
                // only in that case.
                executeLoader();
            }
        });

        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //checking internet connection and showing internet connection problem layout
                if (NetworkUtil.isInternetConnected()) {
                    // Validation runs only when online; offline, the form is swapped for the
                    // connection-problem layout without any check.
                    if (!checkInfoValid()) {
                        SnackUtil.makeMessageSnackBar(layoutSubmit,R.string.all_of_field_must_be_filled);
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 of the province spinner is a placeholder, so real provinces start at
                // 1. The initial callback clears province and city so that checkInfoValid fails
                // until the user actually picks one.
                if (firstOneSelectedProvince) {
                    firstOneSelectedProvince = false;
                    selectedProvince = null;
                    citiesSpinnerAdapter.emptyCities();
                    selectedCity = null;
                } else {
                    if (i != 0) {
                        // Shifts past the placeholder: spinner position 3 gives province index 2.
                        // setDefaultCity then reloads the city spinner with that province's cities
                        // and clears the old city.
                        selectedProvincePosition = i - 1;
                        selectedProvince = provinceEntities.get(selectedProvincePosition).getName();
                        defaultCity = null;
                        setDefaultCity(selectedProvincePosition);
                    } else {
                        // Choosing the placeholder again empties the cities and clears
                        // selectedCity, so submit is blocked until a province and a city are
                        // chosen again.
                        citiesSpinnerAdapter.emptyCities();
                        selectedCity = null;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    // City positions are also offset by one placeholder; position 0 leaves
                    // selectedCity as it was, but setDefaultCity has already cleared it when the
                    // province changed.
                    selectedCity = provinceEntities.get(selectedProvincePosition).getCities().get(i - 1).getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match generateGendersList's order: male first, then female. Other
                // positions leave the previous gender, which starts as MAN.
                switch (i) {
                    case 0:
                        selectedGender = Gender.MAN;
                        break;
                    case 1:
                        selectedGender = Gender.WOMAN;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit resets the text to black, removing the red or green mark left by the
                // last server name check. The color int is turned into a hex string and parsed
                // back into a color.
                txtFirstName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.black))));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtLastName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.black))));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The server check runs only when focus leaves a non-empty field. Only one name is
                // sent at a time, and the other argument is null, so checkNameValid knows which
                // field to mark.
                if (!b && !txtFirstName.getText().toString().isEmpty()) {
                    checkNameValid(txtFirstName.getText().toString(), null);
                }
            }
        });

        txtLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && !txtLastName.getText().toString().isEmpty()) {
                    checkNameValid(null, txtLastName.getText().toString());
                }
            }
        });
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        // Starts the province load, which shows the progress wheel; the gender list is built at
        // once because it needs no parsing.
        getProviceEntities();
        generateGendersList();
    }

    @Override
    protected void onOnlineRequest(@Nullable View loader, int requestCode, boolean isFinished, boolean isSuccessful, @Nullable String errorMessage) {
        super.onOnlineRequest(loader, requestCode, isFinished, isSuccessful, errorMessage);
        // The first report for a request (isFinished false) shows its loader. The second report
        // shows the result. The retry and connection layouts are hidden when loading starts, so an
        // earlier error does not stay on screen.
        if (!isFinished) {
            if (requestCode == getProvincesRequestCode) {
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                layoutTryAgain.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
            } else if (requestCode == updateProfileRequestCode) {
                layoutSubmit.setVisibility(View.GONE);
                progressSubmit.setVisibility(View.VISIBLE);
                layoutTryAgain.setVisibility(View.GONE);
                layoutConnectionProblem.setVisibility(View.GONE);
            }
        } else {
            if (requestCode == getProvincesRequestCode) {
                // A failed province load shows only the retry layout, because the form cannot be
                // used without province data.
                if (!isSuccessful) {
                    layoutTryAgain.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.GONE);
                } else {
                    layoutAll.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
            } else if (requestCode == updateProfileRequestCode) {
                // The submit button comes back whether the update chain failed or succeeded.
                layoutSubmit.setVisibility(View.VISIBLE);
                progressSubmit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void connectionProblem(@Nullable View loader, boolean problem) {
        // Hides the whole form, so the user sees only the connection-problem layout.
        super.connectionProblem(loader, problem);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
    }

    private void updateProfile(String firstName, String lastName) {

        // Shows the submit progress before the call is queued; a matching finished report comes
        // later from one of the chain's callbacks.
        onOnlineRequest(layoutAll, updateProfileRequestCode, false, false, null);

        // The update uses the session cookie; the login and welcome calls that follow are created
        // without it.
        final ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        // The gender is never null here because generateGendersList sets it to MAN. Province and
        // city were checked as non-null by checkInfoValid.
        call = service.accountUpdateMyProfile(new ProfileDTO().setFirstName(firstName).setLastName(lastName).setProvince(selectedProvince).setCity(selectedCity).setGender(selectedGender));
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                ServiceResponse result = (ServiceResponse) response.body();

                //checking server status
                if (response.code() == 502)
                    ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                else if (result == null || result.getData() == null)
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, Main.appContext.getString(R.string.authentication_failed));
                else {
                    AccountModel accountData = (AccountModel) result.getData();
                    // The node codes from the returned account are saved before login, so later
                    // screens can read them from shared preferences.
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_node_code), accountData.getNodeCode());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_parent_node_code), accountData.getParentNodeCode());
                    login();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // getString needs the fragment to be attached; if it was detached before the
                // callback, the exception is swallowed and the UI is not touched.
                try {
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.authentication_failed));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Exactly one of the two arguments is non-null; that decides which field the result marks. The
     * server's data is read as a Boolean: false shows a snackbar and turns the text red, true
     * turns it green.
     */
    private void checkNameValid(String firstName, String lastName) {

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        Call call;

        if (firstName != null)
            call = service.checkName(firstName, null);
        else
            call = service.checkName(null, lastName);


        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse result = (ServiceResponse) response.body();

                // A null body reports a finished, failed request under checkNameRequestCode, which
                // matches neither branch here, so only the base class handles it.
                if (result == null)
                    onOnlineRequest(layoutAll, checkNameRequestCode, true, false, null);
                else if (result.getStatus() == ResponseStatus.SUCCESS) {
                    if (firstName != null && !firstName.isEmpty()) {
                        if (!(Boolean) result.getData()) {
                            // The try guards getString and getContext, which fail if the fragment
                            // was detached while the request was in flight.
                            try {
                                SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.entered_name_is_invalid));
                                txtFirstName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.md_red_500))));
                            } catch (Exception e) {

                            }
                        } else {
                            txtFirstName.setTextColor(getResources().getColor(R.color.md_green_500));
                        }
                    } else if (lastName != null && !lastName.isEmpty()) {
                        if (!(Boolean) result.getData()) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.entered_lastname_is_invalid));
                                txtLastName.setTextColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.md_red_500))));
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
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Names count as filled only after trimming, so "  " fails. Gender is not checked because it
     * always has a value.
     */
    private boolean checkInfoValid(){
        return  !txtFirstName.getText().toString().trim().equals("")
                && !txtLastName.getText().toString().trim().equals("")
                && selectedProvince != null && selectedCity != null;
    }
    private void login() {

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        // Logs in again with the phone number and password stored earlier in shared preferences,
        // along with the current Firebase instance token.
        call = service.login(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_phone_number),null), SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_password),null),FirebaseInstanceId.getInstance().getToken());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse result = (ServiceResponse) response.body();

                //checking server status
                if (response.code() == 502)
                    ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                else if (result == null || result.getStatus() != ResponseStatus.SUCCESS)
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, Main.appContext.getString(R.string.connection_failed));
                else {
                    // The self user is rebuilt before the check below. The token from the result
                    // is saved with a "shoptoken=" prefix, so for data "abc" the stored value is
                    // "shoptoken=abc".
                    Main.reBuildSelfUser();

                    SharedPreferencesUtil.saveString("shoptoken","shoptoken="+(String) result.getData());
                    if(Main.userEntity.isSelfUser()) {
                        // The submit loader is reported as successful only when the rebuilt user
                        // is the self user; only then does the welcome call run.
                        onOnlineRequest(layoutAll, updateProfileRequestCode, true, true, null);
                        welcome();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, updateProfileRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });
    }

    private void welcome() {

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        call = service.welcome();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse result = (ServiceResponse) response.body();

                //checking server status
                if (response.code() == 502)
                    ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                else if (result == null)
                    onOnlineRequest(layoutAll, 0, true, false, Main.appContext.getString(R.string.connection_failed));
                else if (result.getStatus() == ResponseStatus.SUCCESS) {

                    // The dialog is built only for the self user and a non-empty message. It
                    // cannot be cancelled, so its close button is the way out: it opens
                    // HomeActivity and finishes the host activity.
                    if (Main.userEntity.isSelfUser()) {
                        if (result.getData() != null && !((String) result.getData()).equals("")) {

                            messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                            messageDialog.setMessage((String) result.getData());
                            messageDialog.closeOptionsMenu();

                            messageDialog.setCancelable(false);
                            messageDialog.setCloseOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getContext(), HomeActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            messageDialog.show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * onOnlineRequest marks the load as started before the thread starts. The parse runs off the
     * main thread, and the adapters are set back on the UI thread.
     */
    private void getProviceEntities() {

        onOnlineRequest(layoutAll, getProvincesRequestCode, false, false, null);

        new Thread(new Runnable() {
            @Override
            public void run() {

                Gson gson = new Gson();
                // Gson needs the TypeToken to keep the generic element type; with a raw List, the
                // items would not become ProvinceEntity objects.
                provinceEntities = (ArrayList<ProvinceEntity>) gson.fromJson(getString(R.string.provincesJson), new TypeToken<List<ProvinceEntity>>() {
                }.getType());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProvincesAdapter();
                        setCityAdapter();
                        // Success is reported after both adapters are set, so the form only
                        // appears once the spinners have data.
                        onOnlineRequest(layoutAll, getProvincesRequestCode, true, true, null);
                    }
                });

            }
        }).start();
    }

    private void setProvincesAdapter() {
        // The province adapter must exist before setCityAdapter, and the city adapter must exist
        // before the province listener's first callback, which calls emptyCities on it.
        provincesSpinnerAdapter = new SpinnerAdapter(getContext(), true, true);
        provincesSpinnerAdapter.setProvinceEntities(provinceEntities);
        spinnerProvinces.setAdapter(provincesSpinnerAdapter);
    }

    private void setCityAdapter() {
        citiesSpinnerAdapter = new SpinnerAdapter(getContext(), true);
        // Fills the city spinner from the province at defaultCityPosition. The first province
        // callback then empties it again until a real province is chosen.
        citiesSpinnerAdapter.setCityEntities(provinceEntities.get(defaultCityPosition).getCities());
        spinnerCities.setAdapter(citiesSpinnerAdapter);
    }

    private void setDefaultCity(int provinceIndex) {
        // Clears the city first, so that moving to a new province never keeps a city from the old
        // one. Selecting position 0 then shows the placeholder.
        selectedCity = null;
        citiesSpinnerAdapter.emptyCities();
        citiesSpinnerAdapter.setCityEntities(provinceEntities.get(provinceIndex).getCities());
        citiesSpinnerAdapter.notifyDataSetChanged();
        spinnerCities.setSelection(0);
    }

    private void generateGendersList() {
        // Gender defaults to MAN before any spinner callback, matching position 0 of the list
        // built below.
        selectedGender = Gender.MAN;
        gendersList = new ArrayList<>();
        gendersList.add(getString(R.string.male));
        gendersList.add(getString(R.string.female));
        setGenderAdapter();
    }

    private void setGenderAdapter() {
        genderSpinnerAdapter = new GenderSpinnerAdapter(getContext());
        genderSpinnerAdapter.setGendersList(gendersList);
        spinnerGender.setAdapter(genderSpinnerAdapter);
    }
}
