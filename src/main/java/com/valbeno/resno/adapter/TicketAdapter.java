/*
 * Shows TicketModel entries in a RecyclerView, each row a TicketViewHolder inflated from
 * view_holder_ticket and bound to the ticket at the same position. The list starts empty, so no
 * rows appear until setTicketModels supplies one.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.TicketModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.TicketViewHolder;

import java.util.ArrayList;

public class TicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {

    private ArrayList<TicketModel> ticketModels;
    private Context context;

    public TicketAdapter(Context context) {
        this.context = context;
        ticketModels = new ArrayList<>();
    }

    /**
     * Swaps the list reference without notifying the RecyclerView. It must not be null, because
     * getItemCount calls size() on it.
     */
    public void setTicketModels(ArrayList<TicketModel> ticketModels) {
        this.ticketModels = ticketModels;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketViewHolder(context,
                LayoutInflater.from(context).inflate(R.layout.view_holder_ticket,parent,false));
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        holder.bind(ticketModels.get(position));
    }

    @Override
    public int getItemCount() {
        return ticketModels.size();
    }

}
