/*
 * Fills an incoming chat bubble from a ChatMsgModel. bind relies on the views that initWidgets
 * found, and no listeners are set.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseTextView;

import java.net.URLDecoder;

public class IncomingTextMessageViewHolder extends BaseViewHolder {

    private ChatMsgModel chatMgModel;

    private LinearLayout layoutMessage;
    private BaseTextView lblName;
    private BaseTextView lblBody;
    private BaseTextView lblDate;

    public IncomingTextMessageViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bind(Object model) {
        chatMgModel = (ChatMsgModel) model;

        // A null name or body leaves the label showing whatever an earlier bind wrote.
        if (chatMgModel.getName() != null)
            lblName.setText(chatMgModel.getName());

        if (chatMgModel.getBody() != null) {
            try {
                // The body is URL-decoded as UTF-8, so "hi%20there" and "hi+there" both show as
                // "hi there". A malformed escape throws, is caught, and leaves the label
                // unchanged.
                lblBody.setText(URLDecoder.decode(chatMgModel.getBody(), "UTF-8"));
            } catch (Exception e) {
            }
        }

        // createdOn is an instant in epoch seconds, shown in Tehran time. The long literal
        // keeps the product long even if createdOn is an int.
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
