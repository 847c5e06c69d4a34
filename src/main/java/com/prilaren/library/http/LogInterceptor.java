/*
 * An OkHttp interceptor that sends each request through unchanged and writes one debug log entry
 * per call. The entry holds the method, the URL, the headers, any form parameters and up to 1 MiB
 * of the response body. The logged body comes from a peek, so the response passed back still has
 * its body unread for the caller.
 */
package com.prilaren.library.http;

import com.blankj.utilcode.utils.LogUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Description: 拦截器
 */
public class LogInterceptor implements Interceptor {

    public static String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String method = request.method();
        StringBuilder post = null;
        // Only POST calls get a parameter section. A POST with a non-form body logs empty braces,
        // and other methods omit the section.
        if ("POST".equals(method)) {
            post = new StringBuilder();
            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                for (int i = 0; i < formBody.size(); i++) {
                    post.append(formBody.encodedName(i) + "=" + formBody.encodedValue(i) + ",");
                }
                if (post.length() > 0) {
                    // Drops the trailing comma, so a form a=1, b=2 logs as a=1,b=2.
                    post.delete(post.length() - 1, post.length());
                }
            }
        }

        StringBuilder headers = null;
        Headers requestHeaders = request.headers();
        if (requestHeaders != null) {
            headers = new StringBuilder();
            Set<String> headSet = requestHeaders.names();
            if (headSet.size() > 0) {
                for (Iterator<String> ite = headSet.iterator(); ite.hasNext(); ) {
                    String name = ite.next();
                    // Headers.get returns the last value for a repeated header name, so earlier
                    // duplicates are not logged.
                    headers.append(name).append("=").append(requestHeaders.get(name)).append(",");
                }
                if (headers.length() > 0) {
                    headers.delete(headers.length() - 1, headers.length());
                }
            }
        }

        Response original = chain.proceed(chain.request());
        // peekBody copies at most 1 MiB into a separate body, leaving the original stream for
        // downstream readers.
        ResponseBody responseBody = original.peekBody(1024 * 1024);

        LogUtils.d(TAG, String.format("【请求方法】: %s%s%s%s%s",
                method,
                "\n【请求地址】: " + request.url(),
                headers == null ? "" : "\n【请求头】: {" + headers.toString() + "}",
                post == null ? "" : "\n【请求参数】: {" + post.toString() + "}",
                "\n【返回结果】: " + responseBody.string()));

        return original;
    }

}
