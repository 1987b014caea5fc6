/*
 * Builds a showcase list in a RecyclerView from one of two lists. Entries of vitrinItemModels
 * become banner, slider, tag, category or empty rows, and entries of itemModels become plain item
 * rows. The vitrin list is used whenever it is non-null and non-empty. getItemCount,
 * getItemViewType and onBindViewHolder apply the same tests in the same order, so each holder
 * matches the cast used to bind it.
 */
package com.valbeno.resno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.VitrinItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.holder.BannerViewHolder;
import com.valbeno.resno.view.holder.EmptyViewHolder;
import com.valbeno.resno.view.holder.ItemViewHolder;
import com.valbeno.resno.view.holder.SliderViewHolder;
import com.valbeno.resno.view.holder.TagViewHolder;
import com.valbeno.resno.view.holder.VitrinCategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VitrinAdapter extends RecyclerView.Adapter {

    /**
     * Type ids that getItemViewType returns and onCreateViewHolder switches on, one for each
     * holder class and layout.
     */
    private final int VIEW_TYPE_BANNER = 1;
    private final int VIEW_TYPE_SLIDER = 2;
    private final int VIEW_TYPE_TAG = 3;
    private final int VIEW_TYPE_VITRIN_CATEGORY = 4;
    private final int VIEW_TYPE_ITEM = 5;
    private final int VIEW_TYPE_EMPTY = 6;

    private Context context;
    private List<VitrinItemModel> vitrinItemModels;
    /**
     * Used only while vitrinItemModels is null or empty. Unlike that list it is not null-checked
     * anywhere, so its setter must not receive null.
     */
    private List<ItemModel> itemModels;

    public VitrinAdapter(Context context) {
        this.context = context;
        vitrinItemModels = new ArrayList<>();
        itemModels = new ArrayList<>();
    }

    /**
     * Null is accepted here, since every read of this list first checks for null and then falls
     * back to itemModels.
     */
    public void setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
    }

    public void setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case VIEW_TYPE_BANNER:
                return new BannerViewHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.view_holder_banner, parent, false));

            case VIEW_TYPE_SLIDER:
                return new SliderViewHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.view_holder_slider, parent, false));

            case VIEW_TYPE_TAG:
                return new TagViewHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.view_holder_tag, parent, false));

            case VIEW_TYPE_VITRIN_CATEGORY:
                return new VitrinCategoryViewHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.view_holder_vitrin_category, parent, false));

            case VIEW_TYPE_ITEM:
                return new ItemViewHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.view_holder_item, parent, false));
            default:
                return new EmptyViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.view_holder_empty, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null entry in a non-empty vitrin list skips this block and takes the itemModels
        // branch, just as getItemViewType does.
        if (vitrinItemModels != null && !vitrinItemModels.isEmpty() && vitrinItemModels.get(position) != null) {

            // The first non-null part wins, in the order banner, slider, tag, categories, so an
            // entry carrying both a banner and a slider is bound as a banner only. With none of
            // the four set, the empty holder is bound with null.
            if (vitrinItemModels.get(position).getBanner() != null)
                ((BannerViewHolder) holder).bind(vitrinItemModels.get(position).getBanner());
            else if (vitrinItemModels.get(position).getSlider() != null)
                ((SliderViewHolder) holder).bind(vitrinItemModels.get(position).getSlider());
            else if (vitrinItemModels.get(position).getTag() != null)
                ((TagViewHolder) holder).bind(vitrinItemModels.get(position).getTag());
            else if (vitrinItemModels.get(position).getCategories() != null)
                ((VitrinCategoryViewHolder) holder).bind(vitrinItemModels.get(position).getCategories());
            else
                ((EmptyViewHolder) holder).bind(null);
        } else if (!itemModels.isEmpty())
            ((ItemViewHolder) holder).bind(itemModels.get(position));

    }

    @Override
    public int getItemViewType(int position) {

        // The tests run in the same order as in onBindViewHolder, so the id chosen here makes
        // onCreateViewHolder build exactly the holder that the binding code casts to.
        if (vitrinItemModels != null && !vitrinItemModels.isEmpty() && vitrinItemModels.get(position) != null) {

            if (vitrinItemModels.get(position).getBanner() != null)
                return VIEW_TYPE_BANNER;
            else if (vitrinItemModels.get(position).getSlider() != null)
                return VIEW_TYPE_SLIDER;
            else if (vitrinItemModels.get(position).getTag() != null)
                return VIEW_TYPE_TAG;
            else if (vitrinItemModels.get(position).getCategories() != null)
                return VIEW_TYPE_VITRIN_CATEGORY;
            else
                return VIEW_TYPE_EMPTY;

        } else if (!itemModels.isEmpty())
            return VIEW_TYPE_ITEM;
        else
            return VIEW_TYPE_EMPTY;

    }

    @Override
    public int getItemCount() {

        // With a non-empty vitrin list of 4 entries and 10 item models, the count is 4 and the
        // item models are not shown. With both lists empty, the count is 0.
        if (vitrinItemModels != null && !vitrinItemModels.isEmpty())
            return vitrinItemModels.size();
        else if (!itemModels.isEmpty())
            return itemModels.size();
        else return 0;

    }

}
