/*
 * Shows a chat as a RecyclerView whose row kind comes from each ChatMsgModel. getItemViewType maps
 * your own text messages to 5, others' text messages to 1, and any other body type to -1;
 * onCreateViewHolder and onBindViewHolder both switch on that code. Binding the last position
 * calls the listener given to setOnReachToEndListener. Both setChatMsgModel and that listener must
 * therefore be set before the list is displayed.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.IncomingTextMessageViewHolder;
import com.valbeno.resno.view.holder.OutgoingTextMessageViewHolder;

import java.util.ArrayList;

public class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Has no initial value, and getItemCount and every other member read it, so it must be set
     * before the adapter is attached.
     */
    private ArrayList<ChatMsgModel> chatMsgModels;
    private OnReachedToEndInterface onReachedToEndInterface;

    public ChatMsgAdapter(Context context) {
        this.context = context;
    }

    public void setChatMsgModel(ArrayList<ChatMsgModel> chatMsgModels) {
        this.chatMsgModels = chatMsgModels;
    }

    // View types: 1 = incoming text, 5 = outgoing text
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new IncomingTextMessageViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_incoming_text_message, parent, false));
            case 5:
                return new OutgoingTextMessageViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_outgoing_text_message, parent, false));
        }
        // Body types without a layout get an empty row, which onBindViewHolder leaves as it is.
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((IncomingTextMessageViewHolder) holder).bind(chatMsgModels.get(position));
                break;
            case 5:
                ((OutgoingTextMessageViewHolder) holder).bind(chatMsgModels.get(position));
                break;
        }
        // Fires each time the last row is bound, which can happen again when it scrolls back into
        // view. The listener is called directly, so it must already be registered.
        if (position == chatMsgModels.size() - 1) {
            onReachedToEndInterface.OnReached();
        }
    }

    @Override
    public int getItemCount() {
        return chatMsgModels.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a message with isYourMsg true and a TEXT body yields 5 and gets the outgoing
        // layout, while the same message from the other side yields 1 and gets the incoming one.
        if (chatMsgModels.get(position).isYourMsg()) {
            switch (chatMsgModels.get(position).getBodyType()) {
                case TEXT:
                    return 5;
                default:
                    return -1;
            }
        } else {
            switch (chatMsgModels.get(position).getBodyType()) {
                case TEXT:
                    return 1;
                default:
                    return -1;
            }
        }
    }

    public void setOnReachToEndListener(OnReachedToEndInterface onReachedToEndInterface) {
        this.onReachedToEndInterface = onReachedToEndInterface;
    }
}
