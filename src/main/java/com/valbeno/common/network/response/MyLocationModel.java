package com.valbeno.common.network.response;

/**
 * Answer of my-city: the province and city containing the given location. Either may be null.
 */
public class MyLocationModel {
    private ProvinceModel province;
    private CityModel city;

    public ProvinceModel getProvince() {
        return province;
    }

    public MyLocationModel setProvince(ProvinceModel province) {
        this.province = province;
        return this;
    }

    public CityModel getCity() {
        return city;
    }

    public MyLocationModel setCity(CityModel city) {
        this.city = city;
        return this;
    }
}
