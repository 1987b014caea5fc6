package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseTextView;

/**
 * Holder for a ticket chat message sent by the current user. The sender label always shows the
 * "myself" string, not a name from the model.
 */
public class OutgoingTicketTextMessageViewHolder extends BaseViewHolder {

    private LinearLayout layoutMessage;
    private BaseTextView lblName;
    private BaseTextView lblBody;
    private BaseTextView lblDate;

    private TicketChatMsgModel ticketChatMsgModel;

    public OutgoingTicketTextMessageViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * createdOn is multiplied by 1000L, so it is read as seconds and the product is a long; that
     * millisecond instant is formatted in Tehran time, as TimeUtil does.
     */
    @Override
    public void bind(Object item) {
        this.ticketChatMsgModel = (TicketChatMsgModel) item;

        // set sender name
        lblName.setText(getString(R.string.myself));

        // set body
        if (ticketChatMsgModel.getBody() != null)
            lblBody.setText(ticketChatMsgModel.getBody());

        // set date
        lblDate.setText("" + TimeUtil.getFormattedTime(ticketChatMsgModel.getCreatedOn() * 1000L));
    }

    @Override
    public void initWidgets(View parent) {
        layoutMessage = parent.findViewById(R.id.layout_message);
        lblName = parent.findViewById(R.id.lbl_subject);
        lblBody = parent.findViewById(R.id.lbl_body);
        lblDate = parent.findViewById(R.id.lbl_date);
    }

    @Override
    public void setListeners(View parent) {

    }
}
