package com.valbeno.common.network;

import com.valbeno.common.common.Constant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Generator of Retrofit API Interface in {@link ServiceGenerator#createService}, on the
 * user-service host. The headers of the latest call that gave some go with every later request of
 * every service; an entry without a value (no session yet) is not sent.
 */
public class ServiceGenerator {

    private static HashMap<String, String> headers;

    /**
     * Shared by every service; read and connect timeouts are 30 seconds each.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            if (entry.getValue() != null) {
                                requestBuilder.header(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    return chain.proceed(requestBuilder.build());
                }
            })
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * headers is usually Main.getSessionCookie().
     */
    public static <S> S createService(Class<S> serviceClass, final HashMap<String, String> headers) {
        return createService(serviceClass, headers, false);
    }

    /**
     * With financial true the service is built on the financial-service host.
     */
    public static <S> S createService(Class<S> serviceClass, final HashMap<String, String> headers, boolean financial) {
        return create(financial ? Constant.getDevelopHttpFinancialHost() : Constant.getHttpsHost(), serviceClass, headers);
    }

    static <S> S create(String baseUrl, Class<S> serviceClass, final HashMap<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            ServiceGenerator.headers = headers;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(serviceClass);
    }
}
