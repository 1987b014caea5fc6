/*
 * Stand-in for Fast Android Networking's ANError: why a request failed. A server answer that is
 * not 2xx carries its HTTP code and body; a connection or parse failure carries its cause.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail) {
        super(errorDetail + (errorCode != 0 ? " " + errorCode : ""));
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
