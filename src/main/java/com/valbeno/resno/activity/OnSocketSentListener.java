/*
 * Listener with two no-argument callbacks, OnSent and OnError.
 */
package com.valbeno.resno.activity;

public interface OnSocketSentListener
{
    void OnSent();
    void OnError();
}
