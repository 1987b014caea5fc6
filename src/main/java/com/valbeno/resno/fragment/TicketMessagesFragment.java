/*
 * Shows the chat messages of one ticket, lets the user add a text message, and closes the ticket.
 * The ticket arrives as JSON in the fragment arguments under TICKET_MODEL. loadOnline parses it
 * into ticketModel, sets the title, hides the send and close controls for a closed ticket and
 * starts getMessages. sendTicketMessage and closeTicket read ticketModel's id, so they depend on
 * loadOnline having parsed it. Three request codes steer onOnlineRequest: fetching toggles the
 * full-screen wheel only when showMainProgress is set, sending swaps the send icon for a small
 * wheel, and closing shows a blocking wait dialog and pops the screen on success. A successful
 * send clears the input and refetches quietly.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.enums.TicketMessageBodyType;
import com.valbeno.common.enums.TicketStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.ChatMsgDTO;
import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.common.network.response.TicketModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.TicketChatMsgAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.MessageDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketMessagesFragment extends BaseFragment {

    /**
     * Argument key under which the caller stores the ticket as a JSON string; loadOnline parses it
     * back with Gson into a TicketModel.
     */
    public static String TICKET_MODEL = "TICKET_MODEL";

    /**
     * The three request codes are distinct (1, 2, 3) because onOnlineRequest uses them to choose
     * which widgets a stage affects.
     */
    private int getTicketsMessagesRequestCode = 1;
    private int sendMessageRequestCode = 2;
    private int closeTicketRequestCode = 3;


    private ProgressWheel sendProgressWheel;
    private BaseImageView imgSend;
    private BaseEditText txtBody;
    private TicketChatMsgAdapter ticketChatMsgAdapter;
    private ArrayList<TicketChatMsgModel> ticketChatMsgModels;
    private TicketModel ticketModel;
    /**
     * Decides whether a message fetch hides the content behind the full-screen wheel. It is true
     * for the first load and false for the refetch after a send, so the conversation stays visible
     * while it refreshes.
     */
    private boolean showMainProgress;
    private BaseButton btnCloseTicket;
    private BaseTextView lblTicketName;
    private LinearLayout layoutSendMessage;
    /**
     * Wait dialog created anew for each close request and dismissed when that request answers.
     */
    private MessageDialog messageDialog;


    @Override
    protected void registerWidgets() {
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        sendProgressWheel = mainView.findViewById(R.id.progress_wheel_send);

        imgSend = mainView.findViewById(R.id.img_send);
        txtBody = mainView.findViewById(R.id.txt_body);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        btnCloseTicket = mainView.findViewById(R.id.btn_close_ticket);
        lblTicketName = mainView.findViewById(R.id.lbl_ticket_name);
        layoutSendMessage = mainView.findViewById(R.id.layout_send_message);
        recyclerView = mainView.findViewById(R.id.recycler_view);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket_messages,
                container, false);
    }


    @Override
    public void loadOnline() {
        // With no arguments or no TICKET_MODEL string, nothing is shown or fetched and ticketModel
        // stays unset.
        if (getArguments() != null && getArguments().getString(TICKET_MODEL) != null) {
            Gson gson = new Gson();
            ticketModel = gson.fromJson(getArguments().getString(TICKET_MODEL), TicketModel.class);

            lblTicketName.setText(ticketModel.getTitle());


            // A closed ticket hides the message input and the close button; nothing in this class
            // shows them again.
            if (ticketModel.getStatus() == TicketStatus.CLOSED) {
                layoutSendMessage.setVisibility(View.GONE);
                btnCloseTicket.setVisibility(View.GONE);
            }

            // true makes this first fetch cover the content with the main progress wheel.
            getMessages(true);
        }
    }


    @Override
    protected void connectionProblem(@Nullable View view, boolean isConnection) {
        super.connectionProblem(view, isConnection);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTicketMessage();
            }
        });
        btnCloseTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTicket();
            }
        });
    }


    @Override
    protected void onOnlineRequest(@Nullable View view, int requestCode, boolean isResponse, boolean isSuccess, @Nullable String msg) {
        super.onOnlineRequest(view, requestCode, isResponse, isSuccess, msg);

        if (!isResponse) {
            if (requestCode == getTicketsMessagesRequestCode) {
                // During a quiet refetch (showMainProgress false), the current layouts are left
                // untouched while the request runs.
                if (showMainProgress) {
                    layoutConnectionProblem.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == sendMessageRequestCode) {
                sendProgressWheel.setVisibility(View.VISIBLE);
                imgSend.setVisibility(View.GONE);
            } else if (requestCode == closeTicketRequestCode) {
                // The dialog cannot be cancelled, so the user waits for the close request to
                // answer before doing anything else here.
                messageDialog = new MessageDialog(getContext(), DialogType.PROGRESS);
                messageDialog.setMessage(getString(R.string.please_wait));
                messageDialog.setCancelable(false);
                messageDialog.show();
            }
        } else {
            if (isSuccess) {
                if (requestCode == getTicketsMessagesRequestCode) {
                    layoutConnectionProblem.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.VISIBLE);
                } else if (requestCode == sendMessageRequestCode) {
                    sendProgressWheel.setVisibility(View.GONE);
                    imgSend.setVisibility(View.VISIBLE);
                } else if (requestCode == closeTicketRequestCode) {
                    // On a successful close the dialog is dismissed and HomeActivity is asked to
                    // pop fragments, leaving this screen.
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                        ((HomeActivity) getActivity()).popFragments();
                    }

                }
            } else {
                // A failed fetch hides the content and shows the connection-problem layout,
                // whether or not the main progress was shown.
                if (requestCode == getTicketsMessagesRequestCode) {
                    layoutConnectionProblem.setVisibility(View.VISIBLE);
                    layoutAll.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                } else if (requestCode == sendMessageRequestCode) {
                    sendProgressWheel.setVisibility(View.GONE);
                    imgSend.setVisibility(View.VISIBLE);
                } else if (requestCode == closeTicketRequestCode) {
                    // A failed close only dismisses the wait dialog, so the user stays on the
                    // ticket.
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                    }

                }
            }

        }

    }


    /**
     * The list is stored before branching because notifyRecyclerAdapter reads the field. A null
     * list shows the error text, an empty list shows the empty text, and only a non-empty list
     * reaches the adapter.
     */
    private void setTicketMessages(ArrayList<TicketChatMsgModel> ticketChatMsgModels) {
        this.ticketChatMsgModels = ticketChatMsgModels;
        if (ticketChatMsgModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (ticketChatMsgModels.size() == 0) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
    }

    @Override
    protected void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        ticketChatMsgAdapter.setChatMsgModel(ticketChatMsgModels);
        ticketChatMsgAdapter.notifyDataSetChanged();
        // This is reached only from the non-empty branch of setTicketMessages, so the index is at
        // least 0; with 5 messages it scrolls to position 4, the last item.
        recyclerView.scrollToPosition(ticketChatMsgModels.size() - 1);

    }


    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();

        ticketChatMsgAdapter = new TicketChatMsgAdapter(getContext());
        recyclerView.setAdapter(ticketChatMsgAdapter);
    }


    private void sendTicketMessage() {

        // Cleared before validation, so the getMessages(false) refetch after a send keeps the
        // conversation on screen.
        showMainProgress = false;

        if (checkDataValid()) {

            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
            // Swaps the send icon for the small send wheel while the message is posted.
            onOnlineRequest(layoutAll, sendMessageRequestCode, false, false, null);

            ChatMsgDTO chatMsgDTO = new ChatMsgDTO();
            // The text is sent as typed; checkDataValid only rejects an empty field.
            chatMsgDTO.setBody(txtBody.getText().toString());
            chatMsgDTO.setBodyType(TicketMessageBodyType.TEXT);
            chatMsgDTO.setTicket(ticketModel.getId());

            service.newTicketMessage(chatMsgDTO).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                    ServiceResponse serviceResponse = (ServiceResponse) response.body();
                    if (response.code() == 502) {

                        ((HomeActivity) getContext()).serverUpdateMessage();

                    } else if (serviceResponse == null) {
                        onOnlineRequest(layoutAll, sendMessageRequestCode, true, false, getString(R.string.connection_failed));
                    } else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        // On success the input is cleared first, then the messages are refetched
                        // without the main wheel so the new message appears in the list.
                        onOnlineRequest(layoutAll, sendMessageRequestCode, true, true, getString(R.string.ticket_message_were_added));
                        txtBody.setText("");
                        getMessages(false);
                    } else {
                        onOnlineRequest(layoutAll, sendMessageRequestCode, true, false, getString(R.string.connection_failed));
                    }

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    try {
                        onOnlineRequest(layoutAll, sendMessageRequestCode, true, false, getString(R.string.connection_failed));
                    } catch (Exception e) {

                    }
                }
            });

        } else {
            // An empty message box produces a toast instead of a request.
            Toast.makeText(getContext(), getString(R.string.fill_ticket_data), Toast.LENGTH_LONG).show();
        }
    }


    private boolean checkDataValid() {
        boolean result = true;

        // Only length is checked, so "   " (length 3) passes while "" (length 0) fails.
        if (txtBody.getText().toString().length() <= 0) {
            result = false;
        }

        return result;
    }


    /**
     * The flag must be stored before onOnlineRequest runs, because the before-response branch
     * reads it to decide whether to show the main wheel.
     */
    private void getMessages(boolean showMainProgress) {
        this.showMainProgress = showMainProgress;
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        onOnlineRequest(layoutAll, getTicketsMessagesRequestCode, false, false, null);
        // The request is stored in the inherited call field, replacing any earlier fetch or close
        // request held there.
        call = service.getTicketMessages(ticketModel.getId());

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                ServiceResponse serviceResponse = (ServiceResponse) response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, getTicketsMessagesRequestCode, true, false, getString(R.string.connection_failed));
                } else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    onOnlineRequest(layoutAll, getTicketsMessagesRequestCode, true, true, null);
                    // The layouts switch to content first, then the unchecked cast hands the list
                    // to setTicketMessages.
                    setTicketMessages((ArrayList<TicketChatMsgModel>) serviceResponse.getData());
                } else {
                    onOnlineRequest(layoutAll, getTicketsMessagesRequestCode, true, false, getString(R.string.connection_failed));
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    onOnlineRequest(layoutAll, getTicketsMessagesRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });
    }


    private void closeTicket() {
        // The blocking wait dialog is shown before the request is built, so the close button
        // cannot be pressed again while the close is pending.
        onOnlineRequest(layoutAll, closeTicketRequestCode, false, false, null);

        // This request carries the session cookie, so the close runs under the current session.
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = service.closeTicket(ticketModel.getId());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                // A 502 dismisses the wait dialog and shows the server update message.
                if (response.code() == 502) {
                    onOnlineRequest(layoutAll, closeTicketRequestCode, true, false, null);
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else if (serviceResponse == null) {
                    onOnlineRequest(layoutAll, closeTicketRequestCode, true, false, getString(R.string.connection_failed));
                } else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    // Success reaches onOnlineRequest, which dismisses the dialog and pops this
                    // screen.
                    onOnlineRequest(layoutAll, closeTicketRequestCode, true, true, null);

                } else {
                    onOnlineRequest(layoutAll, closeTicketRequestCode, true, false, getString(R.string.connection_failed));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // getString throws once the fragment is detached; the catch drops the failure
                // report in that case, and the wait dialog is then left as it is.
                try {
                    onOnlineRequest(layoutAll, closeTicketRequestCode, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {

                }
            }
        });
    }

}
