/*
 * Shows the security-code screen that checks an SMS code against the server and lets the user ask
 * for a new code after a delay. The host activity supplies the phone number, session id and
 * forgot-password flag through the chained setters, and registerWidgets reads them when filling in
 * the labels. A valid code hands phoneNumber, sessionId and the code back to
 * AuthenticationActivity in SET_PASSWORD mode. A renewed code replaces sessionId and restarts the
 * countdown in waitForSMS, which toggles between the timer and the retry link.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valbeno.common.enums.VerificationMode;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidateFragment extends BaseFragment {

    private BaseEditText code;
    private FrameLayout submit;
    private BaseTextView timer;
    private BaseTextView retry;
    private ProgressWheel progressWheel;
    private String phoneNumber;
    private String sessionId;
    private BaseTextView receiverInformation;
    /**
     * Seconds left on the countdown, in milliseconds; waitForSMS resets it from smsDelayMillis
     * each time it starts.
     */
    private static long countDown = 60 * 1000;
    /**
     * Wait before the retry link appears, also the starting value of countDown; 60 * 1000 gives
     * 60000 ms.
     */
    private static long smsDelayMillis = 60 * 1000;
    private BaseTextView title;
    private boolean forgotPassword;

    public ValidateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void registerWidgets() {
        code = mainView.findViewById(R.id.code);
        submit = mainView.findViewById(R.id.layout_submit);
        retry = mainView.findViewById(R.id.btn_retry);
        timer = mainView.findViewById(R.id.timer);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        title = mainView.findViewById(R.id.frame_title);
        receiverInformation = mainView.findViewById(R.id.lbl_title);
        // The title is only replaced in forgot-password mode; otherwise the layout's own title
        // stays.
        if (forgotPassword)
            title.setText(getString(R.string.forgot_password_title));
        // Fills the phone number into the enter_security_code format string, so phoneNumber must
        // already be set here.
        receiverInformation.setText(String.format(getString(R.string.enter_security_code), phoneNumber));
        // Starts the wait as soon as the widgets exist, so the timer is running when the screen
        // first shows.
        waitForSMS();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCodeValid(code.getText().toString());
            }

            private void isCodeValid(final String securityCode) {
                // Swaps the submit button for the progress wheel so the same code cannot be sent
                // twice while the request is pending.
                progressVisibility(View.VISIBLE);
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
                call = serviceAPI.accountActive(securityCode, sessionId);
                call.enqueue(new Callback<ServiceResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<ServiceResponse<Boolean>> call, Response<ServiceResponse<Boolean>> response) {
                        ServiceResponse<Boolean> body = response.body();
                        // A 502 is passed to the activity's server-update message and returns
                        // before the progress wheel is hidden.
                        if (response.code() == 502) {
                            ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                        } else {
                            progressVisibility(View.GONE);
                            // A missing body is reported the same way as a wrong code.
                            if (body == null) {
                                SnackUtil.makeMessageSnackBar(submit, R.string.invalid_security_code);
                            } else {
                                // Only an explicit true from the server counts as success; false
                                // or null data both end in the invalid-code message.
                                if (body.getData() != null && body.getData()) {
                                    try {
                                        ((AuthenticationActivity) getActivity()).verificationMode = VerificationMode.SET_PASSWORD;
                                        ((AuthenticationActivity) getActivity()).setPhoneNumber(phoneNumber);
                                        ((AuthenticationActivity) getActivity()).setSessionId(sessionId);
                                        ((AuthenticationActivity) getActivity()).setActivationCode(securityCode);
                                        ((AuthenticationActivity) getActivity()).setFragment(true);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    SnackUtil.makeMessageSnackBar(submit, R.string.invalid_security_code);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse<Boolean>> call, Throwable t) {
                        try {
                            progressVisibility(View.GONE);
                            SnackUtil.makeMessageSnackBar(submit, R.string.connection_failed);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
                // Asks for a new code for the same phone number; the reply's data is the new
                // session id.
                call = serviceAPI.accountRenewActivationCode(phoneNumber);
                call.enqueue(new Callback<ServiceResponse<String>>() {
                    @Override
                    public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                        ServiceResponse<String> body = response.body();
                        if (response.code() == 502) {
                            ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                        } else {
                            if (body == null) {
                                SnackUtil.makeMessageSnackBar(submit, R.string.invalid_security_code);
                            } else {
                                // With null data nothing changes: the retry link stays visible and
                                // the old session id is kept.
                                if (body.getData() != null) {
                                    ((AuthenticationActivity) getActivity()).setSessionId(body.getData());
                                    // The new session id is stored both in the activity and here,
                                    // so a later submit sends the id that matches the new code.
                                    sessionId = body.getData();
                                    retry.setVisibility(View.GONE);
                                    timer.setVisibility(View.VISIBLE);
                                    // Hides retry and shows the timer before restarting the wait,
                                    // which reverses the swap done when the previous delay ran
                                    // out.
                                    waitForSMS();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                        try {
                            SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs two independent timers on the main thread. One fires once after smsDelayMillis and
     * shows retry in place of the timer. The other ticks every second, lowering countDown by 1000
     * before drawing it. Starting from 60000, the first tick runs at once and shows 59, the last
     * shows 0, and the tick after that sees 0 and stops rescheduling.
     */
    private void waitForSMS() {
        final Handler retryHandler = new Handler();
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retry.setVisibility(View.VISIBLE);
                timer.setVisibility(View.GONE);
            }
        }, getSmsDelayMillis());
        countDown = smsDelayMillis;
        final Handler countDownHandler = new Handler();
        countDownHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countDown > 0) {
                    countDown -= 1000;
                    // Shows whole seconds followed by a fixed suffix string; 59000 / 1000 shows
                    // 59.
                    timer.setText(countDown / 1000 + " ثانیه");
                    countDownHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    private long getSmsDelayMillis() {
        return smsDelayMillis;
    }

    /**
     * Returns this so the host can chain setSessionId, setPhoneNumber and setForgotPassword on a
     * new instance.
     */
    public ValidateFragment setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ValidateFragment setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public ValidateFragment setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
        return this;
    }

    /**
     * VISIBLE shows the wheel and hides submit; any other value shows submit and applies that
     * value to the wheel, so GONE hides it.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            submit.setVisibility(View.GONE);
        else
            submit.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }
}
