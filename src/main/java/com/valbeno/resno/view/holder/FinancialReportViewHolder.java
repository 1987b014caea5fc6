/*
 * Shows one settlement row: bind casts the model to SettlementModel and writes its date, amount,
 * status, description, bank and card number into the views that initWidgets looked up, so
 * initWidgets must run before the first bind. No listeners are set.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valbeno.common.network.response.SettlementModel;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;

public class FinancialReportViewHolder extends BaseViewHolder{

    private BaseTextView date;
    private BaseTextView amount;
    private BaseTextView status;
    private BaseImageView imgStatus;
    private BaseTextView description;
    private BaseTextView bank;
    private BaseTextView cardNumber;
    private SettlementModel settlementModel;

    public FinancialReportViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bind(Object model) {
        // The cast throws ClassCastException if anything other than a SettlementModel is passed
        // in.
        settlementModel=(SettlementModel)model;
        // createdOn goes to the formatter unchanged, unlike the chat holders, which multiply their
        // createdOn by 1000 first.
        date.setText(TimeUtil.getFormattedDate(settlementModel.getCreatedOn()));
        // The amount is printed as-is, followed by a space and the toman string, so an amount of
        // 50000 shows as "50000 " plus that string.
        amount.setText(settlementModel.getAmount()+" "+getString(R.string.toman));
        // With a null status, the status text, color and icon keep whatever an earlier bind set,
        // because nothing here resets them. A status value outside the three cases behaves the
        // same way.
        if (settlementModel.getSettlementStatus()!=null){
            switch (settlementModel.getSettlementStatus()){
                case TODO :
                    status.setText(R.string.todo);
                    status.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                    imgStatus.setImageResource(R.drawable.ic_inprogress);
                    break;
                case DONE :
                    status.setText(R.string.done);
                    status.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                    imgStatus.setImageResource(R.drawable.ic_done);
                    break;
                case FAIL :
                    status.setText(R.string.fail);
                    status.setTextColor(ContextCompat.getColor(context,R.color.grey_6));
                    imgStatus.setImageResource(R.drawable.ic_cancel);
                    break;
            }
        }
        description.setText(settlementModel.getDescription());
        bank.setText(settlementModel.getBank());
        cardNumber.setText(settlementModel.getBankCardNumber());
    }

    @Override
    public void initWidgets(View view) {
        date=view.findViewById(R.id.date);
        amount=view.findViewById(R.id.amount);
        status=view.findViewById(R.id.status);
        imgStatus=view.findViewById(R.id.img_status);
        description=view.findViewById(R.id.lbl_description);
        bank=view.findViewById(R.id.bank);
        cardNumber=view.findViewById(R.id.card_number);
    }

    @Override
    public void setListeners(View view) {

    }
}
