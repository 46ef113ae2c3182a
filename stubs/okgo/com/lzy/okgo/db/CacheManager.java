// Stand-in for OkGo (com.lzy.okgo), which no registry here serves: only the members this app calls.
package com.lzy.okgo.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The response cache: what a request that caches fetched, by URL. */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Kept in memory here; OkGo keeps its cache in a SQLite database.
     */
    public final Map<String, Object> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        entries.clear();
    }
}
