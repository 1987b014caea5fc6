/*
 * Displays one banner row: at bind time it sizes the banner view for the device's size class, then
 * hands the bound BannerModel to the banner view, which draws it. No click handling is attached
 * here.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;

import com.valbeno.common.network.response.BannerModel;
import com.valbeno.resno.R;
import com.valbeno.resno.util.DeviceInchesUtil;
import com.valbeno.resno.view.BannerImageView;

public class BannerViewHolder extends BaseViewHolder
{
    private BannerImageView banner;
    private BannerModel bannerModel;

    public BannerViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {
        banner = view.findViewById(R.id.banner);
    }

    @Override
    public void setListeners(View view)
    {

    }

    @Override
    public void bind(Object object)
    {
        // Only the exact string "SMALL" picks the small height, and any other size class gets the
        // large one; the height is reapplied on every bind, so a recycled holder also gets it.
        if(new DeviceInchesUtil(context).getSize().equals("SMALL"))
            banner.setMinimumHeight((int) context.getResources().getDimension(R.dimen.small_inches_banner_height));
        else
            banner.setMinimumHeight((int) context.getResources().getDimension(R.dimen.large_inches_banner_height));

        bannerModel = (BannerModel) object;
        banner.setBannerModel(bannerModel);
    }
}
