/*
 * Backs a spinner with categories placed behind a fixed first entry. The constructor seeds the
 * list with a CategoryModel carrying hard-coded text, setCategoryModels appends the real
 * categories after it, and emptyList resets the list to that single entry. getView inflates a
 * fresh row on each call and colours every row except position 0 black, so the seeded entry keeps
 * the layout's default colour.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.resno.R;

import java.util.ArrayList;
import java.util.List;

public class CategorySpinnerAdapter extends BaseAdapter {

    private Context context;
    private TextView lblSpinner;
    private List<CategoryModel> categoryModels;

    public CategorySpinnerAdapter(Context context) {
        this.context = context;

        categoryModels = new ArrayList<>();
        CategoryModel model = new CategoryModel();
        model.setName("انتخاب دسته بندی...");
        categoryModels.add(model);


    }

    /**
     * Appends rather than replaces, so calling this twice without emptyList in between repeats the
     * categories; it returns this so calls can be chained.
     */
    public CategorySpinnerAdapter setCategoryModels(List<CategoryModel> categoryModels) {
        this.categoryModels.addAll(categoryModels);
        return this;
    }

    @Override
    public int getCount() {
        return categoryModels.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_spinner_item, parent, false);
        lblSpinner = itemView.findViewById(R.id.lbl_spinner);
        if (position != 0) {
            lblSpinner.setTextColor(context.getResources().getColor(R.color.black));
        }
        lblSpinner.setText(categoryModels.get(position).getName());
        return itemView;
    }

    /**
     * Afterwards only a new seeded entry remains, so getCount returns 1 until setCategoryModels
     * adds more.
     */
    public void emptyList() {
        categoryModels.clear();
        CategoryModel model = new CategoryModel();
        model.setName("انتخاب دسته بندی...");
        categoryModels = new ArrayList<>();
        categoryModels.add(model);
    }

}
