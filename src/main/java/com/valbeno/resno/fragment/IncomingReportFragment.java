/*
 * Shows income amounts fetched from the server and sends a settlement request when the request
 * area is tapped. loadOnline hides the content and calls financialGetMyDirectIncome. On any reply
 * with a body, it stores the data as shopAccountMarketingModel, and setIncomingReport fills the
 * labels and shows the content again. The tap calls financialRequestPorcentageSettlement. An error
 * reply is matched against known codes in its raw body to choose a message. A reply with no errors
 * shows a confirmation and pushes a FinancialReportFragment onto HomeActivity's current tab. The
 * small-amount message reads the minimum credit from the model stored by the last load.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.ShopAccountMarketingModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncomingReportFragment extends BaseFragment
{

    /**
     * Holds the last loaded report. The settlement request's small-amount message also reads its
     * minimum request credit.
     */
    private ShopAccountMarketingModel shopAccountMarketingModel;
    private BaseTextView financialSum;
    private BaseTextView introducerPercentage;
    private BaseTextView inAppPurchasePercentage;
    private BaseTextView sumPercentage;
    private BaseTextView installPercentage;
    /**
     * A clickable FrameLayout rather than a text view. Its listener sends the settlement request,
     * and it anchors that request's snackbars.
     */
    private FrameLayout requestPercentage;
    private BaseTextView teaserPercentage;
    private BaseTextView posterPercentage;
    private LinearLayout layoutAll;
    private LinearLayout layoutConnectionProblem;

    @Override
    protected void registerWidgets()
    {
        financialSum = mainView.findViewById(R.id.financial_sum);
        // Only the total gets the bold typeface from Main.
        financialSum.setTypeface(Main.getIranSansBold());
        introducerPercentage = mainView.findViewById(R.id.introducer_percentage);
        inAppPurchasePercentage = mainView.findViewById(R.id.in_app_purchase_percentage);
        installPercentage = mainView.findViewById(R.id.install_percentage);
        requestPercentage = mainView.findViewById(R.id.layout_request_percentage);
        teaserPercentage = mainView.findViewById(R.id.teaser_percentage);
        posterPercentage = mainView.findViewById(R.id.poster_percentage);
        sumPercentage = mainView.findViewById(R.id.sum_percentage);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_incoming_report, container, false);
    }

    @Override
    public void loadOnline()
    {
        super.loadOnline();
        // The content stays hidden until setIncomingReport shows it, so a failed load leaves it
        // hidden.
        layoutAll.setVisibility(View.GONE);
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.financialGetMyDirectIncome();
        call.enqueue(new Callback<ServiceResponse>()
        {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response)
            {
                ServiceResponse serviceResponse = response.body();
                // Codes are checked before the body because Retrofit gives a null body for non-2xx
                // replies. For example, a 500 reply reaches the null branch and shows the load
                // failure snackbar anchored on financialSum.
                if (response.code() == 502)
                {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                }
                else if (response.code() == 401)
                {
                    Main.logout();
                    getActivity().finish();
                }
                else if (serviceResponse == null)
                {
                    SnackUtil.makeLoadFailureSnackBar(IncomingReportFragment.this, financialSum);
                }
                else
                {
                    // Any reply with a body takes this branch whatever its status, and the data is
                    // cast to ShopAccountMarketingModel before the labels are filled.
                    shopAccountMarketingModel = (ShopAccountMarketingModel) serviceResponse.getData();
                    setIncomingReport();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t)
            {
                try
                {
                    // The failure snackbar receives this fragment as well as an anchor view; any
                    // exception from showing it is ignored.
                    SnackUtil.makeLoadFailureSnackBar(IncomingReportFragment.this, financialSum);
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        requestPercentage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                // The request reuses the inherited call field, replacing the reference to the load
                // call.
                call = serviceAPI.financialRequestPorcentageSettlement();
                call.enqueue(new Callback<ServiceResponse>()
                {
                    @Override
                    public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response)
                    {
                        ServiceResponse serviceResponse = response.body();
                        if (response.code() == 502)
                        {
                            ((HomeActivity) getActivity()).serverUpdateMessage();
                        }
                        else if (response.code() == 401)
                        {
                            Main.logout();
                            getActivity().finish();
                        }
                        else if (serviceResponse == null)
                        {
                            try
                            {
                                // A non-2xx reply carries its reason only in the raw error body.
                                // string() reads it and can throw an IOException, which the catch
                                // below prints.
                                String errorMessage = response.errorBody().string();
                                // Codes are matched by substring in this order, and the first hit
                                // wins. A body holding both SMALL_AMOUNT and NO_BANK_ACCOUNT
                                // therefore shows only the small-amount message. An unmatched body
                                // falls back to the generic load failure snackbar.
                                if (errorMessage.contains("SMALL_AMOUNT"))
                                {
                                    // The minimum credit is turned into text and inserted by
                                    // String.format, so 50000 appears as "50000" in the message.
                                    SnackUtil.makeMessageSnackBar(requestPercentage, String.format(getString(R.string.error_small_amount), shopAccountMarketingModel.getMinRequestCredit() + ""));
                                }
                                else if (errorMessage.contains("ACCOUNT_NOT_CHARGED"))
                                {
                                    SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_account_not_charged);
                                }
                                else if (errorMessage.contains("PROFILE_NOT_COMPLETED"))
                                {
                                    SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_profile_not_complete);
                                }
                                else if (errorMessage.contains("PROFILE_NOT_VERIFIED"))
                                {
                                    SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_profile_not_verified);
                                }
                                else if (errorMessage.contains("NO_BANK_ACCOUNT"))
                                {
                                    SnackUtil.makeMessageSnackBar(requestPercentage, R.string.error_no_bank_account);
                                }
                                else
                                {
                                    SnackUtil.makeLoadFailureSnackBar(IncomingReportFragment.this, requestPercentage);
                                }
                            }
                            catch (Exception e)
                            {
                                // Any exception in this branch is only printed and no message
                                // appears. That includes one from reading the body or from reading
                                // a model that has not been loaded.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // A body with a non-empty error list shows nothing; only an empty list
                            // counts as success.
                            if (serviceResponse.getErrors().isEmpty())
                            {
                                SnackUtil.makeMessageSnackBar(requestPercentage, R.string.request_percentage_sent);
                                // The new report is handed to HomeActivity.pushFragments for the
                                // tab it reports as current, with both trailing flags set to true.
                                FinancialReportFragment financialReportFragment = new FinancialReportFragment();
                                ((HomeActivity) getContext()).pushFragments(((HomeActivity) getContext()).getCurrentTab(), financialReportFragment, true, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse> call, Throwable t)
                    {
                        try
                        {
                            SnackUtil.makeLoadFailureSnackBar(IncomingReportFragment.this, requestPercentage);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            }
        });
    }

    public void setIncomingReport()
    {
        // Each amount is joined with a space and the R.string.toman text, so 2500 shows as "2500 "
        // followed by that text. financialSum gets the sum, while sumPercentage receives the
        // credit value.
        financialSum.setText(shopAccountMarketingModel.getSumPourcentage() + " " + getString(R.string.toman));
        introducerPercentage.setText(shopAccountMarketingModel.getIntroducerPourcentage() + " " + getString(R.string.toman));
        inAppPurchasePercentage.setText(shopAccountMarketingModel.getInAppPurchasePourcentage() + " " + getString(R.string.toman));
        sumPercentage.setText(shopAccountMarketingModel.getCreditPourcentage() + " " + getString(R.string.toman));
        installPercentage.setText(shopAccountMarketingModel.getInstallPourcentage() + " " + getString(R.string.toman));
        teaserPercentage.setText(shopAccountMarketingModel.getTeaserPourcentage() + " " + getString(R.string.toman));
        posterPercentage.setText(shopAccountMarketingModel.getPosterPourcentage() + " " + getString(R.string.toman));
        // The content becomes visible only after every label is set, undoing the hide done at the
        // start of loadOnline.
        layoutAll.setVisibility(View.VISIBLE);
    }

}
