package com.evvirix.journey.http;

/**
 * An HTTP answer: its status code, 0 when no answer came.
 */
public class HttpResponse {
    protected int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
