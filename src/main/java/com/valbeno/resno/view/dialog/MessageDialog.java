package com.valbeno.resno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valbeno.resno.R;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseTextView;

/**
 * General-purpose dialog whose layout is picked by DialogType. Only the views that exist in that
 * layout are bound; the others stay null.
 */
public class MessageDialog extends Dialog {

    private BaseTextView lblMessage;
    private BaseTextView lblRedMessage;

    private BaseButton btnClose;

    public MessageDialog(Context context, DialogType type) {
        super(context);
        // Android requires this call before setContentView, so it has to come before the switch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setters need a type that binds their view: PROGRESS has no close button, only
        // FAIL_MESSAGE binds the red label, and SERVER_UPDATE and SEND_TICKET have no message
        // label.
        switch (type) {
            case MESSAGE:
                setContentView(R.layout.dialog_message);
                lblMessage = findViewById(R.id.lbl_message);
                btnClose = findViewById(R.id.btn_close);
                break;
            case PROGRESS:
                setContentView(R.layout.dialog_progress);
                lblMessage = findViewById(R.id.lbl_message);
                break;
            case SUCCESS_MESSAGE:
                setContentView(R.layout.dialog_success_message);
                lblMessage = findViewById(R.id.lbl_message);
                btnClose = findViewById(R.id.btn_close);
                break;
            case FAIL_MESSAGE:
                setContentView(R.layout.dialog_fail_message);
                lblMessage = findViewById(R.id.lbl_message);
                lblRedMessage = findViewById(R.id.lbl_red_message);
                btnClose = findViewById(R.id.btn_close);
                break;
            case SERVER_UPDATE:
                setContentView(R.layout.dialog_server_update);
                // Back and outside touches do not close this type; only the close button or code
                // can.
                setCancelable(false);
                btnClose = findViewById(R.id.btn_close);
                break;
            case SEND_TICKET:
                setContentView(R.layout.dialog_add_ticket);
                setCancelable(false);
                btnClose = findViewById(R.id.btn_close);
                break;
        }

        // getWindow() may be null. Full-width layout and a transparent background let the layout's
        // own background show.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The default close action is dismiss(); setCloseOnClickListener replaces it rather than
        // adding to it.
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * Use this method to set message that shows in dialog box.
     *
     * @param resId : Resource id of string which you want to show
     */
    public MessageDialog setMessage(int resId) {
        lblMessage.setText(resId);
        return this;
    }

    /**
     * Use this method to set message that shows in dialog box.
     *
     * @param message : message String which you want to set.
     */
    public MessageDialog setMessage(String message) {
        lblMessage.setText(message);
        return this;
    }

    /**
     * Use this method to set Red message that shows in dialog box.
     *
     * @param resId : Resource id of string which you want to show
     */
    public MessageDialog setRedMessage(int resId) {
        lblRedMessage.setText(resId);
        return this;
    }

    /**
     * Use this method to set Red message that shows in dialog box.
     *
     * @param mRedMessage : Red message String which you want to set.
     */
    public MessageDialog setRedMessage(String mRedMessage) {
        lblRedMessage.setText(mRedMessage);
        return this;
    }

    /**
     * Use this method to set title for close button
     */
    public MessageDialog setCloseButtonTitle(String mTitle) {
        btnClose.setText(mTitle);
        return this;
    }


    /**
     * Use this method to set visibility of close button
     */
    public MessageDialog setCloseVisibility(int mVisibility) {
        btnClose.setVisibility(mVisibility);
        return this;
    }


    /**
     * Use this method to set onclick operation for close button
     */
    public void setCloseOnClickListener(View.OnClickListener mOnClickListener) {
        btnClose.setOnClickListener(mOnClickListener);
    }

}
