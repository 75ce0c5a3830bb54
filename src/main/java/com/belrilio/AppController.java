package com.belrilio;

import com.belrilio.network.RestApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController {
    private static Retrofit mRetrofit;


    /**
     * A client with 90-second read and connect timeouts is built on every call, but only the first
     * call's client is attached; later calls reuse the cached Retrofit.
     */
    public static RestApi RestClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .build();
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://api.listings-backend.example/v1/")
                    .client(client)
                    .build();
        }
        return mRetrofit.create(RestApi.class);
    }
}
