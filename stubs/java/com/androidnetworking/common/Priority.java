/*
 * Stand-in for Fast Android Networking's Priority: the priority a caller gives a request. OkHttp,
 * which runs the requests here, has no priorities, so the value is only carried along.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
