/*
 * Lets the user change their password by entering the current password, a new one and the new one
 * again. The submit handler checks the two new entries locally through PasswordUtil. Only a VALID
 * result sends the change request with the session cookie, and the submit label stays hidden
 * behind a progress wheel until an answer arrives. A success stores the new password in shared
 * preferences and pops fragments, while server errors are turned into messages. With no recycler
 * view here, the base class's list loading does nothing.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.PasswordUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseFragment {


    private BaseEditText txtCurrentPassword;
    private BaseEditText txtNewPassword;
    private BaseEditText txtReNewPassword;
    private BaseTextView lblSubmit;
    /**
     * These private fields hide the base class's progressWheel and layoutAll. The base
     * null-checked helpers therefore see those as null and leave these views alone.
     */
    private ProgressWheel progressWheel;
    private LinearLayout layoutAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    protected void registerWidgets() {
        layoutAll = mainView.findViewById(R.id.layout_all);
        txtCurrentPassword = mainView.findViewById(R.id.txt_current_password);
        txtNewPassword = mainView.findViewById(R.id.txt_new_password);
        txtReNewPassword = mainView.findViewById(R.id.txt_re_new_password);
        lblSubmit = mainView.findViewById(R.id.layout_submit);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Only the new and repeated entries are checked here; the current password is checked by
        // the server.
        lblSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (PasswordUtil.checkPassword(txtNewPassword.getText().toString(), txtReNewPassword.getText().toString())) {
                    case VALID:
                        setPassword(txtCurrentPassword.getText().toString(), txtNewPassword.getText().toString());
                        break;
                    case REPEAT_FAILED:
                        SnackUtil.makeMessageSnackBar(layoutAll, R.string.password_repeat_incorrect);
                        break;
                    case WRONG_FORMAT:
                        SnackUtil.makeMessageSnackBar(layoutAll, R.string.password_or_re_password_length_error);
                        break;
                }
            }
        });
    }

    @Override
    protected void onOnlineRequest(@Nullable View rootView, int requestCode, boolean finished, boolean success, @Nullable String message) {
        super.onOnlineRequest(rootView, requestCode, finished, success, message);
        if (!finished) {
            // Hiding the submit label while the request runs keeps it from being tapped again
            // until the answer arrives.
            lblSubmit.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            lblSubmit.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }
    }

    private void setPassword(String oldPassword, final String newPassoword) {
        // Offline, nothing is sent and the base connectionProblem shows the internet failure
        // snackbar on layoutAll.
        if (NetworkUtil.isInternetConnected()) {

            onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, false, false, null);

            ServiceAPI theService = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = theService.changePassword(oldPassword, newPassoword);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse serviceResponse = (ServiceResponse) response.body();
                    if (response.code() == 502) {
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                    } else if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                    } else {
                        // With no parsed body, the error body text is searched for WRONG_PASSWORD.
                        // Any other error is reported as a password format problem.
                        if (serviceResponse == null) {
                            try {
                                if (response.errorBody().string().contains("WRONG_PASSWORD")) {
                                    onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.wrong_current_password));
                                } else {
                                    onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.password_doesnt_have_number_or_alphabet));
                                }
                            } catch (IOException ex) {
                            }
                        } else {
                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                // The stored password is replaced only after the server reports
                                // SUCCESS, so a failed change leaves the saved value as it was.
                                SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_password), newPassoword);
                                onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, true, getString(R.string.passwrod_changed));
                                ((HomeActivity) getActivity()).popFragments();
                            } else {
                                // A parsed answer with any other status gets the generic error
                                // message and shows the submit label again.
                                onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Exceptions are swallowed, such as getString throwing once the fragment is
                    // detached.
                    try {
                        onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }
                }
            });

        } else {
            connectionProblem(layoutAll, true);
        }
    }
}
