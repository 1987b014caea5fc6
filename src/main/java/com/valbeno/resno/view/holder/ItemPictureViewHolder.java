/*
 * Shows one picture, given as a string path, as a rounded thumbnail. A tap opens a new fullscreen
 * dialog with the same picture. The click handler reads the picture field at tap time, so it shows
 * the most recently bound path.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;

import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.resno.R;
import com.valbeno.resno.util.CustomDialogUtil;
import com.valbeno.resno.view.BaseImageView;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ItemPictureViewHolder extends BaseViewHolder {

    private Context context;
    private String picture;

    private CustomDialogUtil customDialogUtil;
    private BaseImageView imgPicture;

    public ItemPictureViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
    }

    @Override
    public void bind(Object model) {
        // The model is the path string that is handed to getStaticFileUrl; a model that is not a
        // String throws ClassCastException.
        picture = (String) model;
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(picture))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imgPicture);
    }

    @Override
    public void initWidgets(View view) {
        imgPicture = view.findViewById(R.id.img_picture);
    }

    @Override
    public void setListeners(View view) {
        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap. The ad info button and label in the
                // fullscreen layout are hidden, leaving only the picture.
                customDialogUtil = new CustomDialogUtil(context);
                customDialogUtil.getDialog().setContentView(R.layout.layout_fullscreen_picture);

                customDialogUtil.getDialog().findViewById(R.id.btn_ad_info).setVisibility(View.GONE);
                customDialogUtil.getDialog().findViewById(R.id.lbl_ad_info).setVisibility(View.GONE);

                // R.id.img_picture is looked up in the dialog, not in the holder, and gets a
                // 50-pixel corner radius against the thumbnail's 30.
                Picasso.with(context).load(BaseProvider.getStaticFileUrl(picture))
                        .transform(new RoundedCornersTransformation(50, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into((BaseImageView)customDialogUtil.getDialog().findViewById(R.id.img_picture));

                customDialogUtil.show();
            }
        });
    }
}
