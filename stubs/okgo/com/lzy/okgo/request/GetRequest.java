// Stand-in for OkGo (com.lzy.okgo), which no registry here serves: only the members this app calls.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** A GET of url, run off the main thread. */
public class GetRequest<T> {
    private final String url;
    private CacheMode cacheMode = CacheMode.DEFAULT;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public void execute(FileCallback callback) {
        new Thread(() -> {
            try (InputStream body = new URL(url).openStream()) {
                File file = callback.convertResponse(body);
                if (cacheMode != CacheMode.NO_CACHE) {
                    CacheManager.getInstance().entries.put(url, file);
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Response<>(file)));
            } catch (Exception e) {
                // A failure is only logged in this stub, unlike OkGo, which also passes it to the
                // callback's onError.
                Log.w("OkGo", "GET " + url + " failed: " + e);
            }
        }).start();
    }
}
