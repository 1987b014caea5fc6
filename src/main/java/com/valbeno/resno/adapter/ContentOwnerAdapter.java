/*
 * Binds ItemModel rows into ContentOwnerViewHolder rows inflated from view_holder_content_owner.
 * The list can be replaced with setItemModels or extended page by page with addItemModels. Binding
 * the last row calls the public onReachedToEnd field, which uses this file's own nested listener
 * type. That field must be assigned before any rows are bound.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.ItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.ContentOwnerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContentOwnerAdapter extends RecyclerView.Adapter<ContentOwnerViewHolder> {

    private List<ItemModel> itemModels = new ArrayList<>();
    private Context context;
    public OnReachToEndListener onReachedToEnd;

    public ContentOwnerAdapter(Context context) {
        this.context = context;
    }

    public void setItemModels(ArrayList<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    /**
     * Appends into the list currently held, so a list passed earlier to setItemModels grows as
     * well. Nothing happens if setItemModels left the field null.
     */
    public void addItemModels(ArrayList<ItemModel> itemModels) {
        if (this.itemModels != null)
            this.itemModels.addAll(itemModels);
    }

    @Override
    public ContentOwnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentOwnerViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_content_owner, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContentOwnerViewHolder holder, int position) {
        holder.bind(itemModels.get(position));
        if (position == itemModels.size() - 1)
            onReachedToEnd.OnReached();
    }

    @Override
    public int getItemCount() {
        return itemModels.size();
    }

    public interface OnReachToEndListener {
        void OnReached();
    }

}
