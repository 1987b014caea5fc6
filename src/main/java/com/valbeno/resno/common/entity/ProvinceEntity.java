package com.valbeno.resno.common.entity;

// provincesJson shape: [{"name":"تهران","cities":[{"name":"تهران"},{"name":"شهریار"}]},{"name":"اصفهان","cities":[{"name":"اصفهان"},{"name":"کاشان"}]},{"name":"فارس","cities":[{"name":"شیراز"},{"name":"مرودشت"}]}]

import java.util.List;

/**
 * A province of the local list in the string resource provincesJson. The profile screens send and
 * match provinces and cities by name.
 */
public class ProvinceEntity {
    private String name;
    private List<CityEntity> cities;

    public ProvinceEntity(String name, List<CityEntity> cities) {
        this.name = name;
        this.cities = cities;
    }

    public String getName() {
        return name;
    }

    public List<CityEntity> getCities() {
        return cities;
    }
}
