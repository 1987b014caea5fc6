/*
 * Binds an ItemModel into a card with its icon and subject. A card tap dispatches on the item's
 * base type: it either pushes a fragment carrying the item as JSON or, for links, fetches a token
 * and opens the resulting URL. initWidgets assigns the inherited cardView that setListeners needs,
 * so it has to run first. The click reads itemModel at tap time, so it acts on the last bound
 * item.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.ItemDetailFragment;
import com.valbeno.resno.fragment.PosterFragment;
import com.valbeno.resno.fragment.TeaserFragment;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemViewHolder extends BaseViewHolder {

    private ItemModel itemModel;

    private BaseImageView itemImage;
    private BaseTextView itemName;

    public ItemViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bind(Object model) {
        // The model must be an ItemModel; anything else throws ClassCastException here.
        itemModel = (ItemModel) model;

        // The icon path is turned into a full URL and loaded asynchronously with 30-pixel rounded
        // corners.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(itemImage);

        itemName.setText(itemModel.getSubject());
    }

    @Override
    public void initWidgets(View view) {
        cardView = view.findViewById(R.id.card_view);
        itemImage = view.findViewById(R.id.img_image);
        itemName = view.findViewById(R.id.item_name);
    }

    @Override
    public void setListeners(View view) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null base type, or one not matched below, makes the tap do nothing.
                if (itemModel.getBaseType() != null) {
                    // Each fragment branch serializes the whole item with Gson under the literal
                    // key "ITEM_MODEL". It then pushes the fragment onto the current tab of
                    // HomeActivity, which the holder's context must be.
                    if (itemModel.getBaseType() == DocumentType.APP) {
                        ItemDetailFragment mFragment = new ItemDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        mFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), mFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.TEASER) {
                        TeaserFragment mFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        mFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), mFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.POSTER) {
                        PosterFragment mFragment = new PosterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        mFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), mFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.VAS) {
                        // VAS opens the same PosterFragment as POSTER, with an identical bundle.
                        PosterFragment mFragment = new PosterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        mFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), mFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.LINK) {
                        // LINK items open no fragment; they go straight to the token request.
                        getToken();
                    }
                }
            }
        });
    }

    /**
     * Requests a token for the item's content URL and id, then opens host + "url/clix/" + the
     * returned string with ACTION_VIEW. Unlike the buy flow, it shows no progress dialog.
     */
    private void getToken() {
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        Call call;
        // The content URL and id take the first two getToken arguments and the third is empty.
        // Coordinates become strings, or empty strings when no location is known.
        if (Main.getLastLocation() != null)
            call = service.getToken(itemModel.getContentURL(), itemModel.getId(), "", Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
        else
            call = service.getToken(itemModel.getContentURL(), itemModel.getId(), "", "", "", PackageManagerUtil.getAndroidId() + "");

        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                final ServiceResponse serviceResponse = response.body();

                // 401 is checked before the body because Retrofit gives non-2xx responses a null
                // body. A 401 logs out and closes the activity.
                if (response.code() == 401) {
                    Main.logout();
                    ((HomeActivity) context).finish();
                    return;
                }

                // Any other failed code, 502 included, ends here with the connection failed
                // snackbar on itemImage. An exception raised while showing it is caught.
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(itemImage, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }

                    return;
                }

                // Statuses other than SUCCESS end without any message.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + (String) serviceResponse.getData()));
                    context.startActivity(i);
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {

            }
        });
    }
}
