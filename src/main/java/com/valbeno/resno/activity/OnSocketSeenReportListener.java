/*
 * Listener whose single callback OnReceived takes a String, like OnSocketDataReceivedListener.
 */
package com.valbeno.resno.activity;

public interface OnSocketSeenReportListener
{
    void OnReceived(String data);
}
