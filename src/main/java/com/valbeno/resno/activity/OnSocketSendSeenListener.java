/*
 * Listener with two no-argument callbacks, seenSent and sendSendError.
 */
package com.valbeno.resno.activity;

public interface OnSocketSendSeenListener
{
    void seenSent();
    void sendSendError();
}
