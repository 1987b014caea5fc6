/*
 * Lists CommentModel rows in a RecyclerView. Each row is inflated from view_holder_comment and
 * filled by CommentViewHolder.bind. When the last row is bound, the adapter reports it to an
 * OnReachedToEndInterface.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.CommentModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.CommentViewHolder;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private ArrayList<CommentModel>  commentModels = new ArrayList<>();
    /**
     * This field is static, so every CommentAdapter instance shares one listener, and the latest
     * setOnListReachedToEndListener call applies to all of them.
     */
    private static OnReachedToEndInterface onReachedToEndInterface;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setCommentModels(ArrayList<CommentModel> commentModels) {
        this.commentModels = commentModels;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(context, LayoutInflater.from(context).inflate(R.layout.view_holder_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        holder.bind(commentModels.get(position));
        // Only the last position triggers the callback, and only if a listener has been
        // registered. With an empty list nothing is bound, so it never fires.
        if (position == commentModels.size() - 1)
            if (onReachedToEndInterface != null)
                onReachedToEndInterface.OnReached();
    }

    @Override
    public int getItemCount() {
        return commentModels.size();
    }

    public void setOnListReachedToEndListener(OnReachedToEndInterface onReachedToEndInterface) {
        CommentAdapter.onReachedToEndInterface = onReachedToEndInterface;
    }
}
