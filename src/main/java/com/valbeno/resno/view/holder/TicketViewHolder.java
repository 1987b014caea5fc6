/*
 * Shows one support ticket as a row with its title, category, creation date and a colored status,
 * and opens that ticket's messages on tap. The category and status enums each map to a fixed
 * label, with an unknown label for null or unlisted values, and the status also picks a text
 * color. The tap serializes the ticketModel field with Gson and pushes a TicketMessagesFragment on
 * the current tab of the HomeActivity.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valbeno.common.network.response.TicketModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.TicketMessagesFragment;
import com.valbeno.resno.view.BaseTextView;

public class TicketViewHolder extends BaseViewHolder {

    private LinearLayout layoutTicket;
    private BaseTextView lblTitle;
    private BaseTextView lblStatus;
    private BaseTextView lblCreateOn;
    private BaseTextView lblCategory;

    private TicketModel ticketModel;

    public TicketViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        // Stored for the click listener. The null checks before each switch are needed because
        // switching on a null enum throws NullPointerException. createdOn is read as seconds and
        // scaled to milliseconds in long arithmetic through the L suffix, so 1500000000 becomes
        // 1500000000000.
        this.ticketModel = (TicketModel) item;

        // set title
        lblTitle.setText(ticketModel.getTitle());

        // ticket category
        if (ticketModel.getTicketCategory() != null)
            switch (ticketModel.getTicketCategory()) {
                case FINANCIAL:
                    lblCategory.setText(getString(R.string.ticket_financial));
                    break;
                case TECHNICAL:
                    lblCategory.setText(getString(R.string.ticket_technical));
                    break;
                case OTHER:
                    lblCategory.setText(getString(R.string.ticket_other));
                    break;
                // default catches enum constants not listed above and gives them the same unknown
                // label as a null category.
                default:
                    lblCategory.setText(getString(R.string.ticket_unknown));
                    break;
            }
        else
            lblCategory.setText(getString(R.string.ticket_unknown));

        // created on
        lblCreateOn.setText(TimeUtil.getFormattedDate(ticketModel.getCreatedOn() * 1000L));

        // ticket status
        if (ticketModel.getStatus() != null)
            switch (ticketModel.getStatus()) {
                // Green marks NEW and OPERATOR_REPLY, orange marks USER_REPLY and IN_PROGRESS, and
                // grey marks CLOSED and unknown. Every branch sets the color, so a recycled row
                // never keeps the previous ticket's color.
                case NEW:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.md_green_500));
                    lblStatus.setText(getString(R.string.ticket_status_new));
                    break;
                case CLOSED:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.grey_5));
                    lblStatus.setText(getString(R.string.ticket_status_closed));
                    break;
                case USER_REPLY:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.md_orange_500));
                    lblStatus.setText(getString(R.string.ticket_status_user_reply));
                    break;
                case IN_PROGRESS:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.md_orange_500));
                    lblStatus.setText(getString(R.string.ticket_status_in_progress));
                    break;
                case OPERATOR_REPLY:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.md_green_500));
                    lblStatus.setText(getString(R.string.ticket_status_operator_reply));
                    break;
                default:
                    lblStatus.setTextColor(context.getResources().getColor(R.color.grey_5));
                    lblStatus.setText(getString(R.string.ticket_status_unknown));
                    break;
            }
        else {
            // A null status gets the same grey unknown label as the default branch.
            lblStatus.setTextColor(context.getResources().getColor(R.color.grey_5));
            lblStatus.setText(getString(R.string.ticket_status_unknown));
        }
    }

    @Override
    public void initWidgets(View parent) {
        // layoutTicket is the tap target wired in setListeners, so it has to be found here before
        // that method runs.
        layoutTicket = parent.findViewById(R.id.layout_ticket);
        lblTitle = parent.findViewById(R.id.lbl_title);
        lblStatus = parent.findViewById(R.id.lbl_status);
        lblCreateOn = parent.findViewById(R.id.lbl_created_on);
        lblCategory = parent.findViewById(R.id.lbl_category);
    }

    @Override
    public void setListeners(View parent) {
        layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketMessagesFragment ticketMessagesFragment = new TicketMessagesFragment();
                Bundle args = new Bundle();
                // The ticket goes under TicketMessagesFragment.TICKET_MODEL. The listener reads
                // the field at tap time, so it sends the ticket last bound.
                args.putString(TicketMessagesFragment.TICKET_MODEL, new Gson().toJson(ticketModel));
                ticketMessagesFragment.setArguments(args);
                ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), ticketMessagesFragment, true, true);
            }
        });
    }
}
