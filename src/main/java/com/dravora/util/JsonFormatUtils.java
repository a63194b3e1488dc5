package com.dravora.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonFormatUtils {

    /**
     * Indents a JSON text for the log; the caller has checked that it parses.
     */
    public static String formatJson(String json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
    }
}
