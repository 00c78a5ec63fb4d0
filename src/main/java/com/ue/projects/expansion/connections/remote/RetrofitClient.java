package com.ue.projects.expansion.connections.remote;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds one shared Retrofit per converter kind in static fields. getClient and getGsonClient share
 * the Gson instance, so with the same base URL, getGsonClient returns whatever the last builder
 * configured, including its headers and converters.
 */
public class RetrofitClient {

    private static Retrofit retrofitGson;
    private static Retrofit simpleRetrofit;
    private static String mGsonBaseUrl;
    private static String mScalarsBaseUrl;
    /**
     * Set when the shared Gson client was last built with headers. The next getClient(baseUrl)
     * then discards it instead of reusing a client that adds those headers.
     */
    private static boolean withHeaders;

    /**
     * Retornamos un objeto Retrofit para establecer las peticiones con respuestas JSON para parsear con Gson
     * Si se establece una baseUrl diferente a las anteriores, genera un cliente
     * nuevo para no guardar las antiguas
     * @param baseUrl la URL sobre la que se generan todas las llamadas del cliente
     * @return el objeto Retrofit generado
     */
    public static Retrofit getClient(String baseUrl) {

        // Rebuild when the base URL has changed or the cached client carries headers.
        // TextUtils.equals treats two nulls as equal.
        if ((retrofitGson != null && !TextUtils.equals(mGsonBaseUrl, baseUrl)) || withHeaders) {
            retrofitGson = null;
        }
        withHeaders = false;
        if (retrofitGson == null) {

            retrofitGson = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

        }
        mGsonBaseUrl = baseUrl;
        return retrofitGson;
    }

    /**
     * Clears only the Gson client. The scalars client and stored URLs stay, and the next getClient
     * builds a new instance.
     */
    public static void resetClient() {
        retrofitGson = null;
    }

    /**
     * Always builds a new client. The interceptor reads the headers map on each request, so later
     * changes to the map reach later requests.
     */
    public static Retrofit getClient(String baseUrl, Map<String, String> headers) {

        // Set before building so that a later getClient(baseUrl) discards this header client.
        withHeaders = true;
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());
            if (headers != null) {
                for (String header : headers.keySet()) {
                    requestBuilder.addHeader(header, headers.get(header));
                }
            }
            // addHeader appends rather than replaces, so a caller header with one of these names
            // is sent twice.
            requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
            requestBuilder.addHeader("Accept", "application/json;charset=utf-8");
            requestBuilder.addHeader("Cache-Control", "max-age=640000");

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        httpClient.connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        retrofitGson = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                .build();
        mGsonBaseUrl = baseUrl;
        return retrofitGson;
    }

    /**
     * Retornamos un objeto Retrofit para establecer las peticiones con respuestas JSON para parsear con Gson
     * Si se establece una baseUrl diferente a las anteriores, genera un cliente
     * nuevo para no guardar las antiguas
     * @param baseUrl la URL sobre la que se generan todas las llamadas del cliente
     * @return el objeto Retrofit generado
     */
    public static Retrofit getGsonClient(String baseUrl) {

        if (retrofitGson != null && !TextUtils.equals(mGsonBaseUrl, baseUrl)) {
            retrofitGson = null;
        }

        if (retrofitGson == null) {

            retrofitGson = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }

        mGsonBaseUrl = baseUrl;

        return retrofitGson;
    }

    /**
     * Retornamos un objeto Retrofit para establecer las peticiones con respuestas planas
     * @param baseUrl la URL sobre la que se generan todas las llamadas del cliente
     * @return el objeto Retrofit generado
     */
    public static Retrofit getSimpleClient(String baseUrl) {

        // The scalars client keeps its own URL, so switching URLs here never discards the Gson
        // client.
        if (simpleRetrofit != null && !TextUtils.equals(mScalarsBaseUrl, baseUrl)) {
            simpleRetrofit = null;
        }

        if (simpleRetrofit == null) {

            simpleRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

        }

        mScalarsBaseUrl = baseUrl;

        return simpleRetrofit;
    }

}
