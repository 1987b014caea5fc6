/*
 * Lets the user choose a password after SMS verification, then logs in with it. The host supplies
 * the session id, phone number and activation code through chained setters, plus the
 * forgotPassword flag. On submit both inputs are checked locally, and the password is sent with
 * the activation code and session id. When it is accepted, the phone number and password are saved
 * to SharedPreferences. getSessionId then logs in with those saved values, stores the returned
 * token and moves the hosting AuthenticationActivity to its next mode.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.enums.VerificationMode;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetPasswordFragment extends BaseFragment {

    private BaseEditText password, repeatPassword;
    private FrameLayout submit;
    /**
     * The host supplies these before submit. sessionId and activationCode are sent unchanged with
     * the set-password request, and phoneNumber is saved when it succeeds.
     */
    private String sessionId, phoneNumber, activationCode;
    private boolean forgotPassword;
    private ProgressWheel progressWheel;

    /**
     * Each setter returns this, so the host can chain them when building the fragment.
     */
    public SetPasswordFragment setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SetPasswordFragment setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
    public SetPasswordFragment setActivationCode(String _activationCode) {
        this.activationCode = _activationCode;
        return this;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    protected void registerWidgets() {
        password = mainView.findViewById(R.id.txt_password);
        repeatPassword = mainView.findViewById(R.id.repeat_password);
        submit = mainView.findViewById(R.id.layout_submit);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported: the repeat must
                // match, both fields need at least six characters, and the password needs at least
                // one digit and one ASCII letter. For example, "abc12" fails the length check,
                // "abcdef" fails the digit check, and "abc123" is sent.
                if (isPasswordCorrect()) {
                    if (checkNotEmptyPasswords()) {
                        if (checkPasswordHashNumberAndLetters()) {
                            setPassword(password.getText().toString());
                        }  else {
                            SnackUtil.makeMessageSnackBar(submit, R.string.password_has_no_letter_or_digit);
                        }
                    }else {
                        SnackUtil.makeMessageSnackBar(submit, R.string.password_length_error);
                    }
                } else {
                    SnackUtil.makeMessageSnackBar(submit, R.string.password_repeat_incorrect);
                }
            }

            // Compares the exact text, so a trailing space in one field makes the two differ.
            private boolean isPasswordCorrect() {
                return password.getText().toString().equals(repeatPassword.getText().toString());
            }

            // The String parameter shadows the password field, so inside this method password is
            // the typed text, and that text is what gets saved below.
            private void setPassword(final String password) {
                progressVisibility(View.VISIBLE);
                ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
                // After a successful reply the wheel stays visible. It is hidden only by a failure
                // path here or by getSessionId's callback.
                call = service.accountSetInitialPassword(activationCode, sessionId, password);
                call.enqueue(new Callback<ServiceResponse>() {
                    @Override
                    public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                        final ServiceResponse serviceResponse = response.body();
                        if (response.code() == 502) {
                            ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                            return;
                        }

                        // A null body and a non-true data value show the same message about digits
                        // and letters.
                        if (serviceResponse == null) {
                            progressVisibility(View.GONE);
                            try {
                                SnackUtil.makeMessageSnackBar(submit, R.string.password_doesnt_have_number_or_alphabet);
                            } catch (Exception e) {

                            }
                            return;
                        }
                        // Only Boolean.TRUE counts as acceptance. The phone number and password
                        // are saved before getSessionId runs, because it reads them back from
                        // SharedPreferences to log in. Main.reBuildSelfUser runs between the two.
                        if (Boolean.TRUE.equals(serviceResponse.getData())) {
                            SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_phone_number), phoneNumber);
                            SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_password), password);
                            Main.reBuildSelfUser();
                            getSessionId();
                        } else {
                            progressVisibility(View.GONE);
                            try {
                                SnackUtil.makeMessageSnackBar(submit, R.string.password_doesnt_have_number_or_alphabet);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse> call, Throwable t) {
                        try {
                            progressVisibility(View.GONE);
                            SnackUtil.makeMessageSnackBar(submit, R.string.connection_failed);
                        } catch (Exception e) {
                        }
                    }
                });

            }


        });


    }

    /**
     * Logs in with the saved phone number and password plus the Firebase instance token;
     * getToken() returns null if no token has been generated yet.
     */
    private void getSessionId() {
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        call = service.login(SharedPreferencesUtil.loadString(Main.appContext.getString(R.string.shared_preferences_phone_number), null), SharedPreferencesUtil.loadString(Main.appContext.getString(R.string.shared_preferences_password), null), FirebaseInstanceId.getInstance().getToken());
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                final ServiceResponse serviceResponse = response.body();
                if (response.code() == 502) {
                    ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                progressVisibility(View.GONE);
                // The message for a null body depends on the flow: authentication_failed for
                // registration and sign_in_error for recovery.
                if (serviceResponse == null) {
                    if (!forgotPassword) {
                        try {
                            SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            SnackUtil.makeMessageSnackBar(submit, R.string.sign_in_error);
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
                // On SUCCESS the data is saved under the "shoptoken" key with a "shoptoken="
                // prefix, so data abc is stored as shoptoken=abc. Registration then moves to
                // SET_PROFILE and recovery to RESET_PASSWORD_FINISHED. Any other status ends with
                // the wheel hidden and no message.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + (String) serviceResponse.getData());
                    if (!forgotPassword) {
                        ((AuthenticationActivity) getActivity()).verificationMode = VerificationMode.SET_PROFILE;
                    } else {
                        ((AuthenticationActivity) getActivity()).verificationMode = VerificationMode.RESET_PASSWORD_FINISHED;
                    }
                    ((AuthenticationActivity) getActivity()).setFragment(true);
                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.password_changed_successfuly);
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // Hiding the wheel has its own try, so the flow-specific message below is still
                // attempted if hiding throws.
                try {
                    progressVisibility(View.GONE);
                } catch (Exception e) {

                }
                if (!forgotPassword) {
                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.sign_in_error);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    /**
     * VISIBLE hides submit; any other value shows submit and is applied to the wheel.
     */
    private void progressVisibility(int visible) {
        if (visible == View.VISIBLE) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visible);
    }

    /**
     * Decides which mode follows a successful login and which error messages appear. It is read
     * only inside the login callbacks.
     */
    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * Despite its name, this checks that both fields have at least six characters, so an empty
     * field fails.
     */
    private boolean checkNotEmptyPasswords(){
        return password.getText().toString().length() >= 6 && repeatPassword.getText().toString().length() >= 6;
    }

    /**
     * matches() has to cover the whole string, hence the leading and trailing .*; the classes
     * accept only ASCII digits and Latin letters.
     */
    private boolean checkPasswordHashNumberAndLetters(){
        return password.getText().toString().matches(".*[0-9]+.*")
                && password.getText().toString().matches(".*[a-zA-Z]+.*");
    }

}
