/*
 * Builds a horizontal, snapping carousel of slider items with a dot indicator under it. bind wraps
 * the SliderModel's item list in a new SliderItemAdapter and wires it to the RecyclerView found by
 * initWidgets. It then points the indicator at the same RecyclerView and item count. A scroll
 * listener moves the indicator only when scrolling comes to rest, so the dots follow the item that
 * settled into view.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import com.valbeno.common.network.response.SliderModel;
import com.valbeno.resno.R;
import com.valbeno.resno.adapter.SliderItemAdapter;
import com.valbeno.resno.view.BaseRecyclerView;

public class SliderViewHolder extends BaseViewHolder {

    private SliderModel sliderModel;

    private BaseRecyclerView recyclerView;

    private RecyclerViewIndicator recyclerViewIndicator;

    public SliderViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View parent) {
        recyclerView = parent.findViewById(R.id.recycler_view);
        recyclerViewIndicator = parent.findViewById(R.id.circleIndicator);
    }

    @Override
    public void bind(Object item) {
        this.sliderModel = (SliderModel) item;

        // reverseLayout is false, so item 0 sits at the start edge and matches the indicator's
        // starting position 0.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        SliderItemAdapter adapter = new SliderItemAdapter(context);
        adapter.setSliderItemModels(this.sliderModel.getSliderItems());

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        try {
            // LinearSnapHelper throws IllegalStateException when the RecyclerView already has an
            // OnFlingListener, as when this holder is bound again; the catch lets bind go on to
            // the indicator setup.
            SnapHelper startSnapHelper = new LinearSnapHelper();
            startSnapHelper.attachToRecyclerView(recyclerView);
        } catch (Exception ignore) {
        }

        recyclerViewIndicator.setRecyclerView(recyclerView);
        recyclerViewIndicator.setItemCount(sliderModel.getSliderItems().size());
        recyclerViewIndicator.setCurrentPosition(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // when the user stops the scroll
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The first item wholly on screen is the one the snap settled on; when no item
                    // is fully visible this returns RecyclerView.NO_POSITION, which is -1.
                    int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    recyclerViewIndicator.setCurrentPosition(firstVisibleItemPosition);
                }

            }
        });
    }

    @Override
    public void setListeners(View parent) {

    }
}
