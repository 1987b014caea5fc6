/*
 * One search filter: a field name, a string value and an OperatorType relating them. SearchDTO
 * collects these through addFilter.
 */
package com.valbeno.common.network.request;

import com.valbeno.common.enums.OperatorType;

public class FilterDTO {

    private String field;

    private String value;

    private OperatorType operator;

    public FilterDTO() {
    }

    public String getField() {
        return field;
    }

    public FilterDTO setField(String field) {
        this.field = field;
        return this;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is held as a string whatever the filtered field's type.
     */
    public FilterDTO setValue(String value) {
        this.value = value;
        return this;
    }

    public OperatorType getOperator() {
        return operator;
    }

    public FilterDTO setOperator(OperatorType operator) {
        this.operator = operator;
        return this;
    }
}
