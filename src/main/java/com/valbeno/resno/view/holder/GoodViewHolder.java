/*
 * Binds a GoodModel into a card and wires two taps. The card pushes a detail fragment that carries
 * the good as JSON. The buy button shows a progress dialog, calls getToken with the good's id and
 * the last known location, and checks the HTTP code before it reads the body. initWidgets assigns
 * the views and cardView that bind and setListeners use, so it must run first. The listeners read
 * goodModel only when tapped, so they act on the good most recently bound.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.fragment.GoodDetailFragment;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.dialog.MessageDialog;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card for a purchasable good. The buy button requests a token and opens the returned link with
 * ACTION_VIEW; a tap on the card opens the good's GoodDetailFragment.
 */
public class GoodViewHolder extends BaseViewHolder {

    /**
     * Set in the constructor and read by bind and both listeners. The click handlers cast it to
     * HomeActivity, so a holder built with any other Context throws ClassCastException on a tap.
     */
    private Context context;
    private GoodModel goodModel;

    /**
     * Replaced on every buy tap. The callbacks dismiss whatever dialog this field holds when they
     * run.
     */
    private MessageDialog messageDialog;

    private BaseImageView imgGoodIcon;
    private BaseTextView lblTitle;
    private BaseTextView lblOldPrice;
    private BaseTextView lblPriceInResno;
    private BaseTextView lblParentPourcentage;
    private LinearLayout layoutOldPrice;
    private LinearLayout layoutPriceInResno;
    private LinearLayout layoutParentPourcentage;
    private BaseButton btnBuy;

    public GoodViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
    }

    @Override
    public void bind(Object model) {
        goodModel = (GoodModel) model;

        // Picasso loads asynchronously. The icon path is turned into a full URL and the image is
        // clipped to 30-pixel rounded corners with no margin.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(goodModel.getGoodIcon()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imgGoodIcon);

        lblTitle.setText(goodModel.getSubject());

        // The struck-through old price shows only when it differs from the in-app price. For
        // example, primary 1200 and resno 1000 show both rows, while 1000 and 1000 hide the old
        // one.
        if (goodModel.getPrimaryPrice() == goodModel.getResnoPrice())
            layoutOldPrice.setVisibility(View.GONE);
        else
            layoutOldPrice.setVisibility(View.VISIBLE);

        // A parent price of 0 hides its row; any other value, negatives included, shows it.
        if (goodModel.getParentPrice() == 0)
            layoutParentPourcentage.setVisibility(View.GONE);
        else
            layoutParentPourcentage.setVisibility(View.VISIBLE);

        // All three labels are filled even when their row is hidden. Each reads as the number, a
        // space and the toman string.
        lblOldPrice.setText(goodModel.getPrimaryPrice() + " " + getString(R.string.toman));
        lblPriceInResno.setText(goodModel.getResnoPrice() + " " + getString(R.string.toman));
        lblParentPourcentage.setText(goodModel.getParentPrice() + " " + getString(R.string.toman));
    }

    @Override
    public void initWidgets(View view) {
        cardView = view.findViewById(R.id.card_view);
        imgGoodIcon = view.findViewById(R.id.img_good_icon);
        lblTitle = view.findViewById(R.id.lbl_title);
        lblOldPrice = view.findViewById(R.id.lbl_old_price);
        lblPriceInResno = view.findViewById(R.id.lbl_price_in_resno);
        lblParentPourcentage = view.findViewById(R.id.lbl_parent_pourcentage);
        layoutOldPrice = view.findViewById(R.id.layout_old_price);
        layoutPriceInResno = view.findViewById(R.id.layout_price_in_resno);
        layoutParentPourcentage = view.findViewById(R.id.layout_parent_pourcentage);
        btnBuy = view.findViewById(R.id.btn_buy);

        // OR-ing the flag keeps the paint's existing flags. It is set once here and stays on for
        // every later bind of this view.
        lblOldPrice.setPaintFlags(lblOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void setListeners(View view) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodDetailFragment fragment = new GoodDetailFragment();
                Bundle bundle = new Bundle();
                // The whole good is serialized with Gson under GoodDetailFragment.GOOD_MODEL, so
                // the fragment gets a snapshot taken at tap time.
                bundle.putString(GoodDetailFragment.GOOD_MODEL, new Gson().toJson(goodModel));
                fragment.setArguments(bundle);
                ((HomeActivity) context).pushFragments(((HomeActivity) context).getCurrentTab(), fragment, true, true);
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog = new MessageDialog(context, DialogType.PROGRESS);
                messageDialog.setMessage(getString(R.string.please_wait));
                messageDialog.show();

                ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

                Call call;

                // The good id goes in the third getToken argument and the first two are empty.
                // Latitude and longitude are sent as strings, or as empty strings when no location
                // is known.
                if (Main.getLastLocation() != null)
                    call = service.getToken("", "", goodModel.getId(), Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
                else
                    call = service.getToken("", "", goodModel.getId(), "", "", PackageManagerUtil.getAndroidId() + "");

                call.enqueue(new Callback<ServiceResponse>() {
                    @Override
                    public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                        final ServiceResponse serviceResponse = response.body();
                        // The dialog is dismissed before any branch, so it closes on every
                        // response path.
                        messageDialog.dismiss();

                        // These codes are checked before the null-body test because Retrofit
                        // returns a null body for non-2xx responses. If they were tested later,
                        // 502 and 401 would only show the buy error snackbar.
                        if (response.code() == 502) {
                            ((HomeActivity) context).serverUpdateMessage();
                            return;
                        } else if (response.code() == 401) {
                            Main.logout();
                            ((HomeActivity) context).finish();
                            return;
                        }

                        // Any other failed HTTP code lands here. The snackbar is anchored on
                        // lblOldPrice, and any exception raised while showing it is caught.
                        if (serviceResponse == null) {
                            try {
                                SnackUtil.makeMessageSnackBar(lblOldPrice, getString(R.string.buy_error));
                            } catch (Exception e) {
                            }

                            return;
                        }

                        // Only SUCCESS opens the ACTION_VIEW intent. The data is cast to String
                        // and appended to the HTTPS host plus "url/clix/". Any other status ends
                        // without a message.
                        if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + (String) serviceResponse.getData()));
                            context.startActivity(i);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse> call, Throwable t) {
                        // A network error also closes the dialog before showing the same buy error
                        // snackbar.
                        messageDialog.dismiss();

                        try {
                            SnackUtil.makeMessageSnackBar(lblOldPrice, getString(R.string.buy_error));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }
}
