package com.gmail.gmaniliapp.utils.network;

import n.s;

/**
 * Builds the builder once; every caller of getBuilder gets that same instance.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    private static s.b builder;

    private RetrofitManager() {
        s.b retrofitBuilder = new s.b();
        retrofitBuilder.a(m.a.b.a.f());
        builder = retrofitBuilder;
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }

        return instance;
    }

    public s.b getBuilder() {
        return builder;
    }
}
