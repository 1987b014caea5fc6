/*
 * Lists a set of categories in a ListView inside one row, and each category opens a VitrinFragment
 * on tap. bind takes the item as a List of CategoryModel and wraps it in a new ListViewAdapter.
 * That inner adapter uses the holder's context to inflate rows and to reach the HomeActivity, and
 * it holds the same list reference it was given.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.VitrinFragment;
import com.valbeno.resno.view.BaseListView;
import com.valbeno.resno.view.BaseTextView;

import java.util.List;

public class VitrinCategoryViewHolder extends BaseViewHolder {

    private List<CategoryModel> categoryModels;

    private BaseListView listView;

    public VitrinCategoryViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        // Unchecked cast: a list of other objects passes this line and only fails with
        // ClassCastException when getView calls get(position) on it.
        this.categoryModels = (List<CategoryModel>) item;

        ListViewAdapter adapter = new ListViewAdapter(this.categoryModels);
        listView.setAdapter(adapter);
    }

    @Override
    public void initWidgets(View parent) {
        listView = parent.findViewById(R.id.list_view);
    }

    @Override
    public void setListeners(View parent) {

    }

    class ListViewAdapter extends BaseAdapter {
        List<CategoryModel> categoryModels;

        ListViewAdapter(List<CategoryModel> categoryModels) {
            this.categoryModels = categoryModels;
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the id of a category changes if the list is reordered.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new category row with no parent and fills its title from the
            // category at this position.
            View rowView = LayoutInflater.from(context).inflate(R.layout.view_holder_category_item, null);

            BaseTextView title = rowView.findViewById(R.id.title);
            RelativeLayout categoryLayout = rowView.findViewById(R.id.category_layout);
            title.setText(categoryModels.get(position).getName());

            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VitrinFragment vitrinFragment = new VitrinFragment();
                    Bundle args = new Bundle();
                    // position is final and captured, so the tap reads the category at that index
                    // when clicked and passes its id under PARENT_ID.
                    args.putString("PARENT_ID", categoryModels.get(position).getId());
                    vitrinFragment.setArguments(args);
                    ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), vitrinFragment, true, true);
                }
            });

            return rowView;
        }
    }

}
