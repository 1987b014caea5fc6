/*
 * Shows a team member's node code, mobile number and profile picture, and opens a chat with that
 * member on tap. bind fills every view on each call. Missing values get empty text or the default
 * icon, so a recycled row shows nothing of the member it held before. The click listener reads the
 * teamMember field at tap time and passes it as JSON to a ChatFragment pushed on the
 * HomeActivity's current tab.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.ChatFragment;
import com.valbeno.resno.view.BaseTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TeamMemberViewHolder extends BaseViewHolder {

    private TeamMember teamMember;
    private BaseTextView nodeId;
    private BaseTextView phoneNumber;
    private LinearLayout layoutMember;
    private CircleImageView imgProfile;

    public TeamMemberViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        // Stored for the click listener, which reads it when the row is tapped.
        this.teamMember = (TeamMember) item;

        // set node code
        if (teamMember.getNodeCode() != null)
            nodeId.setText(teamMember.getNodeCode());
        else
            nodeId.setText("");

        // set node phone
        if (teamMember.getNodeMobile() != null)
            phoneNumber.setText(teamMember.getNodeMobile());
        else
            phoneNumber.setText("");

        // set profile image
        if (teamMember.getProfileImg() != null) {
            // Picasso shows the team-member icon until the download finishes, then draws the image
            // with 30 px rounded corners and no margin.
            Picasso.with(context)
                    .load(BaseProvider.getStaticFileUrl(teamMember.getProfileImg()))
                    .placeholder(R.drawable.ic_team_member)
                    .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(imgProfile);
        } else {
            // With no profile image, the icon is set as the view's background, not as its image;
            // a load or an image of the member this row showed before is dropped.
            Picasso.with(context).cancelRequest(imgProfile);
            imgProfile.setImageDrawable(null);
            imgProfile.setBackgroundResource(R.drawable.ic_team_member);
        }
    }

    @Override
    public void initWidgets(View parent) {
        nodeId = parent.findViewById(R.id.node_id);
        imgProfile = parent.findViewById(R.id.img_profile);
        // Typefaces are set once here because they do not depend on the bound member.
        nodeId.setTypeface(Main.getIranSansBold());
        phoneNumber = parent.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(Main.getIranSansBold());
        layoutMember = parent.findViewById(R.id.layout_member);
    }

    @Override
    public void setListeners(View parent) {
        // open chat with the member
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFragment chatFragment = new ChatFragment();
                Bundle args = new Bundle();
                // The member reaches the chat as JSON under ChatFragment.TEAM_MEMBER. context must
                // be the HomeActivity, or the casts below throw ClassCastException.
                args.putString(ChatFragment.TEAM_MEMBER, new Gson().toJson(teamMember));
                chatFragment.setArguments(args);

                ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), chatFragment, true, true);
            }
        });
    }
}
