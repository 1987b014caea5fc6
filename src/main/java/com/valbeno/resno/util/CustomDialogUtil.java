/*
 * Wraps one Dialog whose content depends on a numeric type code, plus a full-screen variant with a
 * transparent background; show, close and getDialog all act on that dialog.
 */
package com.valbeno.resno.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.valbeno.resno.R;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseTextView;

public class CustomDialogUtil {

    private Dialog dialog;
    private View dialogView;
    private BaseButton btn_close;
    private String text;
    private BaseTextView lbl_text;
    private BaseButton btn_send;

    /**
     * Type 0 loads a progress layout and type 1 a message layout, and both write text into
     * lbl_text. Types 2 and 3 only set their layout, and any other code leaves the dialog without
     * content. E.g. type 0 with "Saving" shows "Saving" in the progress layout.
     */
    public CustomDialogUtil(Context context, String text, int type) {
        dialog = new Dialog(context);
        switch (type) {
            case 1:
                dialog.setContentView(R.layout.dialog);
                btn_close = dialog.findViewById(R.id.btn_close);
                lbl_text = dialog.findViewById(R.id.lbl_text);
                lbl_text.setText(text);
                break;
            case 2:

                dialog.setContentView(R.layout.dialog_province);

                break;

            case 3:
                dialog.setContentView(R.layout.dialog_yes_no);

                break;

            default:

                break;

            case 0:
                dialog.setContentView(R.layout.progress_dialog);
                lbl_text = dialog.findViewById(R.id.lbl_text);
                lbl_text.setText(text);
                break;
        }
        // Only type 1 looks up btn_close, so only that layout gets a close button, and it
        // dismisses the dialog.
        if (btn_close != null)
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        this.text = text;
    }

    public CustomDialogUtil(Context context) {
        // Uses the full-screen style and clears the window background; no content view is set
        // here.
        dialog = new Dialog(context, R.style.FullScreenDialog);
        setTransparentBackground(true);
    }

    public void setTransparentBackground(boolean transparent) {
        if (transparent)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
