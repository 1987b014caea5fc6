/*
 * Shows a three-column grid of archive items, loaded 24 per page, with a filter dialog to change
 * the search. loadOnline first shows a one-time warning dialog guarded by a shared-preferences
 * flag, then uses total and page to decide whether to call getContentOwners. That method stores
 * page and size on the SearchDTO kept in the host HomeActivity and posts it. The response sets
 * total and passes the items to setItemModels, which fills the adapter through
 * notifyRecyclerAdapter. Reaching the end of the grid advances page, and closing the filter dialog
 * without cancelling resets the paging state and reloads from page 1.
 */
package com.valbeno.resno.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.ContentOwnerAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.RtlGridLayoutManager;
import com.valbeno.resno.view.dialog.ContentOwnerFilterDialog;
import com.valbeno.resno.view.dialog.MessageDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentOwnerFragment extends BaseFragment {

    private ContentOwnerAdapter contentOwnerAdapter;
    private BaseRecyclerView recyclerFilters;
    private BaseImageView imgSearch;
    /**
     * Request code passed to onOnlineRequest; that method changes the layout only for this code.
     */
    private int getArchieveRequestCode = 1;
    /**
     * Set by the filter dialog's cancel callback so that the following dismiss callback skips the
     * reload; it is cleared again there.
     */
    private boolean dialogCanceled = false;
    /**
     * Set by loadOnline once the pages reach total; it blocks further requests until a confirmed
     * filter dialog resets it.
     */
    private boolean finishPaging = false;
    private int page = 1;
    /**
     * Item count from the last response's pagination. While it is 0, loadOnline always sends a
     * request.
     */
    private int total = 0;
    private int itemsOfPage = 24;
    private LinearLayout layoutLoadMore;
    private ProgressWheel progressLoadMore;
    /**
     * Holds only the most recent page from the server; the adapter keeps the items gathered so
     * far.
     */
    private ArrayList<ItemModel> itemModels = new ArrayList<>();
    /**
     * Static, so the activity recorded by the latest onCreateView is shared by every instance.
     */
    public static Activity activity;

    public ContentOwnerFragment() {
        ((HomeActivity) getActivity()).archieveSearchDTO = null;
    }

    @Override
    protected void registerWidgets() {
        layoutAll = mainView.findViewById(R.id.layout_all);
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        imgSearch = mainView.findViewById(R.id.img_search);
        layoutLoadMore = mainView.findViewById(R.id.layout_load_more);
        progressLoadMore = mainView.findViewById(R.id.progress_load_more);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_content_owner, container, false);
    }


    @Override
    protected void initRecyclerView() {
        // Three columns, vertical, not reversed; set before the base method runs.
        layoutManager = new RtlGridLayoutManager(getContext(), 3, RtlGridLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        contentOwnerAdapter = new ContentOwnerAdapter(getActivity());

        recyclerView.setAdapter(contentOwnerAdapter);
    }


    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // An empty page leaves the adapter unchanged.
        if (!itemModels.isEmpty()) {
            if (page > 1) {
                contentOwnerAdapter.addItemModels(itemModels);
                contentOwnerAdapter.notifyDataSetChanged();
                // Scrolls back to five items before the first new one; e.g. if the adapter then
                // holds 48 items after a page of 24, the target is 48 - 24 - 5 = 19.
                recyclerView.scrollToPosition(contentOwnerAdapter.getItemCount() - itemModels.size() - 5);
            } else {
                // Page 1 replaces the adapter's items instead of appending.
                contentOwnerAdapter.setItemModels(itemModels);
                contentOwnerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadOnline() {
        // The flag is saved before the dialog is shown, so the warning appears only while the
        // stored flag is still false.
        boolean contentOwnerMessage = SharedPreferencesUtil.loadBoolean(getString(R.string.shared_preferences_content_owners_message), false);
        if (!contentOwnerMessage) {
            SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_content_owners_message), true);
            MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
            messageDialog.setMessage(getString(R.string.content_owner_warning));
            messageDialog.setCloseButtonTitle(getString(R.string.understood));
            messageDialog.show();
        }

        // With total 50, pages 1 to 3 are requested (the items before them, 0, 24 and 48, are
        // fewer than 50). At page 4, 72 >= 50, so finishPaging is set and nothing is sent. Once
        // finishPaging is true, no further page is requested.
        if (total > 0) {
            if (((page - 1) * itemsOfPage) >= total && !this.finishPaging) {
                this.finishPaging = true;
            } else if (!this.finishPaging) {
                getContentOwners();
            }
        } else {
            getContentOwners();
        }
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentOwnerFilterDialog contentOwnerFilterDialog = new ContentOwnerFilterDialog(getContext());
                // Cancelling the dialog fires onCancel before onDismiss, so dialogCanceled tells a
                // cancel from a confirmed close.
                contentOwnerFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!dialogCanceled) {
                            // With total back at 0, loadOnline requests at once, and with page 1,
                            // notifyRecyclerAdapter replaces the items rather than appending.
                            page = 1;
                            total = 0;
                            finishPaging = false;
                            itemModels = null;
                            loadOnline();
                        } else {
                            dialogCanceled = false;
                        }
                    }
                });
                contentOwnerFilterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogCanceled = true;
                    }
                });
                contentOwnerFilterDialog.show();
            }
        });
        contentOwnerAdapter.onReachedToEnd = new ContentOwnerAdapter.OnReachToEndListener() {
            @Override
            public void OnReached() {
                // Page advances here, before executeLoader, and not when the response arrives;
                // notifyRecyclerAdapter relies on page > 1 to append.
                page++;
                executeLoader();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onOnlineRequest(@Nullable View rootView, int requestCode, boolean finished, boolean hasData, @Nullable String message) {
        super.onOnlineRequest(rootView, requestCode, finished, hasData, message);
        // finished false means a request is starting: a full spinner for the first page and the
        // load-more footer over visible content for later pages. finished true without data shows
        // the connection-problem layout.
        if (!finished) {
            if (requestCode == getArchieveRequestCode) {
                if (page == 1) {
                    progressWheel.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.GONE);
                } else {
                    layoutLoadMore.setVisibility(View.VISIBLE);
                    layoutAll.setVisibility(View.VISIBLE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                }
            }
        } else {
            if (requestCode == getArchieveRequestCode) {
                if (!hasData) {
                    progressWheel.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.VISIBLE);
                    layoutAll.setVisibility(View.GONE);
                } else {
                    progressWheel.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    layoutConnectionProblem.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.VISIBLE);
                    layoutLoadMore.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * After the base handling, the grid is swapped for the connection-problem layout.
     */
    @Override
    protected void connectionProblem(@Nullable View rootView, boolean showSnackBar) {
        super.connectionProblem(rootView, showSnackBar);
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
    }

    private void getContentOwners() {
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        onOnlineRequest(layoutAll, getArchieveRequestCode, false, false, null);
        // The search DTO lives on the host, which must be a HomeActivity. It is created on first
        // use, and only page and size are overwritten here, so any other fields already set on it
        // are sent unchanged.
        if (((HomeActivity) getActivity()).archieveSearchDTO == null)
            ((HomeActivity) getActivity()).archieveSearchDTO = new SearchDTO();
        ((HomeActivity) getActivity()).archieveSearchDTO.setPage(page);
        ((HomeActivity) getActivity()).archieveSearchDTO.setSize(itemsOfPage);
        call = serviceAPI.getArchieve(((HomeActivity) getActivity()).archieveSearchDTO);
        call.enqueue(new Callback<SearchServiceResponse>() {
            @Override
            public void onResponse(Call<SearchServiceResponse> call, Response<SearchServiceResponse> response) {
                SearchServiceResponse responseBody = response.body();
                // A 502 shows the host's server-update message and leaves the layouts as they were
                // set when the request started.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();

                } else if (responseBody == null) {
                    onOnlineRequest(layoutAll, getArchieveRequestCode, true, false, getString(R.string.connection_failed));
                } else {
                    // Any response with a body counts as having data; its pagination total feeds
                    // the end check in loadOnline.
                    total = responseBody.getPagination().getTotal();
                    if ((page * itemsOfPage) >= total) {
                    }
                    // Layouts are switched before setItemModels, so the grid is visible and the
                    // load-more footer hidden when the items arrive.
                    onOnlineRequest(layoutAll, getArchieveRequestCode, true, true, null);
                    setItemModels((ArrayList<ItemModel>) responseBody.getData());
                }
            }

            @Override
            public void onFailure(Call<SearchServiceResponse> call, Throwable t) {
                // A failed call ends the request without data, which hides the grid and shows the
                // connection-problem layout.
                onOnlineRequest(layoutAll, getArchieveRequestCode, true, false, getString(R.string.connection_failed));
            }

        });
    }

    /**
     * Replaces itemModels with one page. A null page shows the error text as the empty view and an
     * empty page the empty text; otherwise the page goes to notifyRecyclerAdapter. Returns this so
     * calls can be chained.
     */
    public ContentOwnerFragment setItemModels(ArrayList<ItemModel> itemModels) {
        this.itemModels = itemModels;
        if (this.itemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (this.itemModels.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }
}
