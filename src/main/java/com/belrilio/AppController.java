/*
 * Supplies the Retrofit-based RestApi used to call the listings backend over JSON. Each call
 * builds an OkHttpClient with 90-second connect and read timeouts and an interceptor that can
 * redirect requests to another server. The Retrofit instance is created once, on the first call,
 * and is then held in a static field, so it keeps the client built on that first call.
 */
package com.belrilio;

import com.belrilio.network.RestApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController {
    private static Retrofit mRetrofit;


    public static RestApi RestClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // With the JVM property backend.url set, each request goes to that server with
                    // its path and query kept.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        HttpUrl backend = HttpUrl.parse(System.getProperty("backend.url", ""));
                        Request request = chain.request();
                        if (backend != null) {
                            request = request.newBuilder().url(request.url().newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Lazy one-time creation: the base URL and Gson converter are fixed at this point for
        // every later call.
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://api.listings-backend.example/v1/")
                    .client(client)
                    .build();
        }
        // create() returns a fresh RestApi proxy on each call, all backed by the same cached
        // Retrofit.
        return mRetrofit.create(RestApi.class);
    }
}
