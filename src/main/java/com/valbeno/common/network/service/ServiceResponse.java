/*
 * Generic envelope around most replies: a ResponseStatus, a data payload of type T, a list of
 * error messages, and a map in filedErrors from string keys to message lists. Setters return the
 * raw ServiceResponse type, so chaining drops the type argument.
 */
package com.valbeno.common.network.service;

import com.valbeno.common.enums.ResponseStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, but a whole instance serializes only if its data, lists and map are
 * serializable too.
 */
public class ServiceResponse<T> implements Serializable {
    private ResponseStatus status;
    private T data;
    private List<String> errors;
    private Map<String, List<String>> filedErrors;

    public ResponseStatus getStatus() {
        return status;
    }

    public ServiceResponse setStatus(ResponseStatus status) {
        this.status = status;
        return this;
    }

    public T getData() {
        return data;
    }

    public ServiceResponse setData(T data) {
        this.data = data;
        return this;
    }

    public List<String> getErrors() {
        return errors;
    }

    public ServiceResponse setErrors(List<String> errors) {
        this.errors = errors;
        return this;
    }

    public Map<String, List<String>> getFiledErrors() {
        return filedErrors;
    }

    public ServiceResponse setFiledErrors(Map<String, List<String>> filedErrors) {
        this.filedErrors = filedErrors;
        return this;
    }
}
