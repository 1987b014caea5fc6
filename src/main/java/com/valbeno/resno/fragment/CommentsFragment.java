/*
 * Shows the comments of one item as a vertical list that grows ten at a time. loadOnline reads the
 * item id from the arguments and calls getComments. getComments posts a search with a single
 * filter, field item equal to that id, plus the page and size. The first successful response
 * becomes commentModels and fills the list, and later ones are appended; page advances only after
 * a success. The adapter's end-of-list callback calls loadOnline again, and a later page that is
 * empty or missing sets finishedPagination, after which no more requests go out.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.CommentAdapter;
import com.valbeno.resno.adapter.OnReachedToEndInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsFragment extends BaseFragment {

    /**
     * Argument key under which the caller passes the item id; loadOnline reads it through
     * getArguments when loading starts.
     */
    public static String ITEM_ID = "ITEM_ID";
    private String itemId;
    private CommentAdapter commentAdapter;
    /**
     * Next page to request, starting at 1. pageReceived advances it only after a SUCCESS response,
     * so a page that failed is asked for again.
     */
    private int page = 1;
    private int countPerEachPage = 10;
    /**
     * Set once a later page comes back null or empty; loadOnline then stops calling getComments.
     */
    private boolean finishedPagination = false;
    /**
     * Null until the first successful page. getComments uses this null check to tell the first
     * page, which is stored and shown, from later ones, which are appended.
     */
    private ArrayList<CommentModel> commentModels = null;
    /**
     * Footer shown while a page after the first is loading.
     */
    private LinearLayout layoutLoadMore;


    @Override
    protected void registerWidgets() {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutLoadMore = mainView.findViewById(R.id.layout_load_more);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // Set before the base method runs; the list is vertical and not reversed.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        commentAdapter = new CommentAdapter(getActivity());
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Hands the adapter the same list that addCommentModels grows, then redraws all rows.
        commentAdapter.setCommentModels(commentModels);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        // The id is only overwritten when present, so a missing argument keeps any earlier id;
        // with no id at all, getComments sends nothing.
        if (getArguments().getString(ITEM_ID) != null) {
            itemId = getArguments().getString(ITEM_ID);
        }
        if (!finishedPagination)
            getComments(page);
    }

    @Override
    protected void connectionProblem(@Nullable View rootView, boolean showSnackBar) {
        super.connectionProblem(rootView, showSnackBar);
        // After the base handling, the content and spinner are hidden and the connection-problem
        // layout is shown.
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Each time the adapter reports the end of the list, loadOnline asks for the current page;
        // the finishedPagination check there ends this chain.
        commentAdapter.setOnListReachedToEndListener(new OnReachedToEndInterface() {
            @Override
            public void OnReached() {
                loadOnline();
            }
        });
    }

    @Override
    protected void onOnlineRequest(@Nullable View rootView, int requestCode, boolean finished, boolean hasData, @Nullable String message) {
        super.onOnlineRequest(rootView, requestCode, finished, hasData, message);
        // finished false means a request is starting, so content is hidden behind the spinner. Both
        // finished branches show the content; setCommentModels chooses the empty or error text.
        if (!finished) {
            layoutConnectionProblem.setVisibility(View.GONE);
            layoutAll.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            if (hasData) {
                layoutConnectionProblem.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                layoutAll.setVisibility(View.VISIBLE);
            } else {
                layoutConnectionProblem.setVisibility(View.GONE);
                layoutAll.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    private void getComments(int page) {

        // Without an item id nothing is requested and no progress is shown.
        if (itemId != null) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            // Page 1 hides the content behind the full spinner; later pages keep the list visible
            // and show only the load-more footer.
            if (page == 1) {
                onOnlineRequest(layoutAll, 0, false, false, null);
            } else {
                showMoreCommentsProgress();
            }
            SearchDTO searchDTO = new SearchDTO();
            FilterDTO filterDTO = new FilterDTO();
            filterDTO.setField("item");
            filterDTO.setOperator(OperatorType.EQ);
            filterDTO.setValue(itemId);
            ArrayList<FilterDTO> filterDTOs = new ArrayList<>();
            filterDTOs.add(filterDTO);
            searchDTO.setFilters(filterDTOs);
            searchDTO.setPage(page);
            searchDTO.setSize(countPerEachPage);

            // The call is kept in the inherited call field and run asynchronously, so the
            // callbacks below run after the response arrives.
            call = serviceAPI.searchComment(searchDTO);
            call.enqueue(new Callback<SearchServiceResponse>() {
                @Override
                public void onResponse(Call<SearchServiceResponse> call, Response<SearchServiceResponse> response) {
                    SearchServiceResponse responseBody = response.body();
                    // A 502 shows the host's server-update message, which needs the host to be a
                    // HomeActivity; a 401 logs out and closes the activity.
                    if (response.code() == 502) {
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                    } else if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                    } else if (responseBody == null) {
                        // A response without a body ends the request as failed.
                        onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                    } else {
                        // On any other status nothing is stored and page is not advanced, so the
                        // next end-of-list event asks for the same page again. The request ends
                        // as failed, as without a body.
                        if (responseBody.getStatus() == ResponseStatus.SUCCESS) {
                            // First page: store it, show the content and let setCommentModels pick
                            // list, empty text or error text. Later pages: hide the footer and
                            // append.
                            if (commentModels == null) {
                                commentModels = (ArrayList<CommentModel>) responseBody.getData();
                                onOnlineRequest(layoutAll, 0, true, true, null);
                                setCommentModels(commentModels);
                            } else {
                                hideMoreCommentsProgress();
                                addCommentModels((ArrayList<CommentModel>) responseBody.getData());
                            }
                            // Advances page after both first and later pages; e.g. once page 1
                            // succeeds, the next request carries page 2.
                            pageReceived();
                        } else {
                            onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                        }
                    }

                }

                @Override
                public void onFailure(Call<SearchServiceResponse> call, Throwable t) {
                    // A network error or an unreadable response ends the request as failed, and
                    // page is not advanced.
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                }

            });
        }
    }


    /**
     * Each branch first hides the empty view. A null list shows the error text as the empty view
     * and an empty list the empty text; only a non-empty list reaches the adapter.
     */
    public void setCommentModels(ArrayList<CommentModel> commentModels) {
        this.commentModels = commentModels;
        if (this.commentModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (this.commentModels.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
    }


    /**
     * Appends to the list already stored, so a first page must have set commentModels before this
     * runs. A null or empty page marks the end of paging instead; e.g. with 10 stored, a page of
     * 10 makes 20, and an empty page leaves 20 and stops loading.
     */
    public void addCommentModels(ArrayList<CommentModel> commentModels) {
        if (commentModels != null && !commentModels.isEmpty()) {
            this.commentModels.addAll(commentModels);
            notifyRecyclerAdapter();
        } else
            finishedPagination = true;
    }

    /**
     * Called only after a SUCCESS response.
     */
    private void pageReceived() {
        page++;
    }

    /**
     * show paging loading progress
     */
    private void showMoreCommentsProgress() {
        layoutLoadMore.setVisibility(View.VISIBLE);
    }

    /**
     * hide paging loading progress
     */
    private void hideMoreCommentsProgress() {
        layoutLoadMore.setVisibility(View.GONE);
    }

}
