/*
 * Shows the received push messages, stored in SharedPreferences as a JSON list of strings, one at
 * a time. The right arrow moves forward, the left arrow moves back, and OK closes the screen.
 * popupMessages holds the full list for paging, and sharedPreferencesPopupMessages is the stored
 * queue. Each message is removed from the stored queue when it is displayed.
 */
package com.valbeno.resno;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbeno.resno.activity.BaseActivity;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;

import java.util.ArrayList;

public class PopupMessageActivity extends BaseActivity {

    private BaseTextView lblMessage;
    private BaseImageView imgLeftArrow;
    private BaseImageView imgRightArrow;
    private BaseButton btnOk;

    private String message;
    private ArrayList<String> popupMessages;
    private ArrayList<String> sharedPreferencesPopupMessages;

    /**
     * Index into popupMessages of the message on screen. The paging methods keep it between 0 and
     * size-1.
     */
    private int messagePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_message);
    }

    @Override
    protected void registerWidgets() {
        lblMessage = findViewById(R.id.lbl_message);
        imgLeftArrow = findViewById(R.id.img_left_arrow);
        imgRightArrow = findViewById(R.id.img_right_arrow);
        btnOk = findViewById(R.id.btn_ok);
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        popupMessages = new Gson().fromJson(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_received_push_messsage), null), new TypeToken<ArrayList<String>>() {
        }.getType());
        // With no stored messages, neither list is created, and the arrow handlers return at once
        // because popupMessages is null.
        if (popupMessages == null || popupMessages.isEmpty()) return;
        // The stored queue is a copy, so the shown list keeps every message for paging.
        sharedPreferencesPopupMessages = new ArrayList<>(popupMessages);
        lblMessage.setText(popupMessages.get(messagePosition));
        // The shown message is removed from the stored queue as soon as it is displayed.
        removeAndSaveMessage(popupMessages.get(messagePosition));
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousMessage();
            }
        });

        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextMessage();
            }
        });
    }

    /**
     * List.remove(Object) drops only the first equal string, so each display removes one copy of a
     * repeated message. The remaining queue is then written back as JSON.
     */
    private void removeAndSaveMessage(String message) {
        sharedPreferencesPopupMessages.remove(message);
        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_received_push_messsage),
                new Gson().toJson(sharedPreferencesPopupMessages)
        );
    }

    private void nextMessage() {
        if (popupMessages == null) return;
        // Stepping past the end puts the index back on the last message. For example, with 3
        // messages, pressing at index 2 gives 3, which is reset to 2 and nothing new is shown.
        messagePosition++;
        if (messagePosition < popupMessages.size()) {
            lblMessage.setText(popupMessages.get(messagePosition));
            removeAndSaveMessage(popupMessages.get(messagePosition));
        } else {
            messagePosition = popupMessages.size() - 1;
        }
    }

    /**
     * Going back only redisplays a message, because it was already removed from the stored queue
     * when first shown. Stepping below 0 puts the index back to 0.
     */
    private void previousMessage() {
        if (popupMessages == null) return;
        messagePosition--;
        if (messagePosition >= 0) {
            lblMessage.setText(popupMessages.get(messagePosition));
        }else {
            messagePosition = 0;
        }
    }

}
