/*
 * A dialog that collects a ticket title, message and category and submits them through a Retrofit
 * service. The constructor wires the views and builds an ordered list of localized category labels
 * for the spinner, plus a map from each label to the enum constant's string form, so a spinner
 * position can be turned back into a TicketCategory through valueOf. Sending checks both text
 * fields, locks the UI through onOnlineRequest, and the async callback unlocks it and reports the
 * outcome. Only a successful response closes the dialog.
 */
package com.valbeno.resno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.enums.TicketCategory;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.TicketDTO;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.TicketCategorySpinnerAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseSpinner;
import com.valbeno.resno.view.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTicketDialog extends Dialog {
    /**
     * Kept for toasts and strings, and cast to HomeActivity on a 502 response, so a dialog built
     * from any other Context would throw ClassCastException there.
     */
    private Context context;

    private LinearLayout layoutAll;

    private BaseEditText txtTitle, txtMessage;

    private BaseButton btnSend, btnClose;

    private BaseSpinner spinnerCategory;

    private ProgressWheel progressSendTicket, progressWheel;

    /**
     * Non-cancelable progress dialog that blocks input while a request is pending.
     */
    private MessageDialog messageDialog;

    /**
     * The order here sets the spinner positions, so index 0 is the financial label.
     */
    private List<String> categories;

    /**
     * Values come from concatenating each constant with an empty string, and valueOf parses them
     * back.
     */
    private HashMap<String, String> categoriesMap;

    private TicketCategory selectedTicketCategory;

    private TicketCategorySpinnerAdapter ticketCategorySpinnerAdapter;

    public AddTicketDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.setContentView(R.layout.dialog_add_ticket);
        this.setCancelable(true);

        txtTitle = findViewById(R.id.txt_title);
        txtMessage = findViewById(R.id.txt_body);
        spinnerCategory = findViewById(R.id.spinner_category);

        btnSend = findViewById(R.id.btn_send);
        btnClose = findViewById(R.id.btn_close);

        progressWheel = findViewById(R.id.progress_wheel);
        progressSendTicket = findViewById(R.id.progress_send_ticket);

        layoutAll = findViewById(R.id.layout_all);

        messageDialog = new MessageDialog(context, DialogType.PROGRESS);
        messageDialog.setMessage(context.getString(R.string.please_wait));
        messageDialog.setCancelable(false);

        categories = new ArrayList<>();
        categories.add(context.getString(R.string.ticket_financial));
        categories.add(context.getString(R.string.ticket_technical));
        categories.add(context.getString(R.string.ticket_other));

        categoriesMap = new HashMap<>();
        categoriesMap.put(context.getString(R.string.ticket_financial), TicketCategory.FINANCIAL + "");
        categoriesMap.put(context.getString(R.string.ticket_technical), TicketCategory.TECHNICAL + "");
        categoriesMap.put(context.getString(R.string.ticket_other), TicketCategory.OTHER + "");

        // Matches the spinner's initial position 0, so a ticket sent without touching the spinner
        // takes the first category.
        selectedTicketCategory = TicketCategory.valueOf(categoriesMap.get(categories.get(0)));

        ticketCategorySpinnerAdapter = new TicketCategorySpinnerAdapter(getContext());
        ticketCategorySpinnerAdapter.setCategoryNames(categories);
        spinnerCategory.setAdapter(ticketCategorySpinnerAdapter);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTicket();
            }
        });

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list handed to the adapter, so the label at that
                // position resolves to its category through the map.
                selectedTicketCategory = TicketCategory.valueOf(categoriesMap.get(categories.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a TicketDTO from the current fields and posts it asynchronously. Invalid input only
     * shows a toast and leaves the UI unlocked.
     */
    private void sendTicket() {
        if (checkDataValid()) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

            // With finished and result both false, this hides the send button and shows both
            // progress indicators. The null message means no toast.
            onOnlineRequest(layoutAll, 0, false, false, null);
            TicketDTO ticketDTO = new TicketDTO();
            ticketDTO.setTitle(txtTitle.getText().toString());
            ticketDTO.setMsg(txtMessage.getText().toString());
            ticketDTO.setTicketCategory(selectedTicketCategory);

            serviceAPI.newTicket(ticketDTO).enqueue((Callback) new Callback<ServiceResponse>() {
                @Override
                public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                    ServiceResponse serviceResponse = response.body();
                    // Checked before the body. A 502 unlocks the UI without a toast and hands off
                    // to the activity's server-update message.
                    if (response.code() == 502) {
                        onOnlineRequest(layoutAll, 0, true, false, null);
                        ((HomeActivity) context).serverUpdateMessage();
                    } else {
                        // A null body, for example on a non-2xx reply, is reported as a connection
                        // failure.
                        if (serviceResponse != null) {
                            if (serviceResponse.getStatus() != ResponseStatus.SUCCESS) {
                                onOnlineRequest(layoutAll, 0, true, false, context.getString(R.string.connection_failed));
                            } else {
                                // The success toast is shown before dismiss(), which closes this
                                // dialog once the ticket is accepted.
                                onOnlineRequest(layoutAll, 0, true, true, context.getString(R.string.ticket_were_added));
                                dismiss();
                            }
                        } else
                            onOnlineRequest(layoutAll, 0, true, false, context.getString(R.string.connection_failed));
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse> call, Throwable t) {
                    // Network or conversion errors land here and unlock the UI with the
                    // connection-failed message.
                    try {
                        onOnlineRequest(layoutAll, 0, true, false, context.getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }
                }
            });
        } else
            Toast.makeText(context, context.getString(R.string.fill_ticket_data), Toast.LENGTH_LONG).show();
    }

    /**
     * Only checks for non-empty text, so a title of two spaces (length 2) passes.
     */
    private boolean checkDataValid() {
        return txtTitle.getText().toString().length() > 0 && txtMessage.getText().toString().length() > 0;
    }

    // Shows the result message and toggles the send button / progress indicators around a request.
    private void onOnlineRequest(@Nullable View viewToLock, int requestCode, boolean finished, boolean result, @Nullable String resultMessage) {
        // Every caller passes layoutAll, so in practice the message alone decides whether a toast
        // appears.
        if (viewToLock != null && resultMessage != null) {
            try {
                Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }

        // A call with finished false and result true changes nothing. Every finished call restores
        // the button and closes the progress dialog.
        if (!finished) {
            if (!result) {
                btnSend.setVisibility(View.GONE);
                progressSendTicket.setVisibility(View.VISIBLE);
                messageDialog.show();
            }
        } else {
            btnSend.setVisibility(View.VISIBLE);
            progressSendTicket.setVisibility(View.GONE);
            messageDialog.dismiss();
        }
    }
}
