/*
 * A settings screen whose only action opens the ticket screen. A tap on the ticket label pushes a
 * new TicketFragment onto the current tab of the host HomeActivity. loadOnline is empty, so
 * nothing is fetched. onOnlineRequest and connectionProblem only swap the content, progress and
 * connection-problem layouts.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;

public class SettingsFragment extends BaseFragment {

    private BaseTextView lblTicket;

    @Override
    protected void registerWidgets() {
        // These are fields inherited from BaseFragment, which uses them for refresh, progress and
        // retry. They must be bound before setListeners runs.
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        lblTicket = mainView.findViewById(R.id.lbl_ticket);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    protected void connectionProblem(@Nullable View loader, boolean problem) {
        // Hides both the content and the spinner, so that only the connection-problem layout stays
        // visible.
        super.connectionProblem(loader, problem);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        lblTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TicketFragment ticketFragment = new TicketFragment();
                ((HomeActivity) getActivity()).pushFragments(((HomeActivity) getActivity()).getCurrentTab(), ticketFragment, true, true);
            }
        });
    }

    @Override
    protected void onOnlineRequest(@Nullable View loader, int requestCode, boolean isFinished, boolean isSuccessful, @Nullable String errorMessage) {
        super.onOnlineRequest(loader, requestCode, isFinished, isSuccessful, errorMessage);

        // While a request runs, only the progress wheel is visible. A successful finish hides it
        // and shows the content.
        if (!isFinished) {
            layoutConnectionProblem.setVisibility(View.GONE);
            layoutAll.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);

        } else {

            if (isSuccessful) {
                layoutConnectionProblem.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                layoutAll.setVisibility(View.VISIBLE);

            } else {

                layoutConnectionProblem.setVisibility(View.GONE);
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void loadOnline() {
    }

}
