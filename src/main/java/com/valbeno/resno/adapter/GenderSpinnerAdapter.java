/*
 * Backs a spinner with plain strings. Each one is shown in a row inflated from
 * layout_gender_spinner_item, with its text set to the string at that position. Unlike the other
 * spinner adapters, it adds no seeded first entry and never changes the text colour. The list has
 * no default value, so setGendersList must run before the spinner asks for getCount.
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

public class GenderSpinnerAdapter extends BaseAdapter {

    private Context context;
    private TextView lblSpinner;
    private List<String> gendersList;

    public GenderSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setGendersList(List<String> gendersList) {
        this.gendersList = gendersList;
    }

    @Override
    public int getCount() {
        return gendersList.size();
    }

    @Override
    public Object getItem(int position) {
        return gendersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_gender_spinner_item, parent, false);
        lblSpinner = itemView.findViewById(R.id.lbl_spinner);
        lblSpinner.setText(gendersList.get(position));
        return itemView;
    }
}
