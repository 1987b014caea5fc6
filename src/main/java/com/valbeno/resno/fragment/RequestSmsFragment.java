/*
 * Collects a phone number and, when registering, a parent node code, then asks the server to start
 * SMS verification. The forgotPassword flag is set through setForgotPassword. It hides the
 * node-code widgets and chooses between the register request, which carries the node code, and the
 * forgot-password request. Either successful reply gives the hosting AuthenticationActivity the
 * phone number and the returned session id, sets its mode to VALIDATE and asks it to change
 * fragment. One label fetches a server message about getting a node code, and another opens a
 * fixed web page.
 */
package com.valbeno.resno.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valbeno.common.common.Config;
import com.valbeno.common.enums.VerificationMode;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.AccountDTO;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.CustomDialogUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.GetSafirCodeDialog;
import com.valbeno.resno.view.dialog.MessageDialog;
import com.valbeno.resno.view.dialog.OnSafirCodeReceivedListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestSmsFragment extends BaseFragment {

    public static final String REGISTER = "REGISTER";
    private BaseEditText phoneNumber;
    private BaseEditText nodeCode;
    private FrameLayout submit;
    private BaseTextView frameTitle, title1, lblRules, lblDontHaveNodeCode;
    private CustomDialogUtil customDialogUtil;
    private ProgressWheel nodeCodeProgressWheel, defaultNodeCodeProgressWheel;
    private FrameLayout layoutRequestNodeCode;
    private LinearLayout layoutDontHaveNodeCode;
    /**
     * When true, the screen runs the password-recovery flow. registerWidgets reads it once to
     * restyle the layout, and the submit listener reads it again on each click.
     */
    private boolean forgotPassword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_sms, container, false);
    }

    @Override
    protected void registerWidgets() {
        phoneNumber = mainView.findViewById(R.id.phone_number);
        submit = mainView.findViewById(R.id.layout_submit);
        // progressWheel is not declared in this class, so it comes from the superclass;
        // progressVisibility swaps it with the submit button.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        nodeCodeProgressWheel = mainView.findViewById(R.id.node_code_progress_wheel);
        frameTitle = mainView.findViewById(R.id.frame_title);
        title1 = mainView.findViewById(R.id.title1);
        lblRules = mainView.findViewById(R.id.lbl_rules);
        nodeCode = mainView.findViewById(R.id.node_code);
        lblDontHaveNodeCode = mainView.findViewById(R.id.lbl_dont_have_node_code);
        defaultNodeCodeProgressWheel = mainView.findViewById(R.id.default_node_code_progress_wheel);
        layoutDontHaveNodeCode = mainView.findViewById(R.id.layout_dont_have_node_code);
        layoutRequestNodeCode = mainView.findViewById(R.id.layout_request_node_code);
        // forgotPassword is read here, so setForgotPassword has to be called before the widgets
        // are registered. In recovery the node-code input and its request button are hidden,
        // because the forgot-password request never sends a node code.
        if (forgotPassword) {
            frameTitle.setText(getString(R.string.forgot_password_title));
            title1.setText(getString(R.string.forgot_password_title2));
            lblRules.setVisibility(View.GONE);
            nodeCode.setVisibility(View.GONE);
            layoutRequestNodeCode.setVisibility(View.GONE);
        }

        // The "don't have a node code" row is shown only for the two market types tested here and
        // hidden for every other Config.APP_MARKET value.
        if (Config.APP_MARKET == Config.MarketType.BAZAAR || Config.APP_MARKET == Config.MarketType.PLAYSTORE) {
            layoutDontHaveNodeCode.setVisibility(View.VISIBLE);
        }
        else {
            layoutDontHaveNodeCode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Whatever code the dialog reports overwrites the node code field, and it still has to
        // pass isNodeCodeValid when submitted.
        layoutRequestNodeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetSafirCodeDialog getSafirCodeDialog = new GetSafirCodeDialog(getContext());
                getSafirCodeDialog.show();
                getSafirCodeDialog.setOnSafirCodeReceivedListener(new OnSafirCodeReceivedListener() {
                    @Override
                    public void onSafirCodeReceived(String parentNodeCode) {
                        nodeCode.setText(parentNodeCode);
                    }
                });
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: the phone first, then the node code, which is checked only
                // when registering. Recovery passes Main.getParentNodeCode(), but sendRequestSms
                // ignores it when register is false. The text passed on is untrimmed, although the
                // phone check trims it.
                if (isPhoneNumberValid()) {
                    if (!forgotPassword) {
                        if (isNodeCodeValid()) {
                            sendRequestSms(phoneNumber.getText().toString(), nodeCode.getText().toString(), true);
                        } else {
                            SnackUtil.makeMessageSnackBar(submit, R.string.node_code_rule);
                        }
                    } else {
                        sendRequestSms(phoneNumber.getText().toString(), Main.getParentNodeCode(), false);
                    }

                } else {
                    SnackUtil.makeMessageSnackBar(submit, R.string.invalid_phone_number);
                }
            }
        });
        lblRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page with whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.company.example/privacy"));
                startActivity(intent);
            }
        });

        lblDontHaveNodeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDefaultNodeCode();
            }
        });

    }

    /**
     * Asks the server for a message about obtaining a node code and shows it in a dialog. While
     * the request runs, the help label is replaced by its own progress wheel, so it cannot be
     * tapped again. On a 502 reply this callback returns before swapping them back.
     */
    private void getDefaultNodeCode() {
        defaultNodeCodeProgressWheel.setVisibility(View.VISIBLE);
        lblDontHaveNodeCode.setVisibility(View.GONE);
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        // The call is stored in the inherited call field, replacing any call held there before.
        call = service.getDefaultNodeCodeMsg();
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                final ServiceResponse serviceResponse = response.body();
                // Retrofit leaves body() null for a 502, so without this check the reply would
                // fall into the connection-failed branch below instead of reaching the activity's
                // server update message.
                if (response.code() == 502) {
                    ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                defaultNodeCodeProgressWheel.setVisibility(View.GONE);
                lblDontHaveNodeCode.setVisibility(View.VISIBLE);
                // A null body means a non-2xx reply or an empty body, and both are reported as a
                // connection failure.
                if (serviceResponse == null) {
                    SnackUtil.makeMessageSnackBar(submit, getString(R.string.connection_failed));
                    return;
                }
                // The payload is taken as the message text. When the data is null, the label is
                // restored and nothing else is shown.
                if (serviceResponse.getData() != null) {
                    MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                    messageDialog.setMessage((String) serviceResponse.getData());
                    messageDialog.setCloseButtonTitle(getString(R.string.ok));
                    messageDialog.show();
                }


            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // Any exception is swallowed, for example getString throwing IllegalStateException
                // when the fragment is no longer attached by the time the request fails.
                try {
                    defaultNodeCodeProgressWheel.setVisibility(View.GONE);
                    lblDontHaveNodeCode.setVisibility(View.VISIBLE);
                    SnackUtil.makeMessageSnackBar(submit, getString(R.string.connection_failed));
                }
                catch (Exception e) {

                }
            }
        });

    }

    /**
     * Accepts exactly 11 characters after trimming, starting with 0. For example, "0" plus ten
     * more characters passes, while ten digits without the leading zero fail. The characters are
     * not checked to be digits.
     */
    private boolean isPhoneNumberValid() {
        return phoneNumber.getText().toString().trim().length() == 11 && phoneNumber.getText().toString().trim().startsWith("0");
    }

    /**
     * Any non-empty text passes, and the text is not trimmed, so whitespace alone counts.
     */
    private boolean isNodeCodeValid() {
        return nodeCode.getText().toString().length() >= 1;
    }

    /**
     * The submit button and the progress wheel are shown alternately. VISIBLE hides submit; any
     * other value shows submit and is applied to the wheel.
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
     * Must be set before the widgets are registered, or the layout changes in registerWidgets do
     * not apply.
     */
    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * When register is true, sends the register request with the phone number and node code.
     * Otherwise it sends the forgot-password request with the phone number only, and _nodeCode is
     * unused. Both success paths give the activity the same state, but their error handling
     * differs.
     */
    private void sendRequestSms(final String _phoneNumber, String _nodeCode, final boolean register) {
        progressVisibility(View.VISIBLE);
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        if (register) {
            call = service.accountRegisterCustomer(new AccountDTO().setCellPhone(_phoneNumber).setParentNodeCode(_nodeCode));
            call.enqueue(new Callback<ServiceResponse>() {
                @Override
                public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                    final ServiceResponse serviceResponse = response.body();
                    // Checked before the body for the same reason as in getDefaultNodeCode.
                    if (response.code() == 502) {
                        ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                        return;
                    }

                    progressVisibility(View.GONE);
                    // For a non-2xx reply the error body text is searched for server markers.
                    // EXIST_USER and WRONG_PARENT_NODE_CODE get their own messages, and any other
                    // text gets a generic failure. Any exception while reading the body is
                    // swallowed, and then no message is shown.
                    if (serviceResponse == null) {
                        try {
                            String error = response.errorBody().string();
                            if (error.contains("EXIST_USER")) {
                                SnackUtil.makeMessageSnackBar(submit, R.string.user_exist_error);
                            } else if (error.contains("WRONG_PARENT_NODE_CODE")) {
                                SnackUtil.makeMessageSnackBar(submit, R.string.node_code_is_wrong);
                            } else {
                                SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                            }
                        } catch (Exception e) {
                        }
                        return;
                    }
                    // The data is taken as the session id. The mode, phone number and session id
                    // are all stored on the activity before setFragment(true) is called last, so
                    // they are in place when it runs.
                    if (serviceResponse.getData() != null) {
                        ((AuthenticationActivity) getActivity()).verificationMode = VerificationMode.VALIDATE;
                        ((AuthenticationActivity) getActivity()).setPhoneNumber(_phoneNumber);
                        ((AuthenticationActivity) getActivity()).setSessionId((String) serviceResponse.getData());
                        ((AuthenticationActivity) getActivity()).setFragment(true);
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse> call, Throwable t) {
                    try {
                        progressVisibility(View.GONE);
                        SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                    }
                    catch (Exception e) {
                    }
                }
            });
        } else {
            // Recovery sends only the phone number. A null body here gets a generic error, and the
            // error body is not read.
            call = service.forgotPassword(_phoneNumber);
            call.enqueue(new Callback<ServiceResponse>() {
                @Override
                public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                    final ServiceResponse serviceResponse = response.body();
                    if (response.code() == 502) {
                        ((AuthenticationActivity) getActivity()).serverUpdateMessage();
                        return;
                    }

                    progressVisibility(View.GONE);
                    if (serviceResponse == null) {
                        SnackUtil.makeMessageSnackBar(submit, R.string.error);
                        return;
                    }
                    if (serviceResponse.getData() != null) {
                        ((AuthenticationActivity) getActivity()).verificationMode = VerificationMode.VALIDATE;
                        ((AuthenticationActivity) getActivity()).setPhoneNumber(_phoneNumber);
                        ((AuthenticationActivity) getActivity()).setSessionId((String) serviceResponse.getData());
                        ((AuthenticationActivity) getActivity()).setFragment(true);
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse> call, Throwable t) {
                    try {
                        progressVisibility(View.GONE);
                        SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }

    }


}
