/*
 * Renders GoodModel entries as RecyclerView rows inflated from view_holder_good, passing each
 * position's model to GoodViewHolder.bind. setGoodModels keeps the caller's list object itself.
 * Later changes to that list therefore appear once the RecyclerView is told to refresh.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.GoodModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.GoodViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GoodAdapter extends RecyclerView.Adapter<GoodViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 instead of failing before data is set.
     */
    private List<GoodModel> goodModels = new ArrayList<>();
    private Context context;

    public GoodAdapter(Context context) {
        this.context = context;
    }

    public void setGoodModels(List<GoodModel> goodModels) {
        this.goodModels = goodModels;
    }

    @Override
    public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_good, parent, false));
    }

    @Override
    public void onBindViewHolder(final GoodViewHolder holder, int position) {
        holder.bind(goodModels.get(position));
    }

    @Override
    public int getItemCount() {
        return goodModels.size();
    }

}
