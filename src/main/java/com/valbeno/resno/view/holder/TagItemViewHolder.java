/*
 * Shows one tagged item as an icon, subject and price, and on a tap opens what the item's base
 * type calls for. bind stores the ItemModel in a field that the click listener reads later, so a
 * tap acts on the item last bound. App, teaser, poster and VAS items push a fragment onto the
 * current tab of the HomeActivity, carrying the item as JSON. Link items first ask the server for
 * a token, then open a URL built from the returned data.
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

public class TagItemViewHolder extends BaseViewHolder {

    private ItemModel itemModel;

    private BaseImageView itemImage;
    private BaseTextView itemName;
    private BaseTextView itemPrice;

    public TagItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        // Kept in a field because the click listener reads it at tap time. Below, the icon comes
        // from the static-file URL of the item's icon name and is rounded with a 30 px radius and
        // no margin on all four corners.
        this.itemModel = (ItemModel) item;

        // set icon
        Picasso.with(context)
                .load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(itemImage);

        // set name
        itemName.setText(this.itemModel.getSubject());

        // set price
        itemPrice.setText(String.valueOf(this.itemModel.getPrice()));
    }

    @Override
    public void initWidgets(View parent) {
        itemImage = parent.findViewById(R.id.img_image);
        itemName = parent.findViewById(R.id.item_name);
        itemPrice = parent.findViewById(R.id.item_price);
    }

    @Override
    public void setListeners(View parent) {
        // The whole row is the tap target. A null base type, or a type not listed below, does
        // nothing. context is cast to HomeActivity, so the holder must have been created with that
        // activity or a tap throws ClassCastException.
        parent.findViewById(R.id.tag_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemModel.getBaseType() != null) {
                    if (itemModel.getBaseType() == DocumentType.APP) {
                        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
                        Bundle args = new Bundle();
                        // Each fragment gets the full item serialized with Gson under the key
                        // ITEM_MODEL and is pushed on the current tab with both flags true.
                        args.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        itemDetailFragment.setArguments(args);

                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), itemDetailFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.TEASER) {
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle args = new Bundle();
                        args.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(args);

                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), teaserFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.POSTER) {
                        PosterFragment posterFragment = new PosterFragment();
                        Bundle args = new Bundle();
                        args.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        posterFragment.setArguments(args);

                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), posterFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.VAS) {
                        // VAS items open the same PosterFragment as POSTER items, with the same
                        // arguments.
                        PosterFragment posterFragment = new PosterFragment();
                        Bundle args = new Bundle();
                        args.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        posterFragment.setArguments(args);

                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), posterFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.LINK) {
                        // Links need a server-issued token before anything opens; see getToken.
                        getToken();
                    }
                }
            }
        });
    }

    /**
     * Asks the service for a token for the item's content URL and id, sending the session cookie,
     * the last known location if there is one, and the Android id. On success the response data,
     * read as a String, is appended to Constant.getHttpsHost() and the fixed path url/clix/. An
     * ACTION_VIEW intent then hands that URL to whichever app handles it.
     */
    private void getToken() {
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        Call call;

        // With no last location, latitude and longitude go as empty strings. With one, each double
        // is turned to text by string concatenation.
        if (Main.getLastLocation() != null)
            call = serviceAPI.getToken(itemModel.getContentURL(), itemModel.getId(), "", "" + Main.getLastLocation().getLatitude(), "" + Main.getLastLocation().getLongitude(), "" + PackageManagerUtil.getAndroidId());
        else
            call = serviceAPI.getToken(itemModel.getContentURL(), itemModel.getId(), "", "", "", "" + PackageManagerUtil.getAndroidId());

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse body = (ServiceResponse) response.body();
                // The 401 check comes before the body check because Retrofit gives a null body for
                // error responses. A 401 logs out and closes the activity instead of showing a
                // snackbar.
                if (response.code() == 401) {
                    Main.logout();
                    ((HomeActivity) context).finish();
                } else if (body == null) {
                    try {
                        // The snackbar is anchored on itemImage, and the catch keeps any exception
                        // from showing it inside the callback.
                        SnackUtil.makeMessageSnackBar(itemImage, getString(R.string.connection_failed));
                    } catch (Exception ignored) {
                    }
                } else if (body.getStatus() == ResponseStatus.SUCCESS) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + (String) body.getData()));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

}
