/*
 * Binds ItemModel rows into ContentOwnerItemViewHolder rows inflated from
 * view_holder_content_owner_item. setItemModels swaps the list and addItemModels appends to it.
 * Binding the last position calls onReachedToEnd, a public field of the nested listener type,
 * without any check, so it has to be assigned first.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.ItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.ContentOwnerItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContentOwnerItemAdapter extends RecyclerView.Adapter<ContentOwnerItemViewHolder> {

    private List<ItemModel> itemModels = new ArrayList<>();
    private Context context;
    public OnReachToEndListener onReachedToEnd;

    public ContentOwnerItemAdapter(Context context) {
        this.context = context;
    }

    public void setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    /**
     * Appends into whatever list setItemModels last stored, so that caller-owned list grows too.
     * The append is skipped when the field is null.
     */
    public void addItemModels(List<ItemModel> itemModels) {
        if (this.itemModels != null)
            this.itemModels.addAll(itemModels);
    }

    @Override
    public ContentOwnerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentOwnerItemViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_content_owner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContentOwnerItemViewHolder holder, int position) {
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
