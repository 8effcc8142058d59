/*
 * Keeps one shared OkHttp client builder for the app, preset with 90-second timeouts, a cookie jar
 * that accepts every cookie, a custom hostname verifier, the socket factory and trust manager from
 * SslManager, and two interceptors. The interceptors run in the order they are added, so
 * redirectToDstServer may rewrite the URL first and the logger then prints the request as
 * rewritten. The first getInstance call builds the builder, which also triggers SslManager's
 * setup. Every getBuilder caller gets that same builder object, so settings one caller adds are
 * seen by later callers.
 */
package com.gmail.gmaniliapp.utils.network;

import com.gmail.gmaniliapp.dst.DstHostNameVerifier;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpManager {

    private static OkHttpManager instance;
    private static OkHttpClient.Builder builder;

    private OkHttpManager() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // only request and response lines, so cookies and bodies stay out of the log
        httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);

        CookieManager cookieManager = new CookieManager();
        // The cookie manager keeps its store in memory, and every client built from this builder
        // shares this one jar.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        builder = new OkHttpClient.Builder()
                .callTimeout(90000, TimeUnit.MILLISECONDS)
                .connectTimeout(90000, TimeUnit.MILLISECONDS)
                .readTimeout(90000, TimeUnit.MILLISECONDS)
                .writeTimeout(90000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(new DstHostNameVerifier())
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(OkHttpManager::redirectToDstServer)
                .addInterceptor(httpLoggingInterceptor)
                .followSslRedirects(true)
                .sslSocketFactory(SslManager.getInstance().getSslContext().getSocketFactory(),
                        (X509TrustManager) SslManager.getInstance().getTrustManagerFactory().getTrustManagers()[0]);
    }

    /**
     * With the system property dst.server.url set (e.g. http://127.0.0.1:8089), requests for the
     * DST hosts go to that server instead, path and query kept; unset, nothing changes.
     */
    private static Response redirectToDstServer(Interceptor.Chain chain) throws IOException {
        // The property is read on every request, so it can be changed at runtime; HttpUrl.parse
        // returns null for an empty or malformed value, and then every request passes through
        // unchanged.
        HttpUrl server = HttpUrl.parse(System.getProperty("dst.server.url", ""));
        HttpUrl url = chain.request().url();
        // Only subdomains match, such as a.dii.usb.ve; the bare host dii.usb.ve has no leading dot
        // and is not redirected.
        if (server == null || !url.host().endsWith(".dii.usb.ve")) {
            return chain.proceed(chain.request());
        }
        url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }

        return instance;
    }

    public OkHttpClient.Builder getBuilder() {
        return builder;
    }
}
