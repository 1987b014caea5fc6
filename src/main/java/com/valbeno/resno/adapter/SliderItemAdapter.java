/*
 * Turns SliderItemModel entries into RecyclerView rows inflated from view_holder_slider_item, each
 * passed to SliderItemViewHolder.bind by position. setSliderItemModels stores the caller's list
 * itself and nothing here notifies the RecyclerView. The adapter shows that list's later contents
 * only after the RecyclerView is refreshed.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.SliderItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.SliderItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SliderItemAdapter extends RecyclerView.Adapter<SliderItemViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before data is set.
     */
    private List<SliderItemModel> sliderItemModels = new ArrayList<>();
    private Context context;

    public SliderItemAdapter(Context context) {
        this.context = context;
    }

    public void setSliderItemModels(List<SliderItemModel> sliderItemModels) {
        this.sliderItemModels = sliderItemModels;
    }

    @Override
    public SliderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SliderItemViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_slider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SliderItemViewHolder holder, int position) {
        holder.bind(sliderItemModels.get(position));
    }

    @Override
    public int getItemCount() {
        return sliderItemModels.size();
    }

}
