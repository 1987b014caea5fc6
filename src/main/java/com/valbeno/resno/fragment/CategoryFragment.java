/*
 * Shows the top-level categories in a vertical list. On its first view it asks the category search
 * service for entries whose parent field is null. onOnlineRequest switches between a progress
 * wheel, the content layout and a connection problem layout as the request starts and ends. A
 * successful answer goes to setCategoryModel, which either fills the adapter or shows an error or
 * empty text in place of the list. The kept list, together with onDestroy, lets a recreated view
 * reuse loaded data instead of requesting again.
 */
package com.valbeno.resno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.CategoryAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends BaseFragment {

    private CategoryAdapter adapter;

    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();

    @Override
    protected void registerWidgets() {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // Assigned before super so that the base setup finds a layout manager to install.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        adapter = new CategoryAdapter(getActivity());
        // Runs before notifyRecyclerAdapter in onViewCreated, so the adapter exists when data is
        // pushed to it.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Hands the kept list to the adapter and redraws it; on a recreated view this alone
        // restores the categories without a request.
        adapter.setCategoryModels(categoryModels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        // Passes finished as false, which hides the content and the problem layout and shows the
        // progress wheel before the request goes out.
        onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, false, false, null);

        ServiceAPI theService = ServiceGenerator.createService(ServiceAPI.class);
        SearchDTO searchDTO = new SearchDTO();
        FilterDTO filterDTO = new FilterDTO();
        // A single filter, parent IS_NULL, limits the search to categories with no parent, and
        // size 10000 requests up to that many in one page.
        filterDTO.setField("parent");
        filterDTO.setOperator(OperatorType.IS_NULL);
        ArrayList<FilterDTO> filterDTOList = new ArrayList<>();
        filterDTOList.add(filterDTO);
        searchDTO.setFilters(filterDTOList);
        searchDTO.setSize(10000);
        call = theService.categorySearch(searchDTO);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                SearchServiceResponse searchServiceResponse = (SearchServiceResponse) response.body();
                // A 502 is handed to the host activity's server update message, and no view state
                // is changed here.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                } else {
                    // A missing body and a non-success status both end in the failure state, which
                    // shows the connection problem layout with its retry button.
                    if (searchServiceResponse == null) {
                        onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.connection_failed));
                    } else {
                        if (searchServiceResponse.getStatus() != ResponseStatus.SUCCESS) {
                            onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.connection_failed));
                        } else {
                            onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, true, null);
                            // The data is cast to an ArrayList of CategoryModel, so the service
                            // must return that list type here.
                            setCategoryModel((ArrayList<CategoryModel>) searchServiceResponse.getData());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Exceptions are swallowed, for example getString throwing once the fragment is
                // detached.
                try {
                    onOnlineRequest(layoutAll, Snackbar.LENGTH_LONG, true, false, getString(R.string.connection_failed));
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    protected void connectionProblem(@Nullable View rootView, boolean showSnackBar) {
        super.connectionProblem(rootView, showSnackBar);
        // These views have no null checks, so the layout must contain all of them.
        layoutAll.setVisibility(View.GONE);
        layoutConnectionProblem.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer after the fragment has left would need its activity and resources, so the
        // request is cancelled. Until the list is in, the next view loads it again.
        if (call != null)
            call.cancel();
        // With categories loaded, mainView stays set, so the next onViewCreated takes the
        // notifyRecyclerAdapter branch and shows them again.
        if (categoryModels == null || categoryModels.isEmpty())
            mainView = null;
    }

    @Override
    protected void onOnlineRequest(@Nullable View rootView, int requestCode, boolean finished, boolean success, @Nullable String message) {
        super.onOnlineRequest(rootView, requestCode, finished, success, message);
        // There are three states. Started shows only the progress wheel, finished with success
        // shows only the content, and finished with failure shows only the connection problem
        // layout.
        if (!finished) {
            layoutConnectionProblem.setVisibility(View.GONE);
            layoutAll.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            if (success) {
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

    public CategoryFragment setCategoryModel(ArrayList<CategoryModel> categoryModelsIn) {
        this.categoryModels = categoryModelsIn;
        // Null and empty lists both make errorView the empty view and differ only in its text,
        // error or empty. Only a non-empty list reaches the adapter.
        if (categoryModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (categoryModels.isEmpty()) {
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
