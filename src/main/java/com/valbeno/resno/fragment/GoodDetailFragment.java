/*
 * Shows one good, passed in as JSON under the GOOD_MODEL argument, and lets the user buy it.
 * loadOnline parses that JSON with Gson into goodModel and fills the picture strip, icon, title,
 * description and three prices through setDetails. onPause and onResume use the inherited
 * pauseFragment flag to rebuild those views when the fragment returns. The buy button requests a
 * token for the good's id, sending the last known location and the Android id, and on a SUCCESS
 * reply opens an address built from the HTTPS host and that token. While the request runs,
 * progressVisibility swaps the button for the progress wheel.
 */
package com.valbeno.resno.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.GoodModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.ItemPictureAdapter;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodDetailFragment extends BaseFragment
{
    /**
     * Argument key under which the caller stores the good as a JSON string; loadOnline reads it
     * back with Gson.
     */
    public static final String GOOD_MODEL = "GOOD_MODEL";
    private ItemPictureAdapter itemPictureAdapter;
    /**
     * Set only in loadOnline; stays null when the argument is missing, and then no details are
     * filled in.
     */
    private GoodModel goodModel;
    private BaseRecyclerView recyclerPictures;
    private BaseImageView imgGoodIcon;
    private BaseTextView lblTitle;
    private BaseTextView lblDescription;
    private BaseTextView lblParentPourcentage;
    private BaseTextView lblPrimaryPrice;
    private BaseTextView lblUserPrice;
    private BaseButton btnBuy;

    @Override
    protected void registerWidgets()
    {
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        imgGoodIcon = mainView.findViewById(R.id.img_good_icon);
        lblTitle = mainView.findViewById(R.id.lbl_title);
        lblDescription = mainView.findViewById(R.id.lbl_description);
        lblParentPourcentage = mainView.findViewById(R.id.lbl_parent_pourcentage);
        lblPrimaryPrice = mainView.findViewById(R.id.lbl_primary_price);
        lblUserPrice = mainView.findViewById(R.id.lbl_user_price);
        btnBuy = mainView.findViewById(R.id.btn_buy);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_good_detail, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // pauseFragment is true only after onPause, so the first resume does not redraw. Later
        // resumes rebuild the views from the goodModel already parsed and then clear the flag.
        if (pauseFragment)
        {
            setDetails();
            pauseFragment = false;
        }
    }

    @Override
    public void loadOnline()
    {
        // Without arguments, or without a GOOD_MODEL string, nothing is parsed and the views keep
        // the values from the layout.
        if (getArguments() != null && getArguments().getString(GOOD_MODEL, null) != null)
        {
            goodModel = new Gson().fromJson(getArguments().getString(GOOD_MODEL, null), GoodModel.class);
            setDetails();
        }
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        btnBuy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding the button while the request runs stops it from being tapped again until
                // the reply or the failure brings it back.
                progressVisibility(true);
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                // When no location is known, latitude and longitude are sent as empty strings.
                // Otherwise each double becomes text by concatenation, so 35.7 is sent as "35.7".
                // In both branches the first two arguments are empty strings.
                if (Main.getLastLocation() != null)
                {
                    call = serviceAPI.getToken("", "", goodModel.getId(), Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
                }
                else
                {
                    call = serviceAPI.getToken("", "", goodModel.getId(), "", "", PackageManagerUtil.getAndroidId() + "");
                }
                call.enqueue(new Callback<ServiceResponse<String>>()
                {
                    @Override
                    public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response)
                    {
                        ServiceResponse<String> serviceResponse = response.body();
                        // The wheel is hidden before any branch, so the button comes back whatever
                        // the outcome, including a 401 that finishes the activity.
                        progressVisibility(false);
                        if (response.code() == 502)
                        {
                            ((HomeActivity) getActivity()).serverUpdateMessage();
                        }
                        else if (response.code() == 401)
                        {
                            Main.logout();
                            getActivity().finish();
                        }
                        else if (serviceResponse == null)
                        {
                            try
                            {
                                SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.buy_error));
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS)
                        {
                            // The token in the data is appended to the HTTPS host and a fixed
                            // path, and ACTION_VIEW lets the system pick an app to open that
                            // address. A reply with a body but another status only restores the
                            // button.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse<String>> call, Throwable t)
                    {
                        // On a network failure the button comes back and a buy error snackbar is
                        // shown; any exception from showing it is ignored.
                        progressVisibility(false);
                        try
                        {
                            SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.buy_error));
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseFragment = true;
    }

    private void setItemPictures()
    {
        // A new adapter and layout manager are created on each call, so a redraw after resume
        // replaces the previous ones instead of adding to them. The final true reverses the
        // horizontal layout, laying the pictures out from the end side.
        itemPictureAdapter = new ItemPictureAdapter(getContext());
        itemPictureAdapter.setPictures(goodModel.getPictures());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPictureAdapter);
    }

    private void setDetails()
    {
        setItemPictures();
        // Picasso loads the icon from the static file URL for the icon name and rounds all four
        // corners with radius 30 and margin 0.
        Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(goodModel.getGoodIcon())).transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL)).into(imgGoodIcon);
        lblTitle.setText(goodModel.getSubject());
        lblDescription.setText(goodModel.getDescription());
        // Each price is shown as its value, a space and the R.string.toman text, so a price of
        // 12000 becomes "12000 " followed by that text. The parent percentage label receives
        // getParentPrice.
        lblUserPrice.setText(goodModel.getResnoPrice() + " " + getString(R.string.toman));
        lblPrimaryPrice.setText(goodModel.getPrimaryPrice() + " " + getString(R.string.toman));
        lblParentPourcentage.setText(goodModel.getParentPrice() + " " + getString(R.string.toman));
    }

    private void progressVisibility(boolean startAnimation)
    {
        // Each call leaves exactly one of the wheel and the button visible, the other GONE.
        if (startAnimation)
        {
            progressWheel.setVisibility(View.VISIBLE);
            btnBuy.setVisibility(View.GONE);
        }
        else
        {
            progressWheel.setVisibility(View.GONE);
            btnBuy.setVisibility(View.VISIBLE);
        }
    }
}
