/*
 * Sends one payload to the trip upload endpoint through a shared OkHttpClient. send writes the
 * payload into a fresh JSONObject and enqueues the POST, and both OkHttp callbacks lead into
 * answer, which moves to the main looper of the given context. There the body is parsed, wrapped
 * in an ApiResponse with the status and passed to the listener if one is set.
 */
package com.evvirix.journey.http;

import android.content.Context;
import android.os.Handler;

import com.evvirix.journey.http.payload.BasePayload;
import com.evvirix.journey.http.util.ApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a payload's JSON to ApiHelper.tripUploadUrl in the background and gives the answer to
 * its listener on the main thread; a request that gets no answer reports status 0.
 */
public class JourneyRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single client serves every request, so OkHttp's connection pool and dispatcher threads are
     * shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final BasePayload payload;
    private ApiResponse.JourneyResponseListener responseListener;

    public JourneyRequest(BasePayload payload) {
        this.payload = payload;
    }

    public void setResponseListener(ApiResponse.JourneyResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void send(Context context) {
        // Built from the context's main looper, so the answer runs on the main thread whichever
        // thread called send.
        final Handler mainHandler = new Handler(context.getMainLooper());
        JSONObject body = new JSONObject();
        try {
            payload.toJson(body);
        } catch (JSONException e) {
            // A payload that cannot write its JSON is thrown back to the caller as an unchecked
            // exception before any request is made.
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder()
                .url(ApiHelper.tripUploadUrl)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as status 0 with an empty body.
                answer(mainHandler, 0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body here on OkHttp's background thread, so the main
                // thread only parses text.
                answer(mainHandler, response.code(), response.body().string());
            }
        });
    }

    private void answer(Handler mainHandler, final int statusCode, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // An empty or non-JSON body, as after a failure, becomes an empty object, so
                    // ApiResponse reports errorCode -1.
                    json = new JSONObject();
                }
                // The listener is read when the answer arrives, not when send was called.
                if (responseListener != null) {
                    responseListener.onResponse(new ApiResponse(statusCode, json));
                }
            }
        });
    }
}
