package com.evvirix.journey.http;

import org.json.JSONObject;

/**
 * The server's answer to a journey request: the HTTP status, the body's errorCode (0 accepted;
 * -1 when the body has none) and the body itself, an empty object when it is not JSON.
 */
public class ApiResponse extends HttpResponse {
    private int errorCode;
    private JSONObject jsonBody;

    public interface JourneyResponseListener {
        void onResponse(ApiResponse response);
    }

    public ApiResponse(int statusCode, JSONObject jsonBody) {
        this.statusCode = statusCode;
        this.jsonBody = jsonBody;
        this.errorCode = jsonBody.optInt("errorCode", -1);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JSONObject getJsonBody() {
        return jsonBody;
    }
}
