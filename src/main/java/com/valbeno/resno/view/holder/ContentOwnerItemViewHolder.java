/*
 * Shows one item with icon, name, address and optional call and directions buttons, and routes a
 * tap on the row to a screen chosen by the item's base type. bind stores the ItemModel and sets
 * which buttons are visible; the three listeners, attached once at construction, read that stored
 * model when clicked, so a recycled holder acts on the item it was last bound to. LINK items go
 * through getToken instead, which asks the server for a token asynchronously and opens the
 * resulting URL in a browser when the reply reports success.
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

public class ContentOwnerItemViewHolder extends BaseViewHolder
{
    /**
     * Set by bind and read by every click listener and by getToken; null until the first bind.
     */
    private ItemModel itemModel;

    private BaseImageView imgImage;
    private BaseImageView imgCall;
    private BaseImageView imgDirections;
    private BaseTextView lblItemName;
    private BaseTextView lblDistance;
    private BaseTextView lblAddress;

    public ContentOwnerItemViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {
        imgImage = view.findViewById(R.id.img_image);
        imgCall = view.findViewById(R.id.img_call);
        imgDirections = view.findViewById(R.id.img_directions);
        lblItemName = view.findViewById(R.id.lbl_item_name);
        lblDistance = view.findViewById(R.id.lbl_distance);
        lblAddress = view.findViewById(R.id.lbl_address);
    }

    @Override
    public void setListeners(View view)
    {
        view.findViewById(R.id.tag_item_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // APP opens ItemDetailFragment, TEASER opens TeaserFragment, POSTER and VAS both
                // open PosterFragment, and LINK requests a token. Any other type, or a null type,
                // matches no branch and the tap does nothing.
                if (itemModel.getBaseType() == DocumentType.APP)
                {
                    ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
                    Bundle bundle = new Bundle();
                    // Every fragment branch passes the whole item as Gson JSON under ITEM_MODEL
                    // plus ARCHIVE set to true; the context must be a HomeActivity for the casts.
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
        });

        imgCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. A telephone entry wins over a mobile entry, and with neither no
                // activity starts.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                if (itemModel.getMetadata() != null)
                {
                    if (itemModel.getMetadata().get("telephone") != null)
                    {
                        // The metadata value is appended to "tel:", so a value 12345 yields the
                        // URI tel:12345.
                        callIntent.setData(Uri.parse("tel:" + itemModel.getMetadata().get("telephone")));
                        context.startActivity(callIntent);
                    } else if (itemModel.getMetadata().get("mobile") != null)
                    {
                        callIntent.setData(Uri.parse("tel:" + itemModel.getMetadata().get("mobile")));
                        context.startActivity(callIntent);
                    }
                }
            }
        });

        imgDirections.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A coordinate of -1 means no usable position and the tap is ignored. Otherwise
                // for lat 35.7 and lng 51.4 the URI ends in daddr=35.7,51.4, and the system routes
                // it to whichever app handles that web URL.
                if (itemModel.getLat() != -1 && itemModel.getLng() != -1)
                {
                    Intent directionsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("http://maps.google.com/maps?daddr=%s", itemModel.getLat() + "," + itemModel.getLng())));
                    context.startActivity(directionsIntent);
                }
            }
        });
    }

    @Override
    public void bind(Object object)
    {
        itemModel = (ItemModel) object;

        // Picasso loads the icon asynchronously and rounds all corners with radius 30 and no
        // margin; a new load into the same ImageView cancels the earlier request, so a recycled
        // row does not get a stale icon.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL)).into(imgImage);

        lblItemName.setText(itemModel.getSubject());

        // Every branch sets the address and the call button explicitly because a recycled row
        // still holds the previous item's values; with no metadata the address is cleared even
        // when a description exists.
        if (itemModel.getMetadata() != null)
        {
            // The address text comes from metadata "address" when present, otherwise from the
            // description, otherwise it is empty.
            if (itemModel.getMetadata().get("address") != null)
                lblAddress.setText(String.valueOf(itemModel.getMetadata().get("address")));
            else if (itemModel.getDescription() != null)
                lblAddress.setText(String.valueOf(itemModel.getDescription()));
            else
                lblAddress.setText("");

            // The call button appears under the same conditions the call listener can act on: a
            // telephone or a mobile entry.
            if (itemModel.getMetadata().get("telephone") != null || itemModel.getMetadata().get("mobile") != null)
                imgCall.setVisibility(View.VISIBLE);
            else
                imgCall.setVisibility(View.GONE);
        } else
        {
            lblAddress.setText("");
            imgCall.setVisibility(View.GONE);
        }

        // Here both coordinates only need to be non-null; the click handler separately ignores the
        // value -1.
        if (itemModel.getLat() != null && itemModel.getLng() != null)
            imgDirections.setVisibility(View.VISIBLE);
        else
            imgDirections.setVisibility(View.GONE);
    }

    /**
     * Requests a token for a LINK item, sending its content URL and id, an empty third argument,
     * the last known latitude and longitude as strings (two empty strings without a location) and
     * the Android id.
     */
    private void getToken()
    {
        Call call;

        // The service is built on each tap with the session cookie current at that moment.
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
                // A 401 ends the session: Main.logout() runs and the hosting HomeActivity is
                // finished, whatever the body holds.
                if (response.code() == 401)
                {
                    Main.logout();
                    ((HomeActivity) context).finish();
                } else
                {
                    // Retrofit gives a null body for non-2xx replies, so a 500, for example, lands
                    // here and shows connection_failed in a snackbar anchored on the icon; any
                    // exception while showing it is swallowed.
                    if (body == null)
                    {
                        try
                        {
                            SnackUtil.makeMessageSnackBar(imgImage, getString(R.string.connection_failed));
                        } catch (Exception e)
                        {
                        }
                    } else
                    {
                        // Only SUCCESS opens the browser; for returned data abc the URL is the
                        // HTTPS host followed by url/clix/abc. Other statuses change nothing on
                        // screen.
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

        // enqueue sends the request off the main thread and Retrofit delivers the callback on the
        // main thread, where the startActivity and snackbar calls run.
        call.enqueue(getTokenCallback);
    }
}
