/*
 * Shows SettlementModel entries as rows inflated from view_holder_financial_report and filled by
 * FinancialReportViewHolder.bind, one row per element in list order. setSettlementModels swaps in
 * the caller's list without notifying the RecyclerView, so the owner must trigger a refresh after
 * setting it.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.SettlementModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.FinancialReportViewHolder;

import java.util.ArrayList;

public class FinancialReportAdapter extends RecyclerView.Adapter<FinancialReportViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before any data arrives.
     */
    private ArrayList<SettlementModel> settlementModels = new ArrayList<>();
    private Context context;

    public FinancialReportAdapter(Context context) {
        this.context = context;
    }

    public void setSettlementModels(ArrayList<SettlementModel> settlementModels) {
        this.settlementModels = settlementModels;
    }

    @Override
    public FinancialReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FinancialReportViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_financial_report, parent, false));
    }

    @Override
    public void onBindViewHolder(final FinancialReportViewHolder holder, int position) {
        holder.bind(settlementModels.get(position));
    }

    @Override
    public int getItemCount() {
        return settlementModels.size();
    }

}
