/*
 * Holds one Retrofit builder with the Jspoon converter, so responses are parsed from HTML into
 * annotated model classes. Callers share this builder and must set the base URL and client
 * themselves before build().
 */
package com.gmail.gmaniliapp.utils.network;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;
import retrofit2.Retrofit;

public class RetrofitManager {

    private static RetrofitManager instance;
    private static Retrofit.Builder builder;

    private RetrofitManager() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.addConverterFactory(JspoonConverterFactory.create());
        builder = retrofitBuilder;
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }

        return instance;
    }

    public Retrofit.Builder getBuilder() {
        return builder;
    }
}
