/*
 * Base for the list row holders: the constructor stores the context, then calls initWidgets and
 * setListeners on the row view once, and bind later fills those views for each item.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valbeno.resno.Main;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
    protected CardView cardView;
    protected Context context;

    public BaseViewHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        // These run inside the super constructor, before subclass field initializers, so a
        // subclass field given an initializer would overwrite what initWidgets assigned.
        initWidgets(itemView);
        setListeners(itemView);
    }

    public abstract void initWidgets(View view);

    public abstract void setListeners(View view);

    public abstract void bind(Object object);

    public String getString(int resId)
    {
        return Main.appContext.getString(resId);
    }
}
