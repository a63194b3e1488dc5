package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo 2.x's com.lzy.okgo.cache.CacheMode. The app only turns caching off, so
 * NO_CACHE (always ask the network, store nothing) is the one mode.
 */
public enum CacheMode {
    NO_CACHE
}
