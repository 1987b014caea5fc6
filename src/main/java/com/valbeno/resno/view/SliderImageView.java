package com.valbeno.resno.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.SliderItemModel;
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

/**
 * One slide of a showcase slider. Shows the slide image and routes a tap by the prefix of the
 * slide link, as BannerImageView does: "http..." opens the token link in the browser, "cat:<id>"
 * opens that category's showcase and "item:<id>" opens the item by its base type. The "cat:" and
 * "item:" targets need the view to live in HomeActivity.
 */
public class SliderImageView extends BaseImageView {

    private SliderItemModel sliderItemModel;

    public SliderImageView(Context context) {
        super(context);
    }

    public SliderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reloads the image and replaces the click listener, so the model must be non-null.
     */
    public SliderImageView setSliderItemModel(SliderItemModel sliderItemModel) {
        this.sliderItemModel = sliderItemModel;

        Picasso.with(context)
                .load(BaseProvider.getStaticFileUrl(sliderItemModel.getImage()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
        return this;
    }

    private void openLink() {
        String link = sliderItemModel.getLink();
        if (link == null)
            return;
        if (link.startsWith("http")) {
            getToken(link);
        } else if (link.startsWith("cat:")) {
            VitrinFragment fragment = new VitrinFragment();
            Bundle bundle = new Bundle();
            bundle.putString("PARENT_ID", link.replace("cat:", ""));
            fragment.setArguments(bundle);
            pushFragment(fragment);
        } else if (link.startsWith("item:")) {
            // POSTER and VAS open PosterFragment; any other base type, including null, does
            // nothing.
            Fragment fragment;
            if (sliderItemModel.getBaseType() == DocumentType.POSTER || sliderItemModel.getBaseType() == DocumentType.VAS)
                fragment = new PosterFragment();
            else if (sliderItemModel.getBaseType() == DocumentType.TEASER)
                fragment = new TeaserFragment();
            else if (sliderItemModel.getBaseType() == DocumentType.APP)
                fragment = new ItemDetailFragment();
            else
                return;
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_ID", link.replace("item:", ""));
            fragment.setArguments(bundle);
            pushFragment(fragment);
        }
    }

    private void pushFragment(Fragment fragment) {
        HomeActivity homeActivity = (HomeActivity) context;
        homeActivity.pushFragments(homeActivity.getCurrentTab(), fragment, true, true);
    }

    /**
     * Asks the service for a token for this URL and slide id, then opens the server's link for
     * that token in the browser.
     */
    private void getToken(String url) {
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        Call<ServiceResponse<String>> call;
        if (Main.getLastLocation() != null)
            call = service.getToken(url, sliderItemModel.getId(), "", Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
        else
            call = service.getToken(url, sliderItemModel.getId(), "", "", "", PackageManagerUtil.getAndroidId() + "");
        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                ServiceResponse<String> serviceResponse = response.body();
                if (serviceResponse == null) return;
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }
}
