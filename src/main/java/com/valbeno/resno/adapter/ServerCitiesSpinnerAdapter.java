/*
 * Backs a city spinner whose first entry is a CityModel named from the select_city string
 * resource, added by the constructor. setCityModels appends loaded cities after it, and
 * emptyCities resets the list to that single entry. getView inflates a new layout_spinner_item row
 * on every call and does not reuse convertView. It sets black text for every position except 0, so
 * the first entry keeps the layout's own colour.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbeno.common.network.response.CityModel;
import com.valbeno.resno.R;

import java.util.ArrayList;
import java.util.List;

public class ServerCitiesSpinnerAdapter extends BaseAdapter {

    private Context context;
    private TextView lblSpinner;
    private List<CityModel> cityModels;

    public ServerCitiesSpinnerAdapter(Context context) {
        this.context = context;

        CityModel model = new CityModel();
        model.setName(context.getString(R.string.select_city));
        cityModels = new ArrayList<>();
        cityModels.add(model);

    }

    public ServerCitiesSpinnerAdapter setCityModels(List<CityModel> cityModels) {
        // The constructor already creates the list, so this guard only matters if the field has
        // become null. Entries are appended, so calling this twice doubles them unless emptyCities
        // runs in between.
        if (this.cityModels == null)
            this.cityModels = new ArrayList<>();
        this.cityModels.addAll(cityModels);
        return this;
    }

    @Override
    public int getCount() {
        return cityModels.size();
    }

    @Override
    public Object getItem(int position) {
        return cityModels.get(position);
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
        lblSpinner.setText(cityModels.get(position).getName());
        return itemView;
    }

    public void emptyCities() {
        cityModels.clear();
        CityModel model = new CityModel();
        model.setName(context.getString(R.string.select_city));
        cityModels = new ArrayList<>();
        cityModels.add(model);
    }

}
