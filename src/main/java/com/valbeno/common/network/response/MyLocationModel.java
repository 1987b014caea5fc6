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

    public CityModel getCity() {
        return city;
    }
}
