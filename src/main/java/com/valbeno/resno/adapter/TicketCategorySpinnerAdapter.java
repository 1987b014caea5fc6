/*
 * Supplies category names to a spinner-style AdapterView, each shown as a label in
 * layout_ticket_category_spinner_item. setCategoryNames returns the adapter, so the call can be
 * chained.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbeno.resno.R;

import java.util.List;

public class TicketCategorySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> categoryNames;
    private TextView lblSpinner;

    public TicketCategorySpinnerAdapter(Context context) {
        this.context = context;
    }

    public TicketCategorySpinnerAdapter setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
        return this;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException until setCategoryNames has set the list, since
        // categoryNames has no default.
        return categoryNames.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and any recycled convertView is replaced, so
        // lblSpinner ends up holding the label of the last row built.
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_ticket_category_spinner_item, parent, false);
        lblSpinner = convertView.findViewById(R.id.lbl_spinner);

        lblSpinner.setText(categoryNames.get(position));

        return convertView;
    }

}
