/*
 * Shows a content owner as a logo and a name and, on tap, opens the screen that matches its base
 * type. bind stores the ItemModel and fills the two views; the row listener, attached once at
 * construction, reads the last bound model, so bind must run before a tap. LINK items go through
 * getToken, which requests a token asynchronously and opens the returned link in a browser when
 * the server reports success.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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

public class ContentOwnerViewHolder extends BaseViewHolder
{
    private LinearLayout layoutContentOwner;
    private BaseImageView imgLogo;
    private BaseTextView lblName;

    /**
     * Written by bind and read by the click listener and by getToken.
     */
    private ItemModel itemModel;

    public ContentOwnerViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {
        layoutContentOwner = view.findViewById(R.id.layout_content_owner);
        imgLogo = view.findViewById(R.id.img_logo);
        lblName = view.findViewById(R.id.lbl_name);
    }

    @Override
    public void setListeners(View view)
    {
        layoutContentOwner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null base type is filtered out, so the tap does nothing for it; otherwise APP
                // opens ItemDetailFragment, TEASER opens TeaserFragment, POSTER and VAS both open
                // PosterFragment, and LINK calls getToken.
                if (itemModel.getBaseType() != null)
                {
                    if (itemModel.getBaseType() == DocumentType.APP)
                    {
                        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
                        Bundle bundle = new Bundle();
                        // Each fragment gets the full item as Gson JSON under ITEM_MODEL and
                        // ARCHIVE set to true, and is pushed onto the current tab; the context
                        // must be a HomeActivity for the casts to succeed.
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        bundle.putBoolean("ARCHIVE", true);
                        itemDetailFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(),
                                itemDetailFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.TEASER)
                    {
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        bundle.putBoolean("ARCHIVE", true);
                        teaserFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(),
                                teaserFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.POSTER)
                    {
                        PosterFragment posterFragment = new PosterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        bundle.putBoolean("ARCHIVE", true);
                        posterFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(),
                                posterFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.VAS)
                    {
                        PosterFragment posterFragment = new PosterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        bundle.putBoolean("ARCHIVE", true);
                        posterFragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(),
                                posterFragment, true, true);
                    } else if (itemModel.getBaseType() == DocumentType.LINK)
                    {
                        getToken();
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object object)
    {
        itemModel = (ItemModel) object;

        // Picasso fetches the icon asynchronously with all corners rounded at radius 30 and no
        // margin; a new load into imgLogo cancels the previous one for a recycled row.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL)).into(imgLogo);

        lblName.setText(itemModel.getSubject());
    }

    /**
     * Builds a token request from the item's content URL and id, an empty third argument, the last
     * known latitude and longitude as strings (or two empty strings without a location) and the
     * Android id, then sends it with enqueue so the reply arrives on the main thread.
     */
    private void getToken()
    {
        Call call;

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        if (Main.getLastLocation() != null)
            call = serviceAPI.getToken(itemModel.getContentURL(), itemModel.getId(), "",
                    Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
        else
            call = serviceAPI.getToken(itemModel.getContentURL(), itemModel.getId(), "", "", "", PackageManagerUtil.getAndroidId() + "");

        Callback<ServiceResponse<Object>> getTokenCallback = new Callback<ServiceResponse<Object>>()
        {
            @Override
            public void onResponse(Call<ServiceResponse<Object>> call, Response<ServiceResponse<Object>> response)
            {
                ServiceResponse<Object> body = response.body();
                // A 401 logs out and finishes the hosting HomeActivity; otherwise a null body,
                // which Retrofit returns for non-2xx replies such as 500, shows connection_failed
                // on the logo view, and any exception from the snackbar is swallowed.
                if (response.code() == 401)
                {
                    Main.logout();
                    ((HomeActivity) context).finish();
                } else
                {
                    if (body == null)
                    {
                        try
                        {
                            SnackUtil.makeMessageSnackBar(imgLogo, getString(R.string.connection_failed));
                        } catch (Exception e)
                        {
                        }
                    } else
                    {
                        // Only SUCCESS opens the browser, at the HTTPS host plus url/clix/ plus
                        // the returned data, so data abc gives a URL ending in url/clix/abc. Other
                        // statuses and transport failures show nothing.
                        if (body.getStatus() == ResponseStatus.SUCCESS)
                        {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + body.getData()));
                            context.startActivity(i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<Object>> call, Throwable t)
            {
            }
        };

        call.enqueue(getTokenCallback);
    }
}
