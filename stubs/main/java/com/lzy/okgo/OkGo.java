package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x (com.lzy.okgo.OkGo), which no registry serves. It keeps one okhttp 3
 * client with the global settings the app makes, hands each GetRequest/PostRequest on to it and
 * cancels calls by tag. Tests can wait on getOkHttpClient().dispatcher() until no call runs.
 */
public class OkGo {

    private static Application context;
    private static OkGo instance;

    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private int retryCount = 3;
    private Interceptor logging;

    private OkGo() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("OkGo.init(Application) was not called");
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Logs each request and its answer to the java.util.logging logger named tag, at level. A
     * later call replaces the earlier logging.
     */
    public OkGo debug(String tag, final Level level, final boolean isLogException) {
        final Logger logger = Logger.getLogger(tag);
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        if (logging != null) builder.interceptors().remove(logging);
        logging = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                logger.log(level, "--> " + request.method() + " " + request.url());
                try {
                    Response response = chain.proceed(request);
                    logger.log(level, "<-- " + response.code() + " " + request.url());
                    return response;
                } catch (IOException e) {
                    if (isLogException) logger.log(level, "<-- failed " + request.url(), e);
                    throw e;
                }
            }
        };
        okHttpClient = builder.addInterceptor(logging).build();
        return this;
    }

    public OkGo setConnectTimeout(long connectTimeout) {
        okHttpClient = okHttpClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkGo setReadTimeOut(long readTimeOut) {
        okHttpClient = okHttpClient.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkGo setWriteTimeOut(long writeTimeout) {
        okHttpClient = okHttpClient.newBuilder().writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /**
     * Only NO_CACHE exists here: every request goes to the network and nothing is stored, so
     * neither the mode nor the cache time changes anything.
     */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    /**
     * A call that fails with an IOException (not a cancel, not an HTTP error) is sent again up
     * to retryCount times before onError.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setCookieStore(PersistentCookieStore cookieStore) {
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieStore).build();
        return this;
    }

    /**
     * Every client derived from this one (per-request timeouts) shares its dispatcher.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Cancels the queued and running calls whose tag equals tag; they get no callback.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
