/*
 * Checks HttpUtil.getParams against exact query strings and ArithUtil.mul against whole-fen
 * results.
 */
package com.dravora.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The query string of every GET request, and the yuan-to-fen amount sent to WeChat Pay. */
public class HttpUtilTest {

    @Test
    public void queryKeepsTheMapOrderAndEncodesValues() {
        // A LinkedHashMap fixes the key order. Spaces become %20 rather than +, the comma becomes
        // %2C, and a null value leaves nothing after =.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("ver", "31");
        map.put("userPosition", "北京 天安门");
        map.put("userEndLl", "116.39,39.90");
        map.put("orderId", null);
        assertEquals("?ver=31&userPosition=%E5%8C%97%E4%BA%AC%20%E5%A4%A9%E5%AE%89%E9%97%A8"
                + "&userEndLl=116.39%2C39.90&orderId=", HttpUtil.getParams(map));
    }

    @Test
    public void noParamsGiveNoQuery() {
        assertEquals("", HttpUtil.getParams(new HashMap<String, String>()));
        assertEquals("", HttpUtil.getParams(null));
    }

    @Test
    public void yuanBecomeWholeFen() {
        assertEquals("5000", String.valueOf(ArithUtil.mul("50", 100)));
        assertEquals(1234, ArithUtil.mul("12.34", 100));
        assertEquals(10, ArithUtil.mul("0.1", 100));
        // 0.005 yuan times 100 is half a fen, which comes out as 1.
        assertEquals(1, ArithUtil.mul("0.005", 100));
    }
}
