/*
 * Shows a ticket's chat in a RecyclerView, with an incoming or an outgoing text-message holder for
 * each message. getItemViewType maps the sender and body type to an id, and onCreateViewHolder
 * builds the matching holder. onBindViewHolder then works out the same id again, so each cast
 * matches the holder built for it.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.IncomingTicketTextMessageViewHolder;
import com.valbeno.resno.view.holder.OutgoingTicketTextMessageViewHolder;

import java.util.ArrayList;

public class TicketChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TicketChatMsgModel> ticketChatMsgModels;
    private Context context;

    public TicketChatMsgAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list has no default, so this must be called with a non-null list before the RecyclerView
     * asks for items, or getItemCount throws.
     */
    public void setChatMsgModel(ArrayList<TicketChatMsgModel> ticketChatMsgModels) {
        this.ticketChatMsgModels = ticketChatMsgModels;
    }

    // View types: 1 = incoming text message, 5 = outgoing text message
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case 1:
                return new IncomingTicketTextMessageViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.view_holder_incoming_ticket_text_message, parent, false));
            case 5:
                return new OutgoingTicketTextMessageViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.view_holder_outgoing_ticket_text_message, parent, false));
            default:
                // An empty row, which onBindViewHolder leaves as it is.
                return new RecyclerView.ViewHolder(new View(context)) {
                };

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The id is worked out again from the model rather than read from the holder, so it must
        // match what getItemViewType returned when the holder was created.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:
                ((IncomingTicketTextMessageViewHolder) holder).bind(ticketChatMsgModels.get(position));
                break;

            case 5:
                ((OutgoingTicketTextMessageViewHolder) holder).bind(ticketChatMsgModels.get(position));
                break;

        }

    }

    @Override
    public int getItemCount() {
        return ticketChatMsgModels.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A message the user sent with a TEXT body gives 5 and an outgoing holder. The same body
        // from the other side gives 1. Any other body type gives -1, which no case in the binding
        // switch handles.
        if (ticketChatMsgModels.get(position).isUserMsg())
            switch (ticketChatMsgModels.get(position).getBodyType()) {
                case TEXT:
                    return 5;
                default:
                    return -1;
            }
        else
            switch (ticketChatMsgModels.get(position).getBodyType()) {
                case TEXT:
                    return 1;
                default:
                    return -1;
            }

    }

}
