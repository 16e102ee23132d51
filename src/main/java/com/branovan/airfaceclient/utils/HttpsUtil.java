package com.branovan.airfaceclient.utils;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpsUtil {
    private static OkHttpClient sClient;

    /**
     * Builds the shared client once (platform trust, fixed timeouts) and hands it to OkHttpUtils.
     * Every helper calls it first, also from timer threads.
     */
    public static synchronized void setHttps() {
        if (sClient != null) {
            return;
        }
        sClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(sClient);
    }
}
