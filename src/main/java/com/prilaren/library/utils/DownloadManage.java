/*
 * Streams one HTTP resource to a local file on OkHttp's background thread and reports progress,
 * success, failure and completion through OnDownloadListener. A shared instance comes from get().
 * download() checks the URL and enqueues a GET built by OkHttpUtils. Each progress callback
 * receives the Call, which can later be passed to cancel(). Callbacks arrive off the main thread,
 * so a listener that touches UI must post that work back to it.
 */
package com.prilaren.library.utils;

import android.support.annotation.NonNull;

import com.prilaren.library.http.OkHttpUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadManage {

    /**
     * Created lazily by get() on first use and then reused for every later call.
     */
    private static DownloadManage manage;
    private final OkHttpClient okHttpClient;

    /**
     * 下载监听
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress, Call call);

        /**
         * 下载失败
         */
        void onDownloadFailed();

        /**
         * 下载完成
         */
        void onDownloadFinish();

    }

    public static DownloadManage get() {
        if (manage == null) {
            manage = new DownloadManage();
        }
        return manage;
    }

    private DownloadManage() {
        okHttpClient = new OkHttpClient();
    }

    public void download(@NonNull String url, final String saveDir, final OnDownloadListener
            listener) {
        // A null listener makes the whole request a no-op, since no outcome could be reported.
        if (listener == null) {
            return;
        }
        // 下载网络文件
        HttpUrl parseUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text that is not a valid http or https URL. In that case
        // failure is reported at once on the calling thread, and onDownloadFinish is not sent.
        if (parseUrl == null) {
            listener.onDownloadFailed();
            return;
        }
        Call downloadCall = OkHttpUtils.getInstance().get(url, null, null);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error before any response sends only onDownloadFailed;
                // onDownloadFinish is sent only from the response path below.
                Logger.e("====onFailure" + e.getMessage());
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                try {
                    // A non-2xx status is turned into an IOException so it takes the same catch
                    // and finally path as other errors: failure, then finish.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, and the progress
                    // formula below maps that to 0.
                    long total = response.body().contentLength();
                    // saveDir is opened as the output file itself, not as a folder, and an
                    // existing file at that path is overwritten.
                    File file = new File(saveDir);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // This is the truncated percent of bytes received so far: 1024 of 4096
                        // bytes gives 0.25 * 100 = 25. It fires once per chunk of up to 2048
                        // bytes, so the same percent can repeat.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        listener.onDownloading(progress, call);
                    }
                    // Success is reported after the flush but before the streams are closed in
                    // finally.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    listener.onDownloadFailed();
                } finally {
                    // Close errors are swallowed so that, once a response has arrived,
                    // onDownloadFinish always runs after either success or failure.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                    //下载完成
                    listener.onDownloadFinish();
                }
            }
        });
    }

    /**
     * 取消下载
     */
    public void cancel(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    @NonNull
    private String getNameFromUrl(String url) {
        // Returns the text after the last '/', so "a/b/app.apk" gives "app.apk". With no slash,
        // lastIndexOf is -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
