/*
 * Shows a category picture with rounded corners. setCategoryModel stores the model and starts the
 * load, returning this for chaining. Unlike BannerImageView, it installs no click handling.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.CategoryModel;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CategoryImageView extends BaseImageView {

    private CategoryModel categoryModel;

    public CategoryImageView(Context context) {
        super(context);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call starts a new load. The model must be non-null, since its picture id is read
     * immediately.
     */
    public CategoryImageView setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;

        initCategoryImageView();
        return this;
    }

    private void initCategoryImageView() {
        // Picasso resolves the picture id through BaseProvider.getStaticFileUrl and loads it
        // asynchronously, rounding every corner with a 30 pixel radius and no margin.
        Picasso.with(context)
                .load(BaseProvider.getStaticFileUrl(categoryModel.getPictureId()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(this);
    }

}
