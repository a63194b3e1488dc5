package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x's com.lzy.okgo.request.BaseRequest: collects the url, tag, params and
 * connect timeout of one request, then hands it on to OkGo's okhttp 3 client. The answer is
 * read on okhttp's thread and given to the StringCallback on the main thread; a cancelled call
 * gets no callback.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    protected long connectTimeout = -1;
    /** Param names in the order first given, each with its values. */
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R connTimeOut(long connTimeOut) {
        this.connectTimeout = connTimeOut;
        return (R) this;
    }

    /**
     * A null key or value is left out. isReplace (default true) replaces earlier values of key;
     * false adds value beside them.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return (R) this;
        List<String> values = params.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    /**
     * Completes builder (already tagged) with this request's url, method and body.
     */
    protected abstract Request buildRequest(Request.Builder builder);

    public void execute(final StringCallback callback) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout > 0) {
            client = client.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
        }
        Request request;
        try {
            request = buildRequest(new Request.Builder().tag(tag));
        } catch (RuntimeException e) {
            deliver(null, null, null, e, callback);
            return;
        }
        enqueue(client.newCall(request), OkGo.getInstance().getRetryCount(), callback);
    }

    private void enqueue(Call call, final int retriesLeft, final StringCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retriesLeft > 0) {
                    enqueue(call.clone(), retriesLeft - 1, callback);
                } else {
                    deliver(call, null, null, e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                Exception error = null;
                try {
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    } else {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                deliver(call, response, body, error, callback);
            }
        });
    }

    private static void deliver(final Call call, final Response response, final String body,
                                final Exception error, final StringCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) return;
                if (error == null) {
                    callback.onSuccess(body, call, response);
                } else {
                    callback.onError(call, response, error);
                }
            }
        });
    }
}
