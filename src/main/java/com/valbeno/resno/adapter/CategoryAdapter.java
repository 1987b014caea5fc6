/*
 * Feeds a RecyclerView with CategoryModel rows. Each row is inflated from view_holder_category
 * into a CategoryViewHolder, and binding hands the model at that position to the holder's bind.
 * The list starts empty, so the adapter shows nothing until setCategoryModels supplies data.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.CategoryViewHolder;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list by reference and does not notify the RecyclerView, so the owner
     * must trigger a refresh after calling this.
     */
    public void setCategoryModels(ArrayList<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        holder.bind(categoryModels.get(position));
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }
}
