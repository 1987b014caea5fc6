/*
 * Shows a vertical, paged list of items fetched from the search service, optionally limited to one
 * category passed in the fragment arguments. getItems builds a SearchDTO for the current page and
 * enqueues the call. A successful response stores the pagination total and hands the data to
 * setItemModels, which chooses an error, empty or list state; notifyRecyclerAdapter then replaces
 * or appends rows depending on page. onOnlineRequest switches between the full-screen progress
 * wheel for page 1 and the load-more footer for later pages. The shared fields page, totalPage and
 * finishPaging advance through the adapter's end-of-list callback and are reset by pull-to-refresh
 * and by resuming after a pause.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.ContentOwnerItemAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentOwnerItemsFragment extends BaseFragment {
    /**
     * Argument key whose string value, when present, limits the search to items whose
     * categories.id equals it.
     */
    public static final String CATEGORY_ID = "CATEGORY_ID";
    private ContentOwnerItemAdapter contentOwnerItemAdapter;
    private LinearLayout layoutAll, layoutLoadMore;
    /**
     * getItemsRequestCode tags the item fetch so the visibility changes in onOnlineRequest apply
     * to it.
     */
    private int getUserCurrentLocationRequestCode = 1001,
            getGpsPermissionRequestCode = 1002,
            getItemsRequestCode = 1003;
    /**
     * Holds only the latest response's page, because setItemModels replaces it on each load; the
     * adapter keeps the accumulated rows.
     */
    private List<ItemModel> itemModels = new ArrayList<>();
    /**
     * Set once the last page has been requested, so later end-of-list callbacks fetch nothing
     * until a refresh or a resume clears it.
     */
    private boolean finishPaging = false;
    /**
     * page is 1-based and sent unchanged in the request; totalPage holds the server's pagination
     * total, and 0 means no response has set it yet.
     */
    private int page = 1,
            totalPage = 0;
    private int itemsOfPage = 10;

    @Override
    protected void registerWidgets() {
        layoutAll = mainView.findViewById(R.id.layout_all);
        recyclerView = mainView.findViewById(R.id.recycler_view);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutLoadMore = mainView.findViewById(R.id.layout_load_more);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_owner_items, container, false);
    }

    @Override
    protected void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }


    @Override
    protected void setRecyclerAdapter() {
        contentOwnerItemAdapter = new ContentOwnerItemAdapter(getActivity());
        recyclerView.setAdapter(contentOwnerItemAdapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // An empty list leaves the adapter's rows as they are. Page 1 replaces the rows and later
        // pages append, so rows build up until a refresh sets page back to 1.
        if (!itemModels.isEmpty()) {
            if (page > 1)
                contentOwnerItemAdapter.addItemModels(itemModels);
            else
                contentOwnerItemAdapter.setItemModels(itemModels);
        }
        contentOwnerItemAdapter.notifyDataSetChanged();
    }


    @Override
    public void loadOnline() {
        // With 10 items per page and a total of 35, pages 1 to 3 fetch normally (30 < 35). Page 4
        // gives 40 >= 35, so it fetches and sets finishPaging. Page 5 then fetches nothing.
        if (totalPage > 0) {
            if (page * itemsOfPage >= totalPage && !finishPaging) {
                getItems();
                finishPaging = true;
            } else if (!finishPaging) {
                getItems();
            }
        } else
            getItems();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Reads the adapter created in setRecyclerAdapter, so that method must run before this one
        // or this access fails on a null adapter.
        contentOwnerItemAdapter.onReachedToEnd = new ContentOwnerItemAdapter.OnReachToEndListener() {
            @Override
            public void OnReached() {
                page++;
                loadOnline();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing all three paging fields makes loadOnline take its unconditional branch
                // and makes notifyRecyclerAdapter replace the rows instead of appending.
                page = 1;
                totalPage = 0;
                finishPaging = false;
                loadOnline();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onOnlineRequest(@Nullable View rootView, final int requestCode, boolean hasResponse, boolean hasContent, @Nullable String message) {
        super.onOnlineRequest(rootView, requestCode, hasResponse, hasContent, message);
        // hasResponse false marks the start of a request, which is how getItems calls this before
        // enqueuing. Page 1 hides the list behind the progress wheel, while later pages show only
        // the footer.
        if (!hasResponse) {
            if (requestCode == getItemsRequestCode) {
                layoutConnectionProblem.setVisibility(View.GONE);
                if (page == 1) {
                    layoutAll.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                } else {
                    layoutLoadMore.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (requestCode == getItemsRequestCode) {
                if (hasContent) {
                    if (page == 1) {
                        layoutAll.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    } else
                        layoutLoadMore.setVisibility(View.GONE);
                } else {
                    // With no content on page 1, both the list and the wheel are hidden.
                    if (page == 1) {
                        layoutAll.setVisibility(View.GONE);
                        progressWheel.setVisibility(View.GONE);
                    } else
                        layoutLoadMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void connectionProblem(@Nullable View rootView, boolean showSnackBar) {
        super.connectionProblem(rootView, showSnackBar);
        // Replaces the list and the wheel with the retry layout, whatever page was loading.
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        layoutAll.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows onPause restarts from page 1, so the first resume does not
        // trigger a second load.
        if (pauseFragment) {
            page = 1;
            totalPage = 0;
            finishPaging = false;
            executeLoader();
            pauseFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }

    private void getItems() {
        onOnlineRequest(layoutAll, getItemsRequestCode, false, false, null);
        // Sends the stored session cookie with the request.
        ServiceAPI services = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        final SearchDTO searchDTO = new SearchDTO();
        searchDTO.setPage(page);
        searchDTO.setSize(itemsOfPage);
        ArrayList<FilterDTO> filters = new ArrayList<>();
        // getArguments() must be non-null here. Without a category id, no filter list is set on
        // the request.
        if (getArguments().getString(CATEGORY_ID) != null) {
            FilterDTO filterDTOCategory = new FilterDTO();
            filterDTOCategory.setField("categories.id");
            filterDTOCategory.setOperator(OperatorType.EQ);
            filterDTOCategory.setValue(getArguments().getString(CATEGORY_ID));
            filters.add(filterDTOCategory);
            searchDTO.setFilters(filters);
        }

        call = services.getArchieve(searchDTO);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                SearchServiceResponse serviceResponse = (SearchServiceResponse) response.body();
                // A 502 bypasses the normal state handling. The cast requires the fragment to be
                // hosted by HomeActivity.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else {
                    if (serviceResponse == null)
                        onOnlineRequest(layoutAll, getItemsRequestCode, true, false, getString(R.string.connection_failed));
                    else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        onOnlineRequest(layoutAll, getItemsRequestCode, true, true, null);
                        // The total is stored before setItemModels, so the next loadOnline
                        // compares the page against the fresh value.
                        totalPage = serviceResponse.getPagination().getTotal();
                        setItemModels((List<ItemModel>) serviceResponse.getData());
                    } else {
                        onOnlineRequest(layoutAll, getItemsRequestCode, true, false, getString(R.string.connection_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Exceptions from the failure handling, such as getString throwing after the
                // fragment has detached, are dropped here.
                try {
                    onOnlineRequest(layoutAll, getItemsRequestCode, true, false, getString(R.string.connection_failed));
                } catch (final Exception ignored) {
                }
            }
        });
    }


    /**
     * Entry point for new data; it stops the refresh spinner and rebuilds the recycler before
     * choosing a state. Returns this so calls can be chained.
     */
    public ContentOwnerItemsFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        swipeRefreshLayout.setRefreshing(false);
        initRecyclerView();
        // A null list shows the error text, while an empty first page shows the empty text
        // instead.
        if (this.itemModels == null) {
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else if (this.itemModels.isEmpty() && page == 1) {
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            // An empty list on a later page also ends up here and keeps the rows already shown.
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }

    @Override
    protected void onInternetConnected() {

    }

}
