/*
 * Serves one spinner from either a province list or a city list of local entities, depending on
 * which constructor ran. The three-argument constructor seeds provinces when withProvinces is
 * true, and the two-argument one seeds cities when withCities is true. getCount, getItem and
 * getView use provinces whenever that list is non-null and fall back to cities otherwise. The
 * setters append, creating the list if needed. Row 0 is the seeded entry and keeps the layout's
 * default colour.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbeno.resno.R;
import com.valbeno.resno.common.entity.CityEntity;
import com.valbeno.resno.common.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private TextView lblSpinner;
    private List<ProvinceEntity> provinceEntities;
    private List<CityEntity> cityEntities;

    /**
     * withCities is not read here; only withProvinces decides whether the province list is
     * created.
     */
    public SpinnerAdapter(Context context, boolean withCities, boolean withProvinces) {
        this.context = context;

        if (withProvinces) {
            ProvinceEntity entity = new ProvinceEntity(context.getString(R.string.select_province),null);
            provinceEntities = new ArrayList<>();
            provinceEntities.add(entity);
        }

    }

    public SpinnerAdapter(Context context, boolean withCities) {
        this.context = context;

        if (withCities) {
            CityEntity entity = new CityEntity(context.getString(R.string.select_city));
            cityEntities = new ArrayList<>();
            cityEntities.add(entity);
        }

    }

    public SpinnerAdapter setProvinceEntities(List<ProvinceEntity> provinceEntities) {
        if (this.provinceEntities == null)
            this.provinceEntities = new ArrayList<>();
        this.provinceEntities.addAll(provinceEntities);
        return this;
    }

    /**
     * On an adapter that already has provinces, the cities are stored but never shown, because
     * provinces take priority in every read.
     */
    public SpinnerAdapter setCityEntities(List<CityEntity> cityEntities) {
        if (this.cityEntities == null)
            this.cityEntities = new ArrayList<>();
        this.cityEntities.addAll(cityEntities);
        return this;
    }

    /**
     * Requires the city list to exist. The new first entry uses hard-coded text instead of the
     * select_city resource that the constructor uses.
     */
    public void emptyCities() {
        cityEntities.clear();
        CityEntity entity = new CityEntity("انتخاب شهر...");
        cityEntities = new ArrayList<>();
        cityEntities.add(entity);
    }

    @Override
    public int getCount() {
        // Example: built with (context, true) and given 10 cities, the adapter leaves provinces
        // null, so this returns 11.
        if (provinceEntities != null)
            return provinceEntities.size();
        else
            return cityEntities.size();
    }

    @Override
    public Object getItem(int position) {
        if (provinceEntities != null)
            return provinceEntities.get(position);
        else
            return cityEntities.get(position);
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

        if (provinceEntities != null)
            lblSpinner.setText(provinceEntities.get(position).getName());
        else
            lblSpinner.setText(cityEntities.get(position).getName());
        return itemView;
    }
}
