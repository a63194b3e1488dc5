package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A request body that writes itself as JSON. Payloads wait in the upload queue file, so they are
 * Serializable.
 */
public abstract class BasePayload implements Serializable {

    public abstract void toJson(JSONObject jsonObject) throws JSONException;
}
