/*
 * Loads the shop's bank account and then its direct income, and fills the card number, Sheba
 * number and income total from the two replies. The income request starts only after the account
 * reply arrives with a success status, and setShippingInformation reads both stored models. The
 * save layout sends the card and Sheba numbers through saveInfo. The settlement button first saves
 * the account and, once any reply with a body comes back, calls requestPorcentage, which turns the
 * server's error codes into messages or opens the financial report. In every callback, 502 shows
 * the server update message and 401 logs out and closes the activity. The shared call field is
 * overwritten by each new request.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.ShopAccountMarketingModel;
import com.valbeno.common.network.response.ShopAccountProfileModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShippingInformationFragment extends BaseFragment {
    /**
     * Resolves the same view id as txtCardNumber, so both fields refer to one view; the settlement
     * request reads the card through this one.
     */
    private BaseEditText cardNumber;
    private FrameLayout layoutSave, requestPercentage, layoutSaveInfo;
    private ProgressWheel loadingProgress, submitProgress, progressSaveCardNumber;
    private LinearLayout layoutAll;
    private ServiceAPI serviceAPI;
    private BaseTextView lblSumPercentage;
    /**
     * Set only by a successful income reply; its minimum credit and income total feed
     * setShippingInformation.
     */
    private ShopAccountMarketingModel shopAccountMarketingModel;
    /**
     * Set by a successful account reply, before the income request is queued.
     */
    private ShopAccountProfileModel shopAccountProfileModel;

    private BaseEditText txtCardNumber, txtShebaNumber;
    /**
     * Stays 0 until the income reply succeeds, so an earlier SMALL_AMOUNT message would show 0.
     */
    private int minRequestCredit = 0;

    @Override
    protected void registerWidgets() {
        cardNumber = mainView.findViewById(R.id.txt_card_number);
        layoutSave = mainView.findViewById(R.id.layout_save);
        // The inherited progressWheel is toggled only by progressVisibility.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        requestPercentage = mainView.findViewById(R.id.layout_request_percentage);
        layoutSaveInfo = mainView.findViewById(R.id.layout_save_info);
        loadingProgress = mainView.findViewById(R.id.loading_progress);
        layoutAll = mainView.findViewById(R.id.layout_all);
        lblSumPercentage = mainView.findViewById(R.id.lbl_sum_percentage);
        submitProgress = mainView.findViewById(R.id.submit_progress);
        progressSaveCardNumber = mainView.findViewById(R.id.progress_save_card_number);
        txtCardNumber = mainView.findViewById(R.id.txt_card_number);
        txtShebaNumber = mainView.findViewById(R.id.txt_sheba_number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shipping_information, container, false);
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Kept in the field so the nested income request can reuse the same service and session
        // cookie.
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.financialGetBankAccount();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse sResponse = (ServiceResponse) response.body();
                // The status code is checked before the body, so a 502 or 401 never reaches the
                // body handling.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                } else {
                    // The content is revealed for any other reply, including one whose status is
                    // not a success.
                    layoutAll.setVisibility(LinearLayout.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    // A missing body reports an authentication failure. A body whose status is not
                    // a success shows nothing, and the income request is never sent, so the fields
                    // stay empty.
                    if (sResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutSave,
                                    R.string.authentication_failed);
                        } catch (Exception e) {
                        }
                    } else if (sResponse.getStatus() == ResponseStatus.SUCCESS) {
                        shopAccountProfileModel = (ShopAccountProfileModel) sResponse.getData();
                        // Chained inside the account callback, so by the time the income reply
                        // arrives shopAccountProfileModel is already set.
                        serviceAPI.financialGetMyDirectIncome().enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                ServiceResponse sResponse = (ServiceResponse) response.body();
                                if (response.code() == 502) {
                                    ((HomeActivity) getActivity()).serverUpdateMessage();
                                } else if (response.code() == 401) {
                                    Main.logout();
                                    getActivity().finish();
                                } else {
                                    layoutAll.setVisibility(LinearLayout.VISIBLE);
                                    loadingProgress.setVisibility(View.GONE);
                                    if (sResponse == null) {
                                        try {
                                            SnackUtil.makeMessageSnackBar(layoutSave,
                                                    R.string.connection_failed);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // A non-success status here leaves the fields unfilled
                                        // without a message.
                                        if (sResponse.getStatus() == ResponseStatus.SUCCESS) {
                                            shopAccountMarketingModel = (ShopAccountMarketingModel) sResponse.getData();
                                            setShippingInformation();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // Any exception from the view updates or the snackbar is
                                // swallowed, so a failed request only ends the loading state.
                                try {
                                    layoutAll.setVisibility(LinearLayout.VISIBLE);
                                    loadingProgress.setVisibility(View.GONE);
                                    SnackUtil.makeMessageSnackBar(layoutSave,
                                            R.string.connection_failed);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    layoutAll.setVisibility(LinearLayout.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    SnackUtil.makeMessageSnackBar(layoutSave,
                            R.string.connection_failed);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });

        requestPercentage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Sheba number must be exactly 24 characters before anything is sent. The card
                // is sent only when it is exactly 16 characters; otherwise an empty string goes in
                // its place. For example, a 24-character Sheba with a 12-digit card sends (sheba,
                // "", "").
                if (txtShebaNumber.getText().toString() != null && txtShebaNumber.getText().toString().length() == 24) {
                    ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    if (txtCardNumber.getText().toString() != null && txtCardNumber.getText().toString().length() == 16) {
                        call = serviceAPI.financialSetBankAccount(txtShebaNumber.getText().toString(), cardNumber.getText().toString(), "");
                    } else {
                        call = serviceAPI.financialSetBankAccount(txtShebaNumber.getText().toString(), "", "");
                    }
                    // The account is saved before the settlement is asked for, so the server has
                    // the current Sheba number when requestPorcentage runs.
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse sResponse = (ServiceResponse) response.body();
                            if (response.code() == 502) {
                                ((HomeActivity) getActivity()).serverUpdateMessage();
                            } else if (response.code() == 401) {
                                Main.logout();
                                getActivity().finish();
                            } else {
                                // With no body the settlement is not requested; the button comes
                                // back and the failure is shown.
                                if (sResponse == null) {
                                    requestPercentage.setVisibility(View.VISIBLE);
                                    submitProgress.setVisibility(View.GONE);
                                    try {
                                        SnackUtil.makeMessageSnackBar(requestPercentage,
                                                R.string.connection_failed);
                                    } catch (Exception e) {
                                    }
                                    return;
                                }
                                // Any reply with a body continues to the settlement request; the
                                // save's status is not checked here.
                                requestPorcentage();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            try {
                                // A network failure restores the settlement button and hides both
                                // progress wheels before the message is shown.
                                progressSaveCardNumber.setVisibility(View.GONE);
                                requestPercentage.setVisibility(View.VISIBLE);
                                submitProgress.setVisibility(View.GONE);
                                SnackUtil.makeMessageSnackBar(layoutSave,
                                        R.string.connection_failed);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // The button is swapped for submitProgress as soon as the call is queued. A
                    // failed save or the callbacks in requestPorcentage put the button back.
                    requestPercentage.setVisibility(View.GONE);
                    submitProgress.setVisibility(View.VISIBLE);
                } else {
                    // No request is sent when the Sheba number is not exactly 24 characters.
                    SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.enter_sheba_number));
                }

            }
        });
    }

    /**
     * Needs both models to be set; it is called only from the successful income callback. The
     * total is shown as the number, a space and the currency string, for example "120000 "
     * followed by the toman text. A null card number counts as no account yet: the save layout is
     * shown and the settlement button is hidden. Otherwise both numbers are filled, the settlement
     * button is shown and the save layout keeps its current visibility.
     */
    private void setShippingInformation() {
        minRequestCredit = shopAccountMarketingModel.getMinRequestCredit();
        lblSumPercentage.setText(shopAccountMarketingModel.getSumPourcentage() + " " + getString(R.string.toman));
        if (shopAccountProfileModel.getBankCardNumber() != null) {
            txtCardNumber.setText(shopAccountProfileModel.getBankCardNumber());
            txtShebaNumber.setText(shopAccountProfileModel.getBankShabaNumber());
            requestPercentage.setVisibility(View.VISIBLE);
        } else {
            layoutSave.setVisibility(View.VISIBLE);
            requestPercentage.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the save layout and the progress wheel: VISIBLE hides the save layout, and any other
     * value shows it again.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            layoutSave.setVisibility(View.GONE);
        } else {
            layoutSave.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    private void saveInfo() {
        // The card must be exactly 16 characters. The Sheba number is sent when it is non-empty;
        // otherwise an empty string goes in its place.
        if (cardNumber.getText().toString().length() == 16) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            if (txtShebaNumber.getText().toString() != null && txtShebaNumber.getText().toString().length() > 0) {
                call = serviceAPI.financialSetBankAccount(txtShebaNumber.getText().toString(), cardNumber.getText().toString(), "");
            } else {
                call = serviceAPI.financialSetBankAccount("", cardNumber.getText().toString(), "");
            }

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse sResponse = (ServiceResponse) response.body();
                    if (response.code() == 502) {
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                    } else if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                    } else {

                        // A missing body and a non-success status get the same connection message.
                        if (sResponse == null || sResponse.getStatus() != ResponseStatus.SUCCESS) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutSave,
                                        R.string.connection_failed);
                            } catch (Exception e) {
                            }
                        } else {
                            // Only a body with a success status counts as saved.
                            Toast.makeText(getContext(), getString(R.string.card_number_saved), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    try {
                        // Only progressSaveCardNumber is hidden here; the save layout's visibility
                        // is not changed by this method.
                        progressSaveCardNumber.setVisibility(View.GONE);
                        SnackUtil.makeMessageSnackBar(layoutSave,
                                R.string.connection_failed);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Nothing is sent when the card length is not 16.
            SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.card_number_length_error));
        }
    }

    private void requestPorcentage() {
        // Replaces the shared serviceAPI and call fields with a fresh service and the settlement
        // request.
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.financialRequestPorcentageSettlement();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse sResponse = (ServiceResponse) response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                } else {
                    // The button is restored and the spinner hidden before the body is examined,
                    // so each later branch, including the early returns, leaves the button usable.
                    requestPercentage.setVisibility(View.VISIBLE);
                    submitProgress.setVisibility(View.GONE);
                    // Retrofit gives no body for an unsuccessful status, so the error text is read
                    // from errorBody instead.
                    if (sResponse == null) {
                        String errorMsg;
                        try {
                            // Reading the error body can throw; in that case no message is shown,
                            // and the button has already been restored.
                            errorMsg = response.errorBody().string();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        try {
                            // The codes are tested in this order, and the first substring found
                            // picks the message. For example, an error body containing
                            // SMALL_AMOUNT with minRequestCredit at 50000 shows the small-amount
                            // text formatted with "50000".
                            if(errorMsg.contains("SMALL_AMOUNT")) {
                                SnackUtil.makeMessageSnackBar(requestPercentage, String.format(getString(R.string.error_small_amount), minRequestCredit + ""));
                            } else if(errorMsg.contains("ACCOUNT_NOT_CHARGED")) {
                                SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_account_not_charged);
                            } else if(errorMsg.contains("PROFILE_NOT_COMPLETED")) {
                                SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_profile_not_complete);
                            } else if(errorMsg.contains("PROFILE_NOT_VERIFIED")) {
                                SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_profile_not_verified);
                            } else if(errorMsg.contains("NO_BANK_ACCOUNT")) {
                                SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_no_bank_account);
                            } else {
                                // An error body with none of the known codes gets the generic
                                // load-failure snackbar.
                                SnackUtil.makeLoadFailureSnackBar(ShippingInformationFragment.this,
                                        requestPercentage);
                            }
                        } catch (Exception e) {
                        }
                        return;
                    }
                    else if(sResponse.getErrors().isEmpty()) {
                        try {
                            SnackUtil.makeMessageSnackBar(requestPercentage,
                                    R.string.request_percentage_sent);
                        } catch (Exception e) {
                        }
                        // After success the financial report is pushed onto the current tab.
                        FinancialReportFragment financialReportFragment = new FinancialReportFragment();
                        ((HomeActivity) getContext()).pushFragments(((HomeActivity) getContext()).getCurrentTab(), financialReportFragment, true, true);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    // A network failure shows the load-failure snackbar and restores the button.
                    SnackUtil.makeLoadFailureSnackBar(ShippingInformationFragment.this,
                            requestPercentage);
                    requestPercentage.setVisibility(View.VISIBLE);
                    submitProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }
}
