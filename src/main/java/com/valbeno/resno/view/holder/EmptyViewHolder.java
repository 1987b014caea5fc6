/*
 * Placeholder row holder: it looks up no views, attaches no listeners, and bind ignores whatever
 * object it is given.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;

public class EmptyViewHolder extends BaseViewHolder
{
    public EmptyViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {

    }

    @Override
    public void setListeners(View view)
    {

    }

    @Override
    public void bind(Object object)
    {

    }
}
