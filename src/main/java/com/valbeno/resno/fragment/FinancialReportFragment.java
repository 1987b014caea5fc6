/*
 * Shows a list of settlements fetched from the server. loadOnline sends a default SearchDTO
 * through a ServiceAPI built with the session cookie, and its asynchronous callback routes the
 * reply. A 502 asks HomeActivity for its server update message, a 401 logs out and finishes the
 * activity, a missing body shows an error snackbar, and a SUCCESS status hands the data to
 * setSettlementModels. That method keeps the list, chooses what errorView shows, and pushes the
 * rows into the adapter through notifyRecyclerAdapter.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.SettlementModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.FinancialReportAdapter;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinancialReportFragment extends BaseFragment
{

    /**
     * Starts empty so notifyRecyclerAdapter has a list to pass before the first reply;
     * setSettlementModels replaces the reference, possibly with null.
     */
    private ArrayList<SettlementModel> settlementModels = new ArrayList<>();
    private FinancialReportAdapter adapter;

    @Override
    protected void registerWidgets()
    {
        // These fields are inherited, so the lookups here fill state shared with the base fragment
        // rather than locals.
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_financial_report, container, false);
    }

    @Override
    protected void initRecyclerView()
    {
        // The layout manager is assigned before the inherited initRecyclerView so it is already in
        // place when that runs.
        layoutManager = new LinearLayoutManager(getActivity());
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter()
    {
        // The adapter starts without rows; data reaches it only through notifyRecyclerAdapter.
        adapter = new FinancialReportAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter()
    {
        super.notifyRecyclerAdapter();
        // The adapter receives the same list reference held here, and a full refresh follows
        // because the whole list may have been replaced.
        adapter.setSettlementModels(settlementModels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline()
    {
        super.loadOnline();
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        // The call goes into the inherited call field, replacing any earlier reference.
        call = serviceAPI.financialGetSettlementList(new SearchDTO());
        call.enqueue(new Callback<SearchServiceResponse<SettlementModel>>()
        {
            @Override
            public void onResponse(Call<SearchServiceResponse<SettlementModel>> call, Response<SearchServiceResponse<SettlementModel>> response)
            {
                SearchServiceResponse<SettlementModel> serviceResponse = response.body();
                // Codes are tested before the body because Retrofit leaves body() null for non-2xx
                // replies; in any other order a 401 or 502 would fall into the generic error
                // branch. A body whose status is not SUCCESS changes nothing.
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
                        // Any exception thrown while showing the snackbar is swallowed, and the
                        // list stays as it was.
                        SnackUtil.makeMessageSnackBar(recyclerView, R.string.error);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS)
                {
                    // The cast to ArrayList matches the type setSettlementModels stores.
                    setSettlementModels((ArrayList<SettlementModel>) serviceResponse.getData());
                }
            }

            @Override
            public void onFailure(Call<SearchServiceResponse<SettlementModel>> call, Throwable t)
            {
                try
                {
                    // On a network or conversion failure only the snackbar appears; the list and
                    // the empty view keep their state.
                    SnackUtil.makeMessageSnackBar(recyclerView, R.string.error);
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Stores the given reference as the backing list, then picks what to show. Null puts the error
     * text in errorView, an empty list puts the empty text there and empties the adapter, and a
     * non-empty list refreshes the adapter. Returns this so calls can be chained.
     */
    public FinancialReportFragment setSettlementModels(ArrayList<SettlementModel> settlementModels)
    {
        this.settlementModels = settlementModels;
        if (this.settlementModels == null)
        {
            // In the null case the adapter is not refreshed, so rows from an earlier load stay
            // while errorView becomes the empty view.
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        }
        else if (this.settlementModels.isEmpty() || this.settlementModels.size() == 0)
        {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            this.notifyRecyclerAdapter();
        }
        else
        {
            recyclerView.setEmptyViewVisibility(View.GONE);
            this.notifyRecyclerAdapter();
        }
        return this;
    }

}
