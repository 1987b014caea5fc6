/*
 * Listener with three no-argument callbacks: OnConnected, OnClosed and OnError.
 */
package com.valbeno.resno.activity;

public interface OnSocketConnectedListener
{
    void OnConnected();
    void OnClosed();
    void OnError();
}
