/*
 * Lets the signed-in user view and edit their profile: loadOnline fetches the account through the
 * Retrofit ServiceAPI, setDetails fills the name, email, phone-visibility checkbox, avatar and the
 * province and city spinners, and the submit button sends a ProfileDTO back. Province and city
 * lists are parsed with Gson from a JSON string resource on a background thread, then bound on the
 * UI thread. Until the spinner listeners restore them, the defaultProvince and defaultCity fields
 * hold the server values. A new avatar goes through the image picker, is downsampled to a JPEG on
 * external storage and uploaded on its own, and the returned file id is what the next submit
 * sends. The fragment reloads from the server each time it resumes after a pause.
 */
package com.valbeno.resno.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.ProfileDTO;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.SpinnerAdapter;
import com.valbeno.resno.common.entity.CityEntity;
import com.valbeno.resno.common.entity.ProvinceEntity;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileFragment extends BaseFragment {

    /**
     * Request code passed to ImagePicker and matched in onActivityResult; nothing assigns it, so
     * it holds the int default 0.
     */
    private static int PROFILE_IMAGE_REQUEST_CODE_PICKER;

    /**
     * Set by onPause and consumed by onResume, so a return from the picker, the password screen or
     * the background reloads the profile once; the first resume does not call loadOnline from
     * here.
     */
    private boolean pauseFragment;

    private BaseTextView nodeCode;
    private BaseEditText txtFirstName;
    private BaseEditText txtLastName;
    private BaseEditText txtEmail;
    private BaseButton submit;
    private LinearLayout layoutAll;

    private BaseImageView imgAvatar;
    private CircleImageView userAvatar;

    private BaseImageView imgChangePassword;

    private CheckBox chkShowPhoneNumberToParent;

    private Spinner spinnerProvinces;
    private SpinnerAdapter provinceSpinnerAdapter;
    private ArrayList<ProvinceEntity> provinceEntities;
    /**
     * Province and city names that submit sends; they stay null until a spinner listener or
     * setDefaultCity sets them.
     */
    private String selectedProvince;
    /**
     * Index into provinceEntities of the shown province; the city listener and setCityAdapter read
     * it to find the city list, so it must match the province spinner's contents.
     */
    private int selectedProvincePosition;

    private Spinner spinnerCities;
    private SpinnerAdapter citySpinnerAdapter;
    private String selectedCity;

    /**
     * Server-side province and city, set in setDetails and cleared by loadOnline; while
     * defaultProvince is non-null and firstOneSelectedProvince is true, the first province
     * callback restores them instead of using the spinner position.
     */
    private String defaultProvince;
    private String defaultCity;

    private AccountModel accountModel;
    private static Activity activity;

    private ProfileDTO profileDTO;

    /**
     * Id returned by the upload endpoint; non-null only after an upload completes, and from then
     * on submit sends it as the personal image.
     */
    private String uploadedAvatarId = null;
    /**
     * Compressed copy of the picked image, used for the local preview; compressedImage is the copy
     * made for the upload and is deleted when the upload succeeds.
     */
    private File selectedAvatarImageFile = null;
    private File compressedImage;
    private int defaultCityPosition = 0;
    /**
     * Set once a picked image has been compressed; setDetails then shows the local file rather
     * than the server avatar, because the reload after the picker runs before any submit.
     */
    private boolean isPendingProfileImage = false;
    private boolean firstOneSelectedProvince = true;

    @Override
    protected void registerWidgets() {

        // Binds every view from mainView; progressWheel, layoutConnectionProblem and btnRetry are
        // not declared here, so they come from BaseFragment.
        nodeCode = mainView.findViewById(R.id.node_code);
        txtFirstName = mainView.findViewById(R.id.txt_first_name);
        txtLastName = mainView.findViewById(R.id.txt_last_name);
        txtEmail = mainView.findViewById(R.id.txt_email);
        submit = mainView.findViewById(R.id.layout_submit);
        layoutAll = mainView.findViewById(R.id.layout_all);
        progressWheel = mainView.findViewById(R.id.progress_wheel);


        imgAvatar = mainView.findViewById(R.id.img_avatar);
        imgChangePassword = mainView.findViewById(R.id.img_change_password);

        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);

        userAvatar = mainView.findViewById(R.id.user_avatar);

        chkShowPhoneNumberToParent = mainView.findViewById(R.id.chk_show_phone_number_to_parent);

        spinnerProvinces = mainView.findViewById(R.id.spinner_province);
        spinnerCities = mainView.findViewById(R.id.spinner_city);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a static field so the worker thread in setDetails can post back with
        // runOnUiThread.
        activity = getActivity();
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }


    @Override
    public void loadOnline() {
        // Clearing the server defaults and rearming the flag makes the first province callback
        // after setDetails restore the newly fetched values, not ones from an earlier load.
        defaultProvince = null;
        defaultCity = null;
        firstOneSelectedProvince = true;

        connectionProblemVisibility(false);

        // The session cookie authenticates the request; the call is kept in the inherited call
        // field.
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.getMyInformation();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                // Status codes are checked before the body: 502 shows the server-update message,
                // 401 logs out and closes the activity, and both stop here.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // A null body only shows an error snackbar, and any exception from the snackbar is
                // swallowed; a non-SUCCESS status changes nothing on screen.
                if (serviceResponse == null) {

                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.error);
                    } catch (Exception e) {
                    }

                } else {
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                        // Stored before setDetails, which reads it; submit later reads its
                        // personal image as the fallback avatar.
                        accountModel = (AccountModel) serviceResponse.getData();
                        setDetails();

                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(submit, R.string.error);
                    // A transport failure shows an error and, through connectionProblemVisibility,
                    // swaps the form for the connection-problem layout.
                    connectionProblemVisibility(true);
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    protected void connectionProblemVisibility(boolean show) {
        super.connectionProblemVisibility(show);
        // The whole form is hidden while the base class shows the connection-problem view, and
        // shown again otherwise.
        if (show) {
            layoutAll.setVisibility(View.GONE);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // First callback after a load with a saved province: position is ignored and the
                // saved province and city are restored instead; clearing the flag makes this
                // happen once per load.
                if (defaultProvince != null && firstOneSelectedProvince) {
                    selectedProvince = defaultProvince;
                    setDefaultProvinceAndCity();
                    firstOneSelectedProvince = false;
                } else {
                    // A real choice records the province and clears defaultCity, so setDefaultCity
                    // rebinds the city list and selects its first entry; e.g. picking index 3
                    // loads the cities of provinceEntities[3] and sets selectedCity to the first
                    // of them.
                    selectedProvince = provinceEntities.get(position).getName();
                    selectedProvincePosition = position;
                    defaultCity = null;
                    setDefaultCity(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // City positions index the city list of the province at selectedProvincePosition,
                // which setDefaultCity bound to the spinner; defaultCity is updated too, so
                // rebinding the same province keeps this city.
                selectedCity = provinceEntities.get(selectedProvincePosition).getCities().get(position).getName();
                defaultCity = provinceEntities.get(selectedProvincePosition).getCities().get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        imgChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the password screen on HomeActivity's current tab; leaving this fragment
                // triggers onPause, so coming back reloads the profile.
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);
            }
        });

        imgAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On API 23 and up, a missing read or write storage permission leads to a
                // permission request with code 100 instead of the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null
                        && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    // Single-image picker without camera; the result comes back to
                    // onActivityResult under PROFILE_IMAGE_REQUEST_CODE_PICKER.
                    ImagePicker
                            .create(EditProfileFragment.this) // Activity or Fragment
                            .showCamera(false)
                            .single() // single mode
                            .toolbarImageTitle(getString(R.string.selectImage))
                            .start(PROFILE_IMAGE_REQUEST_CODE_PICKER); // start image picker activity with request code
                }


            }
        });

        userAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same permission check and picker as the placeholder image, for when the avatar
                // view is the one shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null
                        && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    ImagePicker
                            .create(EditProfileFragment.this) // Activity or Fragment
                            .showCamera(false)
                            .single() // single mode
                            .toolbarImageTitle(getString(R.string.selectImage))
                            .start(PROFILE_IMAGE_REQUEST_CODE_PICKER); // start image picker activity with request code
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both names must be non-empty; otherwise only a message appears and nothing is
                // sent.
                if (checkRequireFields()) {

                    progressVisibility(View.VISIBLE);

                    profileDTO = new ProfileDTO();
                    // Empty fields are left unset on the DTO rather than sent as empty strings;
                    // the checkbox state is always sent.
                    if (txtFirstName.getText().toString().length() > 0) {
                        profileDTO.setFirstName(txtFirstName.getText().toString());
                    }

                    if (txtLastName.getText().toString().length() > 0) {
                        profileDTO.setLastName(txtLastName.getText().toString());
                    }

                    if (txtEmail.getText().toString().length() > 0) {
                        profileDTO.setEmail(txtEmail.getText().toString());
                    }

                    if (chkShowPhoneNumberToParent.isChecked()) {
                        profileDTO.setAllowShowMobile(true);
                    } else {
                        profileDTO.setAllowShowMobile(false);
                    }

                    // Without a completed upload, the image already stored on the server is sent
                    // back unchanged; before the profile has loaded none is sent, which keeps it.
                    if (uploadedAvatarId != null) {
                        profileDTO.setPersonalImage(uploadedAvatarId);
                    } else if (accountModel != null) {
                        profileDTO.setPersonalImage(accountModel.getProfileModel().getPersonalImage());
                    }

                    // Both values come from spinner state, so they are null if no province or city
                    // has been selected or restored yet.
                    profileDTO.setProvince(selectedProvince);
                    profileDTO.setCity(selectedCity);

                    ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    call = serviceAPI.accountUpdateMyProfile(profileDTO);

                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse serviceResponse = (ServiceResponse) response.body();

                            // Same 502 and 401 handling as loadOnline; both return before the
                            // progress wheel is hidden.
                            if (response.code() == 502) {
                                ((HomeActivity) getActivity()).serverUpdateMessage();
                                return;
                            }

                            if (response.code() == 401) {
                                Main.logout();
                                getActivity().finish();
                                return;
                            }

                            progressVisibility(View.GONE);

                            if (serviceResponse == null) {

                                try {
                                    SnackUtil.makeMessageSnackBar(submit, R.string.error);
                                } catch (Exception e) {
                                }

                            } else {
                                // Only SUCCESS gives feedback; any other status just brings the
                                // submit button back.
                                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.data_saved));
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            try {
                                progressVisibility(View.GONE);
                                SnackUtil.makeMessageSnackBar(submit, R.string.error);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.firstname_and_lastname_must_full));
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick that carries data is handled; any other result, such as a cancel,
        // is ignored.
        if (requestCode == PROFILE_IMAGE_REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            // The first picked image is compressed for the preview; a null result, e.g. a file the
            // decoder cannot read, stops here before anything is uploaded.
            selectedAvatarImageFile = compressImage(new File(ImagePicker.getImages(data).get(0).getPath()));
            if (selectedAvatarImageFile == null) {
                SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.errorUploadingFile));
                return;
            }
            showSelectedAvatarImage();
            // uploadImage compresses the original again for the multipart body, under the same
            // file name in the same directory.
            uploadImage(ImagePicker.getImages(data).get(0));
            // Checked by setDetails during the reload that onResume runs after the picker returns.
            isPendingProfileImage = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pauseFragment) {
            pauseFragment = false;
            loadOnline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }

    private boolean checkRequireFields() {
        // Only zero length fails; a name of just spaces passes.
        if (txtFirstName.getText().toString().length() > 0 && txtLastName.getText().toString().length() > 0)
            return true;
        return false;
    }


    private void setDetails() {

        // The province JSON is parsed off the UI thread, and adapters and saved selections are
        // applied afterwards on the UI thread through the stored activity; the text fields below
        // are filled without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                provinceEntities = gson.fromJson(getString(R.string.provincesJson), new TypeToken<List<ProvinceEntity>>() {
                }.getType());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProvincesAdapter();
                        // setCityAdapter reads selectedProvincePosition, which is 0 on the first
                        // load, before any saved default is applied.
                        setCityAdapter();

                        // Both province and city must be present to preselect; otherwise
                        // defaultProvince stays null, so every province callback takes the branch
                        // that uses the spinner position.
                        if (accountModel.getProfileModel().getProvince() != null && accountModel.getProfileModel().getCity() != null) {
                            defaultProvince = accountModel.getProfileModel().getProvince();
                            defaultCity = accountModel.getProfileModel().getCity();
                            setDefaultProvinceAndCity();
                        }
                    }
                });
            }
        }).start();

        nodeCode.setText(accountModel.getNodeCode());

        txtFirstName.setText(accountModel.getProfileModel().getFirstName());
        txtLastName.setText(accountModel.getProfileModel().getLastName());
        txtEmail.setText(accountModel.getProfileModel().getEmail());

        // A null flag leaves the checkbox as it is.
        if (accountModel.getProfileModel().getAllowShowMobile() != null) {
            chkShowPhoneNumberToParent.setChecked(accountModel.getProfileModel().getAllowShowMobile());
        }

        // A locally picked image takes precedence over the server copy; with neither, the
        // visibility of both image views stays unchanged.
        if (isPendingProfileImage) {
            imgAvatar.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(selectedAvatarImageFile).into(userAvatar);
        } else {
            if (accountModel.getProfileModel().getPersonalImage() != null) {
                imgAvatar.setVisibility(View.GONE);
                userAvatar.setVisibility(View.VISIBLE);
                // The stored image id is turned into a URL by BaseProvider.
                Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(accountModel.getProfileModel().getPersonalImage())).into(userAvatar);
            }
        }
    }

    private void setProvincesAdapter() {
        provinceSpinnerAdapter = new SpinnerAdapter(getContext(), true, false);
        provinceSpinnerAdapter.setProvinceEntities(provinceEntities);
        spinnerProvinces.setAdapter(provinceSpinnerAdapter);
    }

    private void setCityAdapter() {
        citySpinnerAdapter = new SpinnerAdapter(getContext(), false);
        // Needs selectedProvincePosition to be a valid index into provinceEntities.
        citySpinnerAdapter.setCityEntities(provinceEntities.get(selectedProvincePosition).getCities());
        spinnerCities.setAdapter(citySpinnerAdapter);
    }

    private void setDefaultProvinceAndCity() {
        // Linear search by exact name; if no province matches, neither spinner changes. E.g. a
        // saved province at index 7 selects position 7 and loads that province's cities.
        int i = 0;
        for (ProvinceEntity provinceEntity : provinceEntities) {
            if (provinceEntity.getName().equals(defaultProvince)) {
                spinnerProvinces.setSelection(i);
                selectedProvincePosition = i;
                setDefaultCity(selectedProvincePosition);
                break;
            }
            i++;
        }
    }

    private void setDefaultCity(int position) {

        // A new adapter is built on every call, so the city spinner always lists the cities of the
        // province at position.
        citySpinnerAdapter = new SpinnerAdapter(getContext(), false);
        citySpinnerAdapter.setCityEntities(provinceEntities.get(position).getCities());
        spinnerCities.setAdapter(citySpinnerAdapter);

        // With a saved city, it is found by name and selected; if this province has no such city,
        // nothing is selected here and selectedCity is not updated by this method.
        if (defaultCity != null) {
            int i = 0;
            for (CityEntity cityEntity : provinceEntities.get(position).getCities()) {
                if (cityEntity.getName().equals(defaultCity)) {
                    defaultCityPosition = i;
                    spinnerCities.setSelection(defaultCityPosition);
                    return;
                }
                i++;
            }
        } else {
            // Without a saved city the first city is chosen and recorded at once, which needs the
            // province to have at least one city.
            selectedCity = provinceEntities.get(position).getCities().get(0).getName();
            spinnerCities.setSelection(0);
        }
    }

    private void progressVisibility(int show) {
        // VISIBLE swaps the submit button for the wheel; any other value shows the button again
        // and gives the wheel that value, e.g. GONE hides it.
        if (show == View.VISIBLE)
            submit.setVisibility(View.GONE);
        else
            submit.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(show);
    }

    private void uploadImage(Image image) {

        // Hides submit behind the progress wheel; uploadImageFinished and onError show it again.
        SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.uploading_file));
        progressVisibility(View.VISIBLE);

        // The upload sends this newly compressed copy, not the picked original.
        compressedImage = compressImage(new File(image.getPath()));

        // Multipart request to the upload-file path of the configured host, with the session
        // cookie headers; the tag names this request in AndroidNetworking.
        AndroidNetworking.upload(Constant.getHttpHost() + "upload-file")
                .addMultipartFile("file", compressedImage)
                .addHeaders(Main.getSessionCookie())
                .setTag("uploadImage")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Progress only announces the end: the snackbar appears once the bytes
                        // sent reach the total.
                        if (bytesUploaded >= totalBytes) {
                            try {
                                SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.upload_file_finished));
                            } catch (Exception e) {
                            }
                        }
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // The "data" field of the JSON reply is taken as the new file id; if
                            // it is missing, get throws, the exception is swallowed and
                            // uploadedAvatarId keeps its earlier value.
                            uploadImageFinished(data.get("data").toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            // On error uploadedAvatarId is unchanged, so submit sends the last
                            // successful id or the stored image.
                            progressVisibility(View.GONE);
                            SnackUtil.makeMessageSnackBar(imgAvatar, getString(R.string.errorUploadingFile));
                        } catch (Exception e) {

                        }
                    }
                });

    }

    private void uploadImageFinished(String uploadedAvatarId) {
        // Stored for the next submit; once the upload has finished, the compressed copy is
        // deleted.
        this.uploadedAvatarId = uploadedAvatarId;
        compressedImage.delete();
        progressVisibility(View.GONE);
    }

    private void showSelectedAvatarImage() {
        // Shows the local preview at once, before the upload finishes.
        Picasso.with(getContext()).load(selectedAvatarImageFile).into(userAvatar);
        imgAvatar.setVisibility(View.GONE);
        userAvatar.setVisibility(View.VISIBLE);
    }

    // Downsamples the image and re-encodes it as JPEG into the "Paz" directory on external storage;
    // null when the file is no image or cannot be written
    private File compressImage(File input) {

        // Output goes to a fixed folder under the external storage root and keeps the input's file
        // name, so a second image with the same name replaces the first.
        File pazResnoDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Paz");
        if (pazResnoDirectory.exists())
            pazResnoDirectory.delete();
        pazResnoDirectory.mkdirs();
        File file = new File(pazResnoDirectory, input.getName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 5 shrinks the bitmap in each dimension; the decoder rounds it down to a
        // power of two, so a 4000x3000 photo decodes at about 1000x750.
        options.inSampleSize = 5;
        Bitmap bitmap = BitmapFactory.decodeFile(input.getAbsolutePath(), options);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encoded in memory as JPEG at quality 70 before anything is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        byte[] bitmapdata = bos.toByteArray();
        InputStream is = new ByteArrayInputStream(bitmapdata);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The bytes are copied to the file in 1 KB chunks until read reports the end of the
            // array.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();

            return file;

        } catch (Exception ex) {
            // Any I/O failure, e.g. unwritable storage, yields null, which onActivityResult
            // reports as an upload error.
            return null;
        }

    }
}
