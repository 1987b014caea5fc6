package com.valbeno.common.network.response;

/**
 * A province of the server. Only id and name, both from BaseModel.
 */
public class ProvinceModel extends BaseModel {
}
