/*
 * Shows ItemModel entries in a RecyclerView, each row a TagItemViewHolder inflated from
 * view_holder_tag_item. The list starts empty, and setItemModels swaps it whole; the row count and
 * the bound data both come from the current list.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.ItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.TagItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagItemAdapter extends RecyclerView.Adapter<TagItemViewHolder> {

    private Context context;
    private List<ItemModel> itemModels;

    public TagItemAdapter(Context context) {
        this.context = context;
        itemModels = new ArrayList<>();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView. The argument must not be
     * null, because getItemCount calls size() on it.
     */
    public void setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    @Override
    public TagItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagItemViewHolder(context, LayoutInflater.from(context)
                .inflate(R.layout.view_holder_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagItemViewHolder holder, int position) {
        holder.bind(itemModels.get(position));
    }

    @Override
    public int getItemCount() {
        return itemModels.size();
    }

}
