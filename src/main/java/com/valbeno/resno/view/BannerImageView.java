/*
 * Shows a banner picture with rounded corners and turns a tap into navigation chosen by the
 * banner's link text. setBannerModel stores the model, starts the image load and installs the
 * click listener, so it must run before the view is tapped. Web links go through getToken, which
 * asks the service for a token and then opens a browser address built from it. "cat:" and "item:"
 * links push a fragment onto the current tab of the hosting HomeActivity. The context field
 * inherited from BaseImageView serves both the image load and the navigation.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BannerModel;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.ItemDetailFragment;
import com.valbeno.resno.fragment.PosterFragment;
import com.valbeno.resno.fragment.TeaserFragment;
import com.valbeno.resno.fragment.VitrinFragment;
import com.valbeno.resno.util.PackageManagerUtil;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerImageView extends BaseImageView {

    /**
     * Null until setBannerModel runs. The click listener and getToken read it when they run, so
     * replacing the model changes what a later tap does.
     */
    private BannerModel bannerModel;

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    /**
     * Returns this so the call can be chained after creating the view. Each call loads the image
     * again and replaces the click listener.
     */
    public BannerImageView setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;

        initBannerImageView();
        return this;
    }

    private void initBannerImageView() {
        // Picasso loads asynchronously into this view, rounding all four corners with a 30 pixel
        // radius and no margin.
        Picasso.with(context)
                .load(BaseProvider.getStaticFileUrl(bannerModel.getImage()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link makes the tap do nothing, and so does a link with none of the
                // recognized prefixes.
                if (bannerModel.getLink() != null) {
                    if (bannerModel.getLink().startsWith("http") || bannerModel.getLink().startsWith("https")) {
                        getToken(bannerModel.getLink());
                    } else if (bannerModel.getLink().startsWith("cat:")) {
                        // The prefix is removed with replace, which strips every occurrence, so
                        // "cat:12" yields PARENT_ID "12". The cast needs the view to live in a
                        // HomeActivity, otherwise the tap throws ClassCastException.
                        VitrinFragment fragment = new VitrinFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("PARENT_ID", bannerModel.getLink().replace("cat:", ""));
                        fragment.setArguments(bundle);
                        ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
                    } else if (bannerModel.getLink().startsWith("item:")) {
                        // POSTER and VAS both open PosterFragment, TEASER opens TeaserFragment and
                        // APP opens ItemDetailFragment. Any other base type leaves the tap without
                        // effect. For "item:7" each branch passes ITEM_ID "7".
                        if (bannerModel.getBaseType() == DocumentType.POSTER) {
                            PosterFragment fragment = new PosterFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            fragment.setArguments(bundle);
                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
                        } else if (bannerModel.getBaseType() == DocumentType.VAS) {
                            PosterFragment fragment = new PosterFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            fragment.setArguments(bundle);
                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
                        } else if (bannerModel.getBaseType() == DocumentType.TEASER) {
                            TeaserFragment fragment = new TeaserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            fragment.setArguments(bundle);
                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
                        } else if (bannerModel.getBaseType() == DocumentType.APP) {
                            ItemDetailFragment fragment = new ItemDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("ITEM_ID", bannerModel.getLink().replace("item:", ""));
                            fragment.setArguments(bundle);
                            ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a service carrying the session cookie and asks for a token for the url and banner id.
     * The callback, not this method, decides whether a page opens.
     */
    private void getToken(String url) {
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        Call<ServiceResponse<String>> call;

        // Latitude and longitude are sent as strings when a last location exists and as empty
        // strings otherwise. The device id is turned into text by concatenation.
        if (Main.getLastLocation() != null)
            call = service.getToken(url, bannerModel.getId(), "", Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
        else
            call = service.getToken(url, bannerModel.getId(), "", "", "", PackageManagerUtil.getAndroidId() + "");
        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // Retrofit gives a null body when the response was unsuccessful or empty, so
                // nothing opens in that case.
                ServiceResponse<String> serviceResponse = response.body();
                if (serviceResponse == null) return;
                // Only a SUCCESS status opens a page. The returned data is appended to the host
                // plus "url/clix/" and handed to whatever activity handles ACTION_VIEW for that
                // address.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                    context.startActivity(intent);
                }
            }

            // A failed call leaves the screen unchanged.
            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }


}
