/*
 * Stand-in for Fast Android Networking's ANError: why a request failed. A server answer that is
 * not 2xx gives its HTTP code; a connection or parse failure carries its cause.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(int errorCode, String errorDetail) {
        super(errorDetail + " " + errorCode);
    }

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
    }
}
