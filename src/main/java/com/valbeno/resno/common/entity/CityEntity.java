package com.valbeno.resno.common.entity;

/**
 * A city of a ProvinceEntity in the string resource provincesJson.
 */
public class CityEntity {
    private String name;

    public CityEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
