package com.valbeno.common.network.response;

/**
 * Owner of an item. Only id and name, both from BaseModel.
 */
public class ContentOwnerModel extends BaseModel {
}
