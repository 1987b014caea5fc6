/*
 * Fills an incoming ticket message bubble from a TicketChatMsgModel and shows the operator's name
 * as the sender. The views come from initWidgets, and no listeners are set.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseTextView;

public class IncomingTicketTextMessageViewHolder extends BaseViewHolder {

    private TicketChatMsgModel chatMgModel;

    private LinearLayout layoutMessage;
    private BaseTextView lblName;
    private BaseTextView lblBody;
    private BaseTextView lblDate;

    public IncomingTicketTextMessageViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bind(Object model) {
        chatMgModel = (TicketChatMsgModel) model;
        // A null operator name or body leaves the label as an earlier bind left it.
        if (chatMgModel.getOperatorName() != null)
            lblName.setText(chatMgModel.getOperatorName());

        // Unlike the chat holders, the ticket body is shown as received, with no URL decoding, so
        // "%20" stays literal.
        if (chatMgModel.getBody() != null)
            lblBody.setText(chatMgModel.getBody());

        // This uses the same date rule as chat messages: createdOn (epoch seconds) times 1000,
        // computed in long.
        lblDate.setText(TimeUtil.getFormattedTime(chatMgModel.getCreatedOn() * 1000L) + "");
    }

    @Override
    public void initWidgets(View view) {
        layoutMessage = view.findViewById(R.id.layout_message);
        lblName = view.findViewById(R.id.lbl_name);
        lblBody = view.findViewById(R.id.lbl_body);
        lblDate = view.findViewById(R.id.lbl_date);
    }

    @Override
    public void setListeners(View view) {

    }
}
