/*
 * Loads the signed-in user's tickets from the server and shows them in a vertical list, reloading
 * when a new ticket is added or the screen comes back from a pause. loadOnline sends one search
 * request and reports each stage to onOnlineRequest, which switches between the progress wheel,
 * the content layout and the connection-problem layout. On success, setTicketModels picks an error
 * text, an empty text or a refill of TicketAdapter. The new-ticket button opens AddTicketDialog,
 * and two dialog listeners share the addTicketCanceled flag so that only a dismissal which was not
 * a cancel triggers loadOnline.
 */
package com.valbeno.resno.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.TicketModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.TicketAdapter;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.AddTicketDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketFragment extends BaseFragment {

    /**
     * Request code passed on every onOnlineRequest call from this screen; onOnlineRequest only
     * changes the before-response layouts when the code matches this value.
     */
    private int getTicketsRequestCode = 1;
    private TicketAdapter ticketAdapter;
    private ArrayList<TicketModel> ticketModels;
    private BaseButton btnNew;
    /**
     * Set by the add-ticket dialog's cancel listener and read by its dismiss listener. Android's
     * Dialog.cancel runs the cancel listener before the dismiss listener, so a cancelled dialog
     * reaches onDismiss with the flag true and skips the reload.
     */
    private boolean addTicketCanceled = false;

    /**
     * Hides HomeActivity's bottom navigation each time an instance is constructed, before any view
     * exists.
     */
    public TicketFragment() {
        HomeActivity.hideBottomNavigation();
    }

    @Override
    protected void registerWidgets() {

        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        recyclerView = mainView.findViewById(R.id.recycler_view);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        errorView = mainView.findViewById(R.id.error_view);
        btnNew = mainView.findViewById(R.id.btn_new);


        // Draws a vertical divider between ticket rows.
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket, container, false);
    }

    @Override
    public void loadOnline() {

        // The service is built with the stored session cookie, so the search runs under the
        // current session.
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        // Called with isResponse false to hide both layouts and show the progress wheel before the
        // request goes out.
        onOnlineRequest(layoutAll, getTicketsRequestCode, false, false, null);

        SearchDTO searchDTO = new SearchDTO();
        // A size of 10000 is asked for, so the whole list comes from this single request and no
        // further pages are requested here.
        searchDTO.setSize(10000);
        call = service.ticketSearch(searchDTO);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                SearchServiceResponse serviceResponse = (SearchServiceResponse) response.body();

                // Retrofit gives a null body for a non-2xx response, so the 502 check must come
                // before the null check or a 502 would be shown as a plain connection failure.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, getTicketsRequestCode, true, false, getString(R.string.connection_failed));
                } else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, getTicketsRequestCode, true, true, null);
                    // The layouts are switched to success first, then the unchecked cast hands the
                    // data to setTicketModels.
                    setTicketModels((ArrayList<TicketModel>) serviceResponse.getData());
                } else {
                    onOnlineRequest(layoutAll, getTicketsRequestCode, true, false, getString(R.string.connection_failed));
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Fragment.getString throws IllegalStateException once the fragment is detached;
                // the empty catch drops the failure report in that case.
                try {
                    onOnlineRequest(layoutAll, getTicketsRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    protected void connectionProblem(@Nullable View view, boolean isConnection) {
        super.connectionProblem(view, isConnection);

        // After the base handling, the content and progress wheel are hidden and only the
        // connection-problem layout (with its retry button) stays visible.
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AddTicketDialog addTicketDialog = new AddTicketDialog(getContext());
                addTicketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The flag is reset here so the next dialog starts uncancelled; any other
                        // dismissal, such as after a ticket is saved, reloads the list.
                        if (addTicketCanceled) {
                            addTicketCanceled = false;
                        } else {
                            loadOnline();
                        }
                    }
                });

                addTicketDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        addTicketCanceled = true;
                    }
                });

                addTicketDialog.show();
            }

        });
    }

    @Override
    protected void onOnlineRequest(@Nullable View view, int requestCode, boolean isResponse, boolean isSuccess, @Nullable String msg) {
        super.onOnlineRequest(view, requestCode, isResponse, isSuccess, msg);

        // isResponse false marks the start of a request; true means a response or failure arrived,
        // and isSuccess then picks content or connection problem.
        if (!isResponse) {
            if (requestCode == getTicketsRequestCode) {
                layoutConnectionProblem.setVisibility(View.GONE);
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
        } else {
            if (isSuccess) {

                layoutConnectionProblem.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                layoutAll.setVisibility(View.VISIBLE);
            } else {
                layoutConnectionProblem.setVisibility(View.VISIBLE);
                layoutAll.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The list is stored before branching so notifyRecyclerAdapter can read it. A null list shows
     * the error text and an empty list shows the empty text, both in errorView. Only a non-empty
     * list reaches the adapter.
     */
    private void setTicketModels(ArrayList<TicketModel> ticketModels) {
        this.ticketModels = ticketModels;
        if (ticketModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (ticketModels.size() == 0) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
    }


    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();

        ticketAdapter = new TicketAdapter(getContext());
        recyclerView.setAdapter(ticketAdapter);
    }


    @Override
    protected void initRecyclerView() {
        // The layout manager is put in the inherited field before the base call, so the base
        // set-up runs with it already assigned.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }


    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();

        // The adapter gets the stored list and is fully rebound with notifyDataSetChanged.
        ticketAdapter.setTicketModels(ticketModels);
        ticketAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause sets the flag, so only a resume that follows a pause reloads. Clearing it first
        // makes each pause-resume pair reload once.
        if (pauseFragment) {
            pauseFragment = false;
            loadOnline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }
}
