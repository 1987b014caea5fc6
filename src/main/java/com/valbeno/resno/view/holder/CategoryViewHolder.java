/*
 * Shows one category as an image and a name, and opens that category's item list when tapped. bind
 * stores the CategoryModel, passes it to the image view and sets the name label. The click
 * listener, attached once at construction, reads whichever model was bound last, so bind must run
 * before the row can be tapped.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.ContentOwnerItemsFragment;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.CategoryImageView;

public class CategoryViewHolder extends BaseViewHolder
{
    private LinearLayout layoutCategory;
    private CategoryImageView categoryImage;
    private BaseTextView lblCategory;

    private CategoryModel categoryModel;

    public CategoryViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {
        layoutCategory = view.findViewById(R.id.layout_category);
        categoryImage = view.findViewById(R.id.category);
        lblCategory = view.findViewById(R.id.lbl_category);
    }

    @Override
    public void setListeners(View view)
    {
        // The context must be a HomeActivity or the casts throw; the new fragment is pushed onto
        // the activity's current tab.
        layoutCategory.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ContentOwnerItemsFragment contentOwnerItemsFragment = new ContentOwnerItemsFragment();
                                Bundle bundle = new Bundle();
                                // Only the category id reaches the fragment, under the key
                                // CATEGORY_ID.
                                bundle.putString("CATEGORY_ID", categoryModel.getId());
                                contentOwnerItemsFragment.setArguments(bundle);

                                ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), contentOwnerItemsFragment, true, true);
                            }
                        }
                );
    }

    @Override
    public void bind(Object object)
    {
        categoryModel = (CategoryModel) object;

        categoryImage.setCategoryModel(categoryModel);
        lblCategory.setText(categoryModel.getName());
    }
}
