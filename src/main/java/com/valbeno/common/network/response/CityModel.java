package com.valbeno.common.network.response;

/**
 * A city of the server. Only id and name, both from BaseModel.
 */
public class CityModel extends BaseModel {
}
