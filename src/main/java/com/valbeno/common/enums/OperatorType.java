/*
 * Declares two operator constants, EQ and IS_NULL, with no further behavior.
 */
package com.valbeno.common.enums;

public enum OperatorType {
    EQ,
    IS_NULL
}
