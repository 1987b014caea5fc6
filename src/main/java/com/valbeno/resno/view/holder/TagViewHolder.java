/*
 * Renders one tag as a title plus a horizontal list of its items. Each bind builds a fresh
 * TagItemAdapter over the tag's item list and attaches it with a new layout manager, so nothing
 * carries over from the tag this row showed before.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.network.response.TagModel;
import com.valbeno.resno.R;
import com.valbeno.resno.adapter.TagItemAdapter;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;

/**
 * Row with a tag title above a horizontal list of that tag's items.
 */
public class TagViewHolder extends BaseViewHolder {

    private TagModel tagModel;

    private BaseTextView title;
    private BaseRecyclerView recyclerView;
    private LinearLayout titleLayout;

    public TagViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        this.tagModel = (TagModel) item;

        // reverseLayout is true, so item 0 is laid out at the end edge of the row and later items
        // fill toward the start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        TagItemAdapter adapter = new TagItemAdapter(context);
        adapter.setItemModels(this.tagModel.getItems());

        // Nested scrolling is off, so the horizontal list does not pass its scrolls to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        title.setText(tagModel.getTitle());
    }

    @Override
    public void initWidgets(View parent) {
        recyclerView = parent.findViewById(R.id.recycler_view);
        title = parent.findViewById(R.id.title);
        titleLayout = parent.findViewById(R.id.title_layout);
    }

    @Override
    public void setListeners(View parent) {

    }
}
