/*
 * Builds Retrofit service proxies against the AVM base address with Gson conversion. Each
 * createService call copies a shared OkHttp configuration with 30-second timeouts and may add an
 * interceptor that sets the given headers. It then adds BASIC logging and installs the resulting
 * client on one shared Retrofit builder. Finally it builds a Retrofit from that builder and
 * creates the proxy.
 */
package com.valbeno.common.network;

import com.valbeno.common.common.Constant;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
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
 * Generator of Retrofit API Interface in {@link ServiceGeneratorAVM#createService}
 */
@SuppressWarnings("ConstantConditions")
public class ServiceGeneratorAVM {


    /**
     * Shared by every createService call, which copies it; read and connect timeouts are 30
     * seconds each.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS);
    /**
     * The base URL is fixed at class initialisation, so the resno.server property must be set
     * before this class is first used.
     */
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(Constant.getAVMHttpsHost())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Passing null headers skips the header interceptor entirely.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    public static <S> S createService(Class<S> serviceClass, final HashMap<String, String> headers) {
        // A copy of the shared builder, so each service gets only its own interceptors.
        OkHttpClient.Builder httpClient = ServiceGeneratorAVM.httpClient.build().newBuilder();
        CookieManager cookieManager = new CookieManager();

        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // A null or empty map adds no header interceptor; only logging is installed.
        if (headers != null && !headers.isEmpty()) {

            // Added before the logging interceptor, so it runs first and logging sees the request
            // with headers applied.
            httpClient.interceptors().add(new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();

                    // header() replaces any existing value of the same name. The caller's map is
                    // read on each request, so later changes to it reach later requests.
                    for (Map.Entry<String, String> entry : headers.entrySet()) {

                        requestBuilder.header(entry.getKey(), entry.getValue());

                    }
                    requestBuilder.method(original.method(), original.body());

                    return chain.proceed(requestBuilder.build());

                }

            });

        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(logging);
        // Swaps the client on the shared builder; build() below fixes this client into the
        // Retrofit for this service.
        builder.client(httpClient.build());

        return builder.build().create(serviceClass);

    }

}
