package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x's com.lzy.okgo.callback.StringCallback. Both methods run on the main
 * thread. onSuccess gets the body of a 2xx answer; onError gets a network failure (response
 * null), an HTTP error status (response set) or a request that could not be built (call null).
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
