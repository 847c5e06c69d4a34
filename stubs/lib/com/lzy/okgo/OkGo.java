/*
 * Stand-in for OkGo 3.x (com.lzy.okgo), which the Maven registry does not serve: only the members
 * this app calls. The app sends its requests through OkHttpUtils; OkGo is only set up.
 */
package com.lzy.okgo;

import android.app.Application;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return instance;
    }

    public OkGo init(Application app) {
        context = app;
        okHttpClient = new OkHttpClient();
        return this;
    }
}
