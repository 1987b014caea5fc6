/*
 * Listener with one callback, OnReceived, which is handed a String.
 */
package com.valbeno.resno.activity;

public interface OnSocketDataReceivedListener
{
    void OnReceived(String data);
}
