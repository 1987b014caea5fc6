/*
 * Fills an outgoing chat bubble from a ChatMsgModel. The sender label always reads the myself
 * string, the body is URL-decoded, and a status icon shows delivery progress. The views come from
 * initWidgets, and no listeners are set.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.enums.ChatMsgStatus;
import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;

import java.net.URLDecoder;

public class OutgoingTextMessageViewHolder extends BaseViewHolder {

    private ChatMsgModel chatMsgModel;

    private LinearLayout layoutMessage;
    private BaseTextView lblName;
    private BaseTextView lblBody;
    private BaseTextView lblDate;
    private BaseImageView imgStatus;

    public OutgoingTextMessageViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bind(Object model) {
        chatMsgModel = (ChatMsgModel) model;

        lblName.setText(getString(R.string.myself));

        if (chatMsgModel.getBody() != null) {
            try {
                // Decoding matches the incoming holder: "ok%21" shows as "ok!", and a malformed
                // escape is caught, leaving the previous text.
                lblBody.setText(URLDecoder.decode(chatMsgModel.getBody(), "UTF-8"));
            } catch (Exception e) {
            }
        }

        // The icon is set as the view's background. SENDING, DELIVERED and SEEN each have a
        // drawable; a null or other status leaves the earlier background in place.
        if (chatMsgModel.getStatus() != null) {
            if (chatMsgModel.getStatus() == ChatMsgStatus.SENDING)
                imgStatus.setBackgroundResource(R.drawable.ic_sending_status);
            else if (chatMsgModel.getStatus() == ChatMsgStatus.DELIVERED)
                imgStatus.setBackgroundResource(R.drawable.ic_delivered_status);
            else if (chatMsgModel.getStatus() == ChatMsgStatus.SEEN)
                imgStatus.setBackgroundResource(R.drawable.ic_seen_status);
        }

        // This uses the same date rule as incoming messages: createdOn (epoch seconds) times
        // 1000, in long arithmetic.
        lblDate.setText(TimeUtil.getFormattedTime(chatMsgModel.getCreatedOn() * 1000L) + "");
    }

    @Override
    public void initWidgets(View view) {
        layoutMessage = view.findViewById(R.id.layout_message);
        // In this layout the name label uses the lbl_subject id, not lbl_name as in the incoming
        // holders.
        lblName = view.findViewById(R.id.lbl_subject);
        lblBody = view.findViewById(R.id.lbl_body);
        lblDate = view.findViewById(R.id.lbl_date);
        imgStatus = view.findViewById(R.id.img_status);
    }

    @Override
    public void setListeners(View view) {

    }
}
