/*
 * Shows TeamMember entries in a RecyclerView, each row a TeamMemberViewHolder inflated from
 * view_holder_team_member. The list starts empty, and setMemberModels swaps it whole.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.TeamMember;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.TeamMemberViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberViewHolder> {

    private Context context;
    private List<TeamMember> memberModels;

    public TeamMemberAdapter(Context context) {
        this.context = context;
        memberModels = new ArrayList<>();
    }

    /**
     * Only replaces the reference and does not notify the RecyclerView. Null is not allowed,
     * because getItemCount calls size() on it.
     */
    public void setMemberModels(List<TeamMember> memberModels) {
        this.memberModels = memberModels;
    }

    @Override
    public TeamMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamMemberViewHolder(context,
                LayoutInflater.from(context).inflate(R.layout.view_holder_team_member, parent, false));
    }

    @Override
    public void onBindViewHolder(TeamMemberViewHolder holder, int position) {
        holder.bind(memberModels.get(position));
    }

    @Override
    public int getItemCount() {
        return memberModels.size();
    }

    /**
     * Each position is its own view type, so a holder made for position 3 is reused only for
     * position 3.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
