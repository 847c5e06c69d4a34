/*
 * Stand-in for ShareSDK (cn.sharesdk), which the Maven registry does not serve: a share service.
 * A platform shares through its app when that app is installed and reports the outcome to its
 * PlatformActionListener; without the app it reports an error, as the real SDK does.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private int shareType = SHARE_TEXT;
        private String title;
        private String text;
        private Bitmap imageData;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /**
     * Package of the app that shares for this platform.
     */
    protected abstract String getClientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (params.shareType == SHARE_WEBPAGE && (params.url == null || params.title == null)) {
            error(new IllegalArgumentException("A web page share needs a title and a url"));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            error(new IllegalStateException(getName() + "ClientNotExistException"));
            return;
        }
        // The bitmap given to setImageData is never sent: this stub shares only title, text and,
        // for a web page, the url as plain text, whereas ShareSDK can share the image itself.
        StringBuilder text = new StringBuilder();
        if (params.title != null) {
            text.append(params.title).append('\n');
        }
        if (params.text != null) {
            text.append(params.text);
        }
        if (params.shareType == SHARE_WEBPAGE) {
            text.append('\n').append(params.url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(getClientPackage())
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            error(e);
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void error(Throwable throwable) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, throwable);
        }
    }
}
