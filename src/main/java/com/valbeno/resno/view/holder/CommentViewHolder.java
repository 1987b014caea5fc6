/*
 * Shows one comment row: bind fills the customer name, the comment text and the formatted date
 * from a CommentModel, and no listeners are attached.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;

import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;

public class CommentViewHolder extends BaseViewHolder
{
    private BaseTextView lblCustomerName;
    private BaseTextView lblComment;
    private BaseTextView lblDate;
    private BaseImageView imgFeeling;

    private CommentModel commentModel;

    public CommentViewHolder(Context context, View itemView)
    {
        super(context, itemView);
    }

    @Override
    public void initWidgets(View view)
    {
        lblCustomerName = view.findViewById(R.id.lbl_customer_name);
        lblComment = view.findViewById(R.id.lbl_comment);
        lblDate = view.findViewById(R.id.lbl_date);
        imgFeeling = view.findViewById(R.id.img_feeling);
    }

    @Override
    public void setListeners(View view)
    {

    }

    @Override
    public void bind(Object object)
    {
        // The adapter must pass a CommentModel; any other type throws ClassCastException here.
        commentModel = (CommentModel) object;

        // A null or empty first name shows the localized unnamed label instead; getCustomer() must
        // not return null, since it is dereferenced before the check.
        if (commentModel.getCustomer().getFirstName() == null || commentModel.getCustomer().getFirstName().equals(""))
            lblCustomerName.setText(getString(R.string.unnamed));
        else
            lblCustomerName.setText(commentModel.getCustomer().getFirstName());

        lblComment.setText(commentModel.getComment());
        // createdOn is an instant in epoch milliseconds, shown in Tehran time.
        lblDate.setText(TimeUtil.getFormattedTime(commentModel.getCreatedOn()) + "");
    }
}
