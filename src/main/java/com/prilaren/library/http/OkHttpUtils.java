/*
 * Each public method builds a Request from the url and headers through request(), adds a body or
 * query, and hands it to call(), which only creates the Call on the shared client. Form, multipart
 * and query parameters are added in the maps' iteration order. Timeouts are 15 s to connect and 30
 * s to read or write.
 */
package com.prilaren.library.http;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One shared OkHttpClient (with LogInterceptor) and the request shapes the app sends. Each method
 * returns the Call unsent; callers enqueue it.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpUtils instance;

    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LogInterceptor())
                .build();
    }

    /**
     * Built lazily on first use. The method is synchronized so two threads cannot create two
     * clients, each with its own connection pool.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getmOkHttpClient() {
        return mOkHttpClient;
    }

    public Call postJson(String url, String json, Map<String, String> headers) {
        // The json string is sent as given, with the utf-8 JSON content type; nothing here checks
        // that it is valid JSON.
        return call(request(url, headers).post(RequestBody.create(JSON, json)));
    }

    public Call post(String url, Map<String, String> params, Map<String, String> headers) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are dropped rather than sent, so to the server a null field looks
                // the same as an absent one.
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return call(request(url, headers).post(form.build()));
    }

    /**
     * Multipart: each parameter as a field, the file under "file".
     */
    public Call upload(String url, String filePath, Map<String, String> params, Map<String, String> headers) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    body.addFormDataPart(param.getKey(), param.getValue());
                }
            }
        }
        // OkHttp reads the file when the call runs, not here, so a missing path fails only at that
        // point.
        File file = new File(filePath);
        // The part uses the file's own name and a generic binary type, whatever the file holds.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return call(request(url, headers).post(body.build()));
    }

    public Call get(String url, Map<String, String> params, Map<String, String> headers) {
        // url must be an absolute http or https address, because HttpUrl.parse gives null for
        // anything else.
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Unlike the post methods, null values are kept here and give the bare key with no
                // "=". Keys and values are percent-encoded, so "a b" becomes "a%20b".
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return call(request(httpUrl.build().toString(), headers).get());
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    // header() replaces any earlier value under the same name, and null values are
                    // skipped, as in the form body.
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    private Call call(Request.Builder builder) {
        return mOkHttpClient.newCall(builder.build());
    }
}
