/*
 * Backs a province spinner. The constructor seeds one ProvinceModel named from the select_province
 * string resource. setProvinceModels appends loaded provinces after it and returns this for
 * chaining. Each getView call inflates a new layout_spinner_item row and draws every position
 * except 0 in black, so the seeded entry keeps the layout's default colour. There is no reset
 * method, so entries only accumulate.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbeno.common.network.response.ProvinceModel;
import com.valbeno.resno.R;

import java.util.ArrayList;
import java.util.List;

public class ServerProvincesSpinnerAdapter extends BaseAdapter {

    private Context context;
    private TextView lblSpinner;
    private List<ProvinceModel> provinceModels;

    public ServerProvincesSpinnerAdapter(Context context) {
        this.context = context;

        ProvinceModel model = new ProvinceModel();
        model.setName(context.getString(R.string.select_province));
        provinceModels = new ArrayList<>();
        provinceModels.add(model);

    }

    public ServerProvincesSpinnerAdapter setProvinceModels(List<ProvinceModel> provinceModels) {
        if (this.provinceModels == null)
            this.provinceModels = new ArrayList<>();
        // Example: after seeding, adding 31 provinces makes getCount return 32, with the province
        // at index i in the argument shown at position i + 1.
        this.provinceModels.addAll(provinceModels);
        return this;
    }

    @Override
    public int getCount() {
        return provinceModels.size();
    }

    @Override
    public Object getItem(int position) {
        return provinceModels.get(position);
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
        lblSpinner.setText(provinceModels.get(position).getName());
        return itemView;
    }
}
