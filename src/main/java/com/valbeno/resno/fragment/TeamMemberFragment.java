/*
 * Loads the user's team and shows the parent's node code, phone number and image above the members
 * in a three-column grid. When the CHAT_TEAM_MEMBER argument is present, a chat with that member
 * is opened once the team has loaded. tModel holds the last successful reply: onResume repaints
 * the parent details from it, and tapping the parent image opens a chat that receives it as JSON.
 * setTeamMembers replaces the member list and chooses the error, empty or filled state.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.common.network.response.TeamModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.OnSocketDataReceivedListener;
import com.valbeno.resno.adapter.TeamMemberAdapter;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.RtlGridLayoutManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamMemberFragment extends BaseFragment {

    private TeamMemberAdapter adapter;
    /**
     * Replaced by setTeamMembers and may become null when the reply has no members.
     */
    private List<TeamMember> teamMembers = new ArrayList<>();
    private BaseTextView parentNodeId, phoneNumber;
    private CircleImageView imgParent;
    private String parentId;
    /**
     * Null until the first successful load; later loads replace it.
     */
    private TeamModel tModel;
    private OnSocketDataReceivedListener onSocketDataReceivedListener;
    /**
     * Argument key. When it is present, loadOnline opens a chat with that member as soon as the
     * team has loaded, once: the argument is then removed.
     */
    public static String CHAT_TEAM_MEMBER = "CHAT_TEAM_MEMBER";

    @Override
    protected void registerWidgets() {
        parentNodeId = mainView.findViewById(R.id.node_id);
        phoneNumber = mainView.findViewById(R.id.phone_number);
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        imgParent = mainView.findViewById(R.id.img_parent);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_member, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // The three-column grid is assigned to the inherited layoutManager before the base setup
        // runs.
        layoutManager = new RtlGridLayoutManager(getContext(), 3);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        adapter = new TeamMemberAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // The adapter receives the current list reference on each refresh, so a list replaced by
        // setTeamMembers is picked up here.
        adapter.setMemberModels(teamMembers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.accountGetMyTeamInfo();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Cast to the typed reply so the parent details and members can be read from its
                // data.
                ServiceResponse<TeamModel> sResponse = (ServiceResponse<TeamModel>) response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                } else {
                    if (sResponse == null) {
                        loadFailed();
                    } else {
                        tModel = sResponse.getData();
                        parentNodeId.setText(sResponse.getData().getParentNodeCode());
                        // Without a profile image the default icon is set as the background; with
                        // one, the same icon serves as placeholder and error image.
                        if (sResponse.getData().getParentProfileImg() != null) {
                            Picasso.with(getContext())
                                    .load(BaseProvider.getStaticFileUrl(sResponse.getData().getParentProfileImg()))
                                    .error(R.drawable.ic_team_member)
                                    .placeholder(R.drawable.ic_team_member)
                                    .into(imgParent);
                        } else {
                            imgParent.setBackgroundResource(R.drawable.ic_team_member);
                        }
                        phoneNumber.setText(sResponse.getData().getParentMobile());
                        setTeamMembers(sResponse.getData().getMembers());
                        // Removing the argument after pushing the chat means a later reload of the
                        // team does not open the chat again.
                        if(getArguments() != null && getArguments().getString(CHAT_TEAM_MEMBER) != null) {
                            ChatFragment chatFragment = new ChatFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(ChatFragment.TEAM_MEMBER, getArguments().getString(CHAT_TEAM_MEMBER));
                            chatFragment.setArguments(bundle);
                            ((HomeActivity)getContext()).pushFragments(((HomeActivity) getContext()).getCurrentTab(), chatFragment, true, true);
                            getArguments().remove(CHAT_TEAM_MEMBER);
                        }
                    }
                }
            }

            // A network failure ends the loading and shows the load failure, as a null body does.
            @Override
            public void onFailure(Call call, Throwable t) {
                loadFailed();
            }
        });
    }

    /**
     * Ends the loading of a failed team request and shows the load failure.
     */
    private void loadFailed() {
        try {
            // The empty view is hidden and the adapter refreshed with the current list before the
            // failure snackbar is shown; any exception is swallowed.
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
            SnackUtil.makeLoadFailureSnackBar(TeamMemberFragment.this, recyclerView);
        } catch (Exception e) {
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        imgParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFragment chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ChatFragment.TEAM_MODEL, new Gson().toJson(tModel));
                chatFragment.setArguments(bundle);
                ((HomeActivity) getContext()).pushFragments(((HomeActivity) getContext()).getCurrentTab(), chatFragment, true,
                        true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parent details are repainted from the cached model, each only when non-null; the image
        // here has a placeholder but no error drawable.
        if(tModel != null) {
            if(tModel.getParentProfileImg() != null) {
                Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(tModel.getParentProfileImg())).placeholder(R.drawable.ic_team_member).into(imgParent);
            }
            if(tModel.getParentMobile() != null) {
                phoneNumber.setText(tModel.getParentMobile());
            }

            if(tModel.getParentNodeCode() != null) {
                parentNodeId.setText(tModel.getParentNodeCode());
            }
        }
    }

    /**
     * Collects the members whose node code starts with downId, in list order. For example, "12"
     * matches "12" and "123" but not "212", and an empty downId matches every member.
     */
    private ArrayList<TeamMember> searchTeamMember(String downId) {
        ArrayList<TeamMember> childList = new ArrayList<>();

        Iterator<TeamMember> iterator = teamMembers.iterator();
        while (iterator.hasNext()) {
            TeamMember team = iterator.next();
            String nodeCode = team.getNodeCode();
            if (nodeCode.startsWith(downId)) {
                childList.add(team);
            }
        }
        return childList;
    }

    /**
     * Returns this so calls can be chained. A null list shows the error text and an empty list
     * shows the empty text; in both cases errorView becomes the recycler's empty view and the
     * adapter is not refreshed here. A non-empty list refreshes the adapter.
     */
    public TeamMemberFragment setTeamMembers(List<TeamMember> teamMembers) {
        this.teamMembers = teamMembers;
        if (teamMembers == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else {
            if (teamMembers.isEmpty()) {
                recyclerView.setEmptyViewVisibility(View.GONE);
                errorView.setText(getString(R.string.empty));
                recyclerView.setEmptyView(errorView);
            } else {
                recyclerView.setEmptyViewVisibility(View.GONE);
                notifyRecyclerAdapter();
            }
        }
        return this;
    }
}
