package com.valbeno.common.network;

import com.valbeno.common.common.Constant;

import java.util.HashMap;

/**
 * Generator of Retrofit API Interface in {@link ChatServiceGenerator#createService}, on the chat
 * host; built as {@link ServiceGenerator} builds its services.
 */
public class ChatServiceGenerator {

    public static <S> S createService(Class<S> serviceClass, final HashMap<String, String> headers) {
        return ServiceGenerator.create(Constant.getChatHost(), serviceClass, headers);
    }
}
