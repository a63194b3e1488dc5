/*
 * Implements okhttp's CookieJar itself, unlike OkGo 2.x, whose PersistentCookieStore is a
 * CookieStore that OkGo wraps in a CookieJarImpl, so this stub has no methods to list or remove
 * cookies.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Stand-in for OkGo 2.x's com.lzy.okgo.cookie.store.PersistentCookieStore: the cookies the
 * server sets are sent back on matching requests, and the ones that outlive the session are
 * kept in SharedPreferences ("okgo_cookie", one entry per domain) until they expire.
 */
public class PersistentCookieStore implements CookieJar {

    private final SharedPreferences prefs;
    /** name;domain;path -> cookie */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore() {
        prefs = OkGo.getContext().getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse("http://" + entry.getKey() + "/");
            if (url == null || !(entry.getValue() instanceof Set)) continue;
            for (Object line : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(line));
                if (cookie != null) cookies.put(key(cookie), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Set<String> domains = new HashSet<>();
        for (Cookie cookie : list) {
            cookies.put(key(cookie), cookie);
            domains.add(cookie.domain());
        }
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (String domain : domains) {
            Set<String> lines = new HashSet<>();
            for (Cookie cookie : cookies.values()) {
                if (cookie.domain().equals(domain) && cookie.persistent() && cookie.expiresAt() > now) {
                    lines.add(cookie.toString());
                }
            }
            editor.putStringSet(domain, lines);
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > now && cookie.matches(url)) matching.add(cookie);
        }
        return matching;
    }
}
