/*
 * Callback that receives the code string the dialog fetched for a city.
 */
package com.valbeno.resno.view.dialog;

public interface OnSafirCodeReceivedListener {
    void onSafirCodeReceived(String safirCode);
}
