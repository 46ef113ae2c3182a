// Stand-in for OkGo (com.lzy.okgo), which no registry here serves: only the members this app calls.
package com.lzy.okgo.cache;

/**
 * OkGo's CacheMode has further modes; this stub has only two.
 */
public enum CacheMode {
    NO_CACHE, DEFAULT
}
