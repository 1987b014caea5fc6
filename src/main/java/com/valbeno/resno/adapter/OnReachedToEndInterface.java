/*
 * Callback that CommentAdapter and ChatMsgAdapter invoke when binding their last row.
 */
package com.valbeno.resno.adapter;

public interface OnReachedToEndInterface {
    void OnReached();
}
