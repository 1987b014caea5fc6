/*
 * Shows a one-to-one chat with either a team member or a team's parent. It loads history pages
 * through a Retrofit service, and it exchanges live messages and seen reports through the socket
 * that HomeActivity owns. The counterpart arrives in the fragment arguments as JSON, and its id
 * plus the stored user id form a channel id. That channel id filters both the history queries and
 * the incoming socket messages. History, sent and received messages all share chatMsgModels, which
 * the adapter renders in a reversed list. Sending shows a SENDING message at once, and later
 * socket callbacks move it to DELIVERED or SEEN.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.common.enums.ChatMsgBodyType;
import com.valbeno.common.enums.ChatMsgStatus;
import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ChatServiceGenerator;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.common.network.response.TeamModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.OnSocketConnectedListener;
import com.valbeno.resno.activity.OnSocketDataReceivedListener;
import com.valbeno.resno.activity.OnSocketSeenReportListener;
import com.valbeno.resno.activity.OnSocketSendSeenListener;
import com.valbeno.resno.activity.OnSocketSentListener;
import com.valbeno.resno.adapter.ChatMsgAdapter;
import com.valbeno.resno.adapter.OnReachedToEndInterface;
import com.valbeno.resno.util.NotificationBuilder;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends BaseFragment {
    /**
     * Argument keys. Of these, only TEAM_MEMBER and TEAM_MODEL are read in this class, and each
     * holds a Gson-serialized counterpart; when both are present, TEAM_MEMBER wins.
     */
    public static String USER_CODE = "USER_CODE";
    public static String TEAM_MEMBER = "TEAM_MEMBER";
    public static String TEAM_MODEL = "TEAM_MODEL";
    public static String CHATMSGMODEL = "CHATMSGMODEL";
    private BaseTextView lblUserName;
    private BaseImageView imgSend;
    private ProgressWheel sendProgressWheel;

    /**
     * One-based page number, sent unchanged in SearchDTO. Page 1 uses the full loading state and
     * scrolls to the newest message, while later pages only show the load-more footer.
     */
    private int page = 1;
    /**
     * Holds the pagination total reported by the server, not a page count. It stays 0 until the
     * first successful response, and loadOnline treats 0 as "unknown, keep fetching".
     */
    private int totalPage = 0;
    /**
     * Only the stop check in loadOnline uses this value, while each request asks the server for
     * countPerEachPage items.
     */
    private int itemsOfPage = 10;
    private int countPerEachPage = 15;
    /**
     * Once true, getChatMessages sends no request and only hides the load-more footer.
     */
    private boolean finishPaging = false;
    /**
     * Index 0 is the newest message. Outgoing and received messages are inserted at 0, and history
     * pages are appended at the end.
     */
    private ArrayList<ChatMsgModel> chatMsgModels = new ArrayList<>();
    private TeamMember teamMember;
    private TeamModel teamModel;
    private ChatMsgAdapter chatMsgAdapter;
    private NotificationBuilder notificationBuilder;
    /**
     * A one-shot flag that notifyRecyclerAdapter reads and clears, so only the refresh that
     * follows an incoming message scrolls to the newest message.
     */
    private boolean receivedMessage = false;
    private BaseEditText txtBody;
    private LinearLayout layoutLoadMore;
    private OkHttpClient client;
    /**
     * Ids waiting to be reported as seen. The list keeps growing until the socket confirms a send.
     */
    private ArrayList<String> seenChatMessagesIds = new ArrayList<>();
    private CircleImageView imgProfile;
    /**
     * Recomputed on every history request. subscribeReceiveMessage compares incoming messages
     * against it, and it stays null until the first request.
     */
    private String channelId;
    private String parentId;
    private String parentNodeCode;
    /**
     * The most recently received socket message. The sending code uses its own final locals, not
     * this field.
     */
    private ChatMsgModel chatMsgModel;
    private boolean subscribeFinished = false;

    @Override
    protected void registerWidgets() {
        // Fills inherited base-class fields together with this class's own views. Every later
        // method assumes these lookups have already run.
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        sendProgressWheel = mainView.findViewById(R.id.progress_wheel_send);
        imgSend = mainView.findViewById(R.id.img_send);
        imgProfile = mainView.findViewById(R.id.img_profile);
        txtBody = mainView.findViewById(R.id.txt_body);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutLoadMore = mainView.findViewById(R.id.layout_load_more);
        lblUserName = mainView.findViewById(R.id.lbl_user_name);
        recyclerView = mainView.findViewById(R.id.recycler_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void loadOnline() {
        // A load asks HomeActivity to connect unless its socket is connected. On connect, the
        // receive and seen-report listeners are subscribed.
        if (!((HomeActivity) getActivity()).isSocketConnected())
            connectToSocket(false, null);
        // Example with itemsOfPage 10 and a total of 25. Pages 1 and 2 fetch because 10 and 20 are
        // below 25. Page 3 fetches because 30 >= 25, and then paging stops.
        if (totalPage > 0) {
            if (page * itemsOfPage >= totalPage && !finishPaging) {
                getChatMessages();
                // The flag is set after the call because getChatMessages checks finishPaging
                // synchronously at its start. Setting it first would skip this last request.
                finishPaging = true;
            } else if (!finishPaging) {
                getChatMessages();
            }
        } else {
            getChatMessages();
        }
    }

    @Override
    protected void connectionProblem(@Nullable View view, boolean hasAdapter) {
        super.connectionProblem(view, hasAdapter);
        // Swaps the chat content for the retry panel and hides the spinner.
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        lblUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).disconnectFtomSocket();
            }
        });

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected, so whitespace-only text is still sent.
                if (checkDataValid()) {
                    sendMessage(txtBody.getText().toString());
                }
            }
        });

        // chatMsgAdapter must already exist here, so setRecyclerAdapter has to run before
        // setListeners, or this call throws a NullPointerException.
        chatMsgAdapter.setOnReachToEndListener(new OnReachedToEndInterface() {
            @Override
            public void OnReached() {
                // The page is advanced before loading, and loadOnline then decides from the paging
                // state whether a request goes out.
                page++;
                loadOnline();
            }
        });
    }

    @Override
    protected void onOnlineRequest(@Nullable final View layout, int requestCode, final boolean hideLoading,
                                   final boolean setWidget, @Nullable String message) {
        // Passes straight through to the base implementation. page-1 requests call it to show and
        // hide the loading state.
        super.onOnlineRequest(layout, requestCode, hideLoading, setWidget, message);
    }

    @Override
    protected void initRecyclerView() {
        // Reversed layout: newest message sits at position 0, at the bottom
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        super.initRecyclerView();
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // The adapter gets the current list reference each time, because setChatModels can replace
        // that reference.
        chatMsgAdapter.setChatMsgModel(chatMsgModels);
        if (recyclerView.getAdapter() == null) {
            // The adapter is attached once. Later calls only refresh it.
            recyclerView.setAdapter(chatMsgAdapter);
        }
        chatMsgAdapter.notifyDataSetChanged();
        // Older pages load without moving the view. The first page and incoming messages jump to
        // position 0, which is the bottom of the reversed list.
        if (page == 1 || receivedMessage) {
            recyclerView.scrollToPosition(0);
            receivedMessage = false;
        }
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        // Every other use of chatMsgAdapter depends on this instance, including setListeners and
        // notifyRecyclerAdapter.
        chatMsgAdapter = new ChatMsgAdapter(getContext());
    }

    private void getChatMessages() {
        if (!finishPaging) {
            if (getArguments() != null && getArguments().getString(TEAM_MEMBER) != null) {
                // The arguments are parsed again on each page, and the header name and picture are
                // set again each time.
                teamMember = new Gson().fromJson(getArguments().getString(TEAM_MEMBER), TeamMember.class);
                lblUserName.setText(teamMember.getNodeCode());
                if (teamMember.getProfileImg() != null) {
                    Picasso.with(getContext())
                            .load(BaseProvider.getStaticFileUrl(teamMember.getProfileImg()))
                            .into(imgProfile);
                } else {
                    // Without a profile image, a default team-member icon is shown. The TEAM_MODEL
                    // branch has no such fallback.
                    imgProfile.setBackgroundResource(R.drawable.ic_team_member);
                }
                // A fresh service is built for each request, using the session cookie current at
                // that moment.
                ServiceAPI serviceAPI = ChatServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                if (page == 1) {
                    onOnlineRequest(layoutAll, 0, false, false, null);
                } else {
                    layoutLoadMore.setVisibility(View.VISIBLE);
                }

                SearchDTO searchDTO = new SearchDTO();
                ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
                FilterDTO filterDTO = new FilterDTO();
                filterDTO.setField("channel");
                filterDTO.setOperator(OperatorType.EQ);
                // The counterpart is the team member's id. The local user id comes from shared
                // preferences and may be null, which getChannel turns into the text "null".
                channelId = getChannel(teamMember.getId(),
                        SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_user_id), null));
                filterDTO.setValue(channelId);
                filterDTOS.add(filterDTO);
                searchDTO.setFilters(filterDTOS);
                searchDTO.setPage(page);
                searchDTO.setSize(countPerEachPage);
                // The call goes into the inherited call field before it is enqueued.
                call = serviceAPI.getChatMessages(searchDTO);
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        SearchServiceResponse searchServiceResponse = (SearchServiceResponse) response.body();
                        // The HTTP status is checked before the body. A 502 shows the
                        // server-update message, and a 401 logs out and closes the activity. A
                        // missing body counts as a connection failure.
                        if (response.code() == 502) {
                            ((HomeActivity) getActivity()).serverUpdateMessage();
                        } else if (response.code() == 401) {
                            Main.logout();
                            getActivity().finish();
                        } else if (searchServiceResponse == null) {
                            onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                        } else if (searchServiceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            totalPage = searchServiceResponse.getPagination().getTotal();
                            // In this branch, an empty channel stops paging at once, so the next
                            // loadOnline only hides the footer.
                            if (totalPage == 0)
                                finishPaging = true;
                            // Page 1's DELIVERED messages from the counterpart are reported as
                            // seen. Every page is appended at the end, after any message sent or
                            // received meanwhile; the reversed layout shows the end at the top.
                            if (page == 1) {
                                sendSeen((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                                // chatMsgModels is passed to setChatModels below, so that
                                // assignment keeps the same list and only refreshes the adapter.
                                chatMsgModels.addAll((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                                onOnlineRequest(layoutAll, 0, true, true, null);
                                setChatModels(chatMsgModels);
                            } else {
                                addChatModels((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                            }
                            // The footer is hidden only on success. Failures go through
                            // onOnlineRequest with the connection-failed message.
                            pageReceived();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure, such as no network or a timeout, ends in the same
                        // connection-failed state as an empty body.
                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                    }
                });
            } else if (getArguments() != null && getArguments().getString(TEAM_MODEL) != null) {
                // This branch mirrors the member branch, but the counterpart is the team's parent,
                // identified by getParentId and shown by parent node code and image.
                teamModel = new Gson().fromJson(getArguments().getString(TEAM_MODEL), TeamModel.class);
                lblUserName.setText(teamModel.getParentNodeCode());
                if (teamModel.getParentProfileImg() != null) {
                    Picasso.with(getContext())
                            .load(BaseProvider.getStaticFileUrl(teamModel.getParentProfileImg()))
                            .into(imgProfile);
                }
                ServiceAPI serviceAPI = ChatServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                if (page == 1) {
                    onOnlineRequest(layoutAll, 0, false, false, null);
                } else {
                    layoutLoadMore.setVisibility(View.VISIBLE);
                }
                SearchDTO searchDTO = new SearchDTO();
                ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
                FilterDTO filterDTO = new FilterDTO();
                filterDTO.setField("channel");
                filterDTO.setOperator(OperatorType.EQ);
                // Both sides build the same channel from the parent id and the local user id.
                channelId = getChannel(teamModel.getParentId(),
                        SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_user_id), null));
                filterDTO.setValue(channelId);
                filterDTOS.add(filterDTO);
                searchDTO.setFilters(filterDTOS);
                searchDTO.setPage(page);
                searchDTO.setSize(countPerEachPage);
                call = serviceAPI.getChatMessages(searchDTO);
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        SearchServiceResponse searchServiceResponse = (SearchServiceResponse) response.body();
                        if (response.code() == 502) {
                            ((HomeActivity) getActivity()).serverUpdateMessage();
                        } else if (response.code() == 401) {
                            Main.logout();
                            getActivity().finish();
                        } else if (searchServiceResponse == null) {
                            onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                        } else if (searchServiceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            totalPage = searchServiceResponse.getPagination().getTotal();
                            if (page == 1) {
                                sendSeen((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                                chatMsgModels.addAll((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                                onOnlineRequest(layoutAll, 0, true, true, null);
                                setChatModels(chatMsgModels);
                            } else {
                                addChatModels((ArrayList<ChatMsgModel>) searchServiceResponse.getData());
                            }
                            pageReceived();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                    }
                });
            }

        } else {
            // When paging has finished, the only work left is to hide the load-more footer.
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    private void pageReceived() {
        layoutLoadMore.setVisibility(View.GONE);
    }

    private void addChatModels(ArrayList<ChatMsgModel> chatMsgModels) {
        // Appends an older page after everything already shown. notifyRecyclerAdapter then skips
        // scrolling because page is above 1.
        this.chatMsgModels.addAll(chatMsgModels);
        notifyRecyclerAdapter();
    }

    private void setChatModels(ArrayList<ChatMsgModel> chatMsgModels) {
        // Replaces the list reference. All later inserts and status updates act on the list passed
        // here.
        this.chatMsgModels = chatMsgModels;
        notifyRecyclerAdapter();
    }

    private boolean checkDataValid() {
        // txtBody is expected to return non-null text. The null check only guards getText itself.
        return txtBody.getText() != null && !txtBody.getText().toString().isEmpty();
    }

    // Both user ids concatenated, the greater one first, so both sides get the same channel
    private String getChannel(String receiver, String sender) {
        String channelId;

        // Example: receiver "b7" and sender "a3" give "b7a3", because "b7" sorts after "a3". The
        // other side has receiver "a3" and sender "b7", fails the check, and also gets "b7a3".
        // Equal ids or a null id fall through to sender + receiver.
        if (receiver != null && sender != null && receiver.compareTo(sender) > 0) {
            channelId = receiver + sender;
        } else
            channelId = sender + receiver;
        return channelId;
    }

    /**
     * Only the counterpart's messages are reported. Ids build up across calls and are cleared only
     * when the socket confirms. After an error they stay and go out again with the next batch.
     * With no DELIVERED messages, Gson still sends an empty array "[]".
     */
    private void sendSeen(ArrayList<ChatMsgModel> chatModels) {
        for (ChatMsgModel chatMsgModel : chatModels) {
            // Messages already SEEN, still SENDING, or written by this user are skipped.
            if (chatMsgModel.getStatus() == ChatMsgStatus.DELIVERED && !chatMsgModel.isYourMsg())
                seenChatMessagesIds.add(chatMsgModel.getId());
        }
        Gson gson = new Gson();
        // The TypeToken gives Gson the generic list type, so the payload is a JSON array of id
        // strings.
        String seenIdsJson = gson.toJson(seenChatMessagesIds, new TypeToken<ArrayList<String>>() {
        }.getType());

        ((HomeActivity) getActivity()).sendSeen(seenIdsJson, new OnSocketSendSeenListener() {
            @Override
            public void seenSent() {
                Log.d("Sent", "sent");
                // Clearing only on confirmation keeps unconfirmed ids for the next call. Local
                // message statuses are not changed here.
                seenChatMessagesIds.clear();
            }

            @Override
            public void sendSendError() {
                // On error, the ids are kept and only a log line is written.
                Log.d("Sent", "sent");
            }
        });
    }

    private void sendMessage(String text) {
        if (getArguments() != null && getArguments().getString(TEAM_MEMBER, null) != null) {
            // The counterpart is read again from the arguments, and the same priority as
            // getChatMessages applies: TEAM_MEMBER first, then TEAM_MODEL.
            teamMember = new Gson().fromJson(getArguments().getString(TEAM_MEMBER, null), TeamMember.class);
            final ChatMsgModel chatMsgModel = new ChatMsgModel();
            if (text != null) {
                // A client-made UUID lets later seen reports find this message through
                // searchItemById.
                chatMsgModel.setId(UUID.randomUUID().toString());
                chatMsgModel.setReceiver(teamMember.getId());
                try {
                    // Form-style URL encoding, so "hi there" becomes "hi+there". UTF-8 is always
                    // supported, so the catch exists only because encode declares a checked
                    // exception.
                    chatMsgModel.setBody(URLEncoder.encode(text, "UTF-8"));
                } catch (Exception ex) {
                }
                // createdOn is in Unix seconds, not milliseconds.
                chatMsgModel.setCreatedOn(System.currentTimeMillis() / 1000);
                chatMsgModel.setStatus(ChatMsgStatus.SENDING);
                chatMsgModel.setBodyType(ChatMsgBodyType.TEXT);
                chatMsgModel.setYourMsg(true);
                chatMsgModel.setStatus(ChatMsgStatus.SENDING);
                // The message goes in at position 0 even before the first history page has
                // arrived; that page is appended after it.
                chatMsgModels.add(0, chatMsgModel);
                notifyRecyclerAdapter();
                recyclerView.scrollToPosition(0);
                // The input is cleared right after the message is queued locally, before the
                // socket confirms it.
                txtBody.setText("");
                // When connected, the message goes out now. Otherwise connectToSocket holds it and
                // sends it from OnConnected.
                if (((HomeActivity) getActivity()).isSocketConnected()) {
                    ((HomeActivity) getActivity()).sendToSocket(new Gson().toJson(chatMsgModel),
                            new OnSocketSentListener() {
                                @Override
                                public void OnSent() {
                                    // The socket confirmation moves the message from SENDING to
                                    // DELIVERED in place.
                                    updateMessageStatusInList(chatMsgModel, ChatMsgStatus.DELIVERED);
                                }

                                @Override
                                public void OnError() {
                                    // On a send error the message keeps the SENDING status, and
                                    // only a log line is written.
                                    Log.d("Sent", "Error");
                                }
                            });
                } else {
                    connectToSocket(true, chatMsgModel);
                }

            }
        } else if (getArguments() != null && getArguments().getString(TEAM_MODEL, null) != null) {
            teamModel = new Gson().fromJson(getArguments().getString(TEAM_MODEL, null), TeamModel.class);
            final ChatMsgModel chatMsgModel = new ChatMsgModel();
            if (text != null) {
                chatMsgModel.setId(UUID.randomUUID().toString());
                // A message to the team's parent goes to the parent id, which matches the channel
                // used for history.
                chatMsgModel.setReceiver(teamModel.getParentId());
                try {
                    chatMsgModel.setBody(URLEncoder.encode(text, "UTF-8"));
                } catch (Exception ex) {
                }
                chatMsgModel.setCreatedOn(System.currentTimeMillis() / 1000);
                chatMsgModel.setStatus(ChatMsgStatus.SENDING);
                chatMsgModel.setBodyType(ChatMsgBodyType.TEXT);
                chatMsgModel.setYourMsg(true);
                chatMsgModel.setStatus(ChatMsgStatus.SENDING);
                // The message appears at the bottom immediately, exactly as in the member branch.
                chatMsgModels.add(0, chatMsgModel);
                notifyRecyclerAdapter();
                recyclerView.scrollToPosition(0);
                txtBody.setText("");
                if (((HomeActivity) getActivity()).isSocketConnected()) {
                    ((HomeActivity) getActivity()).sendToSocket(new Gson().toJson(chatMsgModel),
                            new OnSocketSentListener() {
                                @Override
                                public void OnSent() {
                                    updateMessageStatusInList(chatMsgModel, ChatMsgStatus.DELIVERED);
                                }

                                @Override
                                public void OnError() {
                                    Log.d("Sent", "Error");
                                }
                            });
                } else {
                    // The model waits for the connection. Both listeners are subscribed first, and
                    // then the message is sent.
                    connectToSocket(true, chatMsgModel);
                }

            }
        }
    }

    /**
     * Sends a message that connectToSocket was holding. It handles success and error the same way
     * as the direct path in sendMessage.
     */
    private void sendToSocket(final ChatMsgModel chatMsgModel) {
        ((HomeActivity) getActivity()).sendToSocket(new Gson().toJson(chatMsgModel),
                new OnSocketSentListener() {
                    @Override
                    public void OnSent() {
                        updateMessageStatusInList(chatMsgModel, ChatMsgStatus.DELIVERED);
                    }

                    @Override
                    public void OnError() {
                        Log.d("Sent", "Error");
                    }
                });
    }

    /**
     * sendMessage false is used for plain loads, and true together with a model sends that model
     * after connecting.
     */
    private void connectToSocket(final boolean sendMessage, final ChatMsgModel chatMsgModel) {
        ((HomeActivity) getActivity()).connectToSocket(new OnSocketConnectedListener() {
            @Override
            public void OnConnected() {
                // Both subscriptions are made on every successful connect, so a reconnect after a
                // disconnect receives messages and seen reports again.
                subscribeReceiveMessage();
                subscribeSeenReport();
                if (sendMessage)
                    sendToSocket(chatMsgModel);
            }

            @Override
            public void OnClosed() {

            }


            @Override
            public void OnError() {

            }
        });
    }


    private void updateMessageStatusInList(final ChatMsgModel chatMsgModel, ChatMsgStatus status) {
        // The model is changed in place first. The set call below stores that same object back.
        chatMsgModel.setStatus(status);
        // chatMsgModel must still be in chatMsgModels. If indexOf returned -1, set would throw
        // IndexOutOfBoundsException.
        chatMsgModels.set(chatMsgModels.indexOf(chatMsgModel), chatMsgModel);
        // The adapter call is posted to the main thread, whatever thread delivered the socket
        // callback. The index is looked up again inside run in case the list changed meanwhile.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMsgAdapter.notifyItemChanged(chatMsgModels.indexOf(chatMsgModel));
            }
        });
    }


    private int searchItemById(String id) {
        // A linear scan by id that returns the first match or -1. Every model in the list needs a
        // non-null id, or equals throws.
        int index = 0;
        for (ChatMsgModel chatMsgModel : chatMsgModels) {
            if (chatMsgModel.getId().equals(id)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private void subscribeReceiveMessage() {
        ((HomeActivity) getActivity()).subscribeReceivedMessages(new OnSocketDataReceivedListener() {
            @Override
            public void OnReceived(String message) {
                chatMsgModel = new ChatMsgModel();
                // The freshly created model is replaced at once by the parsed one.
                chatMsgModel = new Gson().fromJson(message, ChatMsgModel.class);
                // Messages for other channels are ignored here. The incoming message needs a
                // non-null channel.
                if (chatMsgModel.getChannel().equals(channelId)) {
                    chatMsgModels.add(0, chatMsgModel);
                    // Runs over the whole list, not just the new message, so every DELIVERED
                    // message from the counterpart is collected again for the seen report.
                    sendSeen(chatMsgModels);
                    // Makes the next refresh scroll to the newest message, as the first page does.
                    receivedMessage = true;
                    notifyRecyclerAdapter();
                }
            }
        });
    }

    private void subscribeSeenReport() {
        ((HomeActivity) getActivity()).subscribeSeenMessages(new OnSocketSeenReportListener() {
            @Override
            public void OnReceived(String seenMessageId) {
                // Line breaks are removed from the report so the id matches the stored one.
                String chatMessageId = seenMessageId.replace("\n", "");
                int index = searchItemById(chatMessageId);
                // Reports for ids not in the list, such as messages on unloaded pages, are
                // ignored.
                if (index >= 0) {
                    updateMessageStatusInList(chatMsgModels.get(index), ChatMsgStatus.SEEN);
                }
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Leaving the chat closes the shared socket. Any exception thrown while disconnecting is
        // caught and discarded.
        if (((HomeActivity) getActivity()).isSocketConnected()) {
            try {
                ((HomeActivity) getActivity()).disconnectFtomSocket();
            } catch (Exception ex) {
            }
        }
    }
}
