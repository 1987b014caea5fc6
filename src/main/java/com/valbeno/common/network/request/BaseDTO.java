package com.valbeno.common.network.request;

/**
 * Common parent of the request bodies. It adds no JSON keys.
 */
public class BaseDTO {
}
