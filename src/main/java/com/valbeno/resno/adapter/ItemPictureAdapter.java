/*
 * Shows a list of picture strings, one row per string, each inflated from
 * view_holder_item_picture. ItemPictureViewHolder.bind receives the string at each position.
 * setPictures replaces the held list by reference, and the adapter starts from an empty list.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.ItemPictureViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemPictureAdapter extends RecyclerView.Adapter<ItemPictureViewHolder> {

    private List<String> pictures = new ArrayList<>();
    private Context context;

    public ItemPictureAdapter(Context context) {
        this.context = context;
    }

    /**
     * No notify call happens here, so the owner must refresh the RecyclerView after setting new
     * pictures.
     */
    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    @Override
    public ItemPictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemPictureViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemPictureViewHolder holder, int position) {
        holder.bind(pictures.get(position));
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

}
