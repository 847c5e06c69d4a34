/*
 * Static helpers that start Glide 3 image loads into views, differing only in placeholder, fade,
 * caching, header and target settings. Every load is bound to the Context from Utils.getContext()
 * rather than to a particular Activity. Network URLs are wrapped in GlideUrl by getUrl, optionally
 * with a Cookie header, and local paths are loaded as File objects.
 */
package com.prilaren.library.utils;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.Utils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

/**
 * 封装glide 加载各种图片
 */

public class GlideUtils {
    /**
     * 默认加载方法
     */
    public static void loadImage(final String url, ImageView image) {
        // -1 is the sentinel for "no placeholder", checked in the overload below.
        loadImage(url, -1, image);
    }

    /**
     * 带加载占位图的加载图片
     */
    public static void loadImage(final String url, int loadingImage, ImageView image) {
        // Fades in over 1500 ms and logs each failure with the URL and the exception serialized as
        // JSON.
        DrawableRequestBuilder<GlideUrl> listener = Glide.with(Utils.getContext())
                .load(getUrl(url))
                .crossFade(1500)
                .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, GlideUrl model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtils.e("glide load image error " + url + " " + JSON.toJSONString(e));
                        // Returning false leaves Glide to finish the failed request in its usual
                        // way; the listener only logs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   GlideUrl model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        return false;
                    }
                });
        // Any value other than -1, including 0, is passed to Glide as a placeholder resource id.
        if (loadingImage != -1) {
            listener.placeholder(loadingImage);
        }
        listener.into(image);
    }

    /**
     * 加载网络图片，没有加载动画
     */
    public static void loadImageNoAnim(String url, ImageView image) {
        // Only the URL and target are set here; fade, placeholder and caching follow Glide's
        // defaults.
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .into(image);
    }

    public static void loadImageNotCache(String url, ImageView image) {
        // Skips both the memory cache and the disk cache, so each call fetches the image from the
        // network again.
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .crossFade(1500)
                .skipMemoryCache(true) // 不缓存到内存
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不缓存到SD卡
                .into(image);
    }

    public static void loadImage(String url, ImageView image, String cookie) {

        // The given cookie string is sent as the Cookie request header for this image.
        Glide.with(Utils.getContext())
                .load(getUrl(url, cookie))
                .crossFade(1500)
                .into(image);
    }

    public static void loadImage(String url, ImageView imageView, int defaultRes) {
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .placeholder(defaultRes)
                .crossFade(1500)
                .into(imageView);
    }

    public static void loadImageNotAnim(String url, ImageView imageView, int defaultRes) {
        // dontAnimate turns off the transition, so the loaded image replaces the placeholder at
        // once.
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .dontAnimate()
                .placeholder(defaultRes)
                .into(imageView);
    }

    /**
     * Decodes a local file and sets it as the view's background rather than as an ImageView
     * source; a null path does nothing.
     */
    public static void loadPath(String path, final View v) {
        if (path == null) {
            return;
        }
        final File file = new File(path);
        // SOURCE keeps the unmodified source data in the disk cache.
        Glide.with(Utils.getContext())
                .load(file)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ViewTarget<View, GlideDrawable>(v) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // setBackground exists only from API 16 (JELLY_BEAN), so older devices
                        // fall back to setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            this.view.setBackground(resource.getCurrent());
                        else {
                            this.view.setBackgroundDrawable(resource.getCurrent());
                        }
                    }
                });
    }

    public static void loadPath(String path, ImageView iv) {
        if (path == null) {
            return;
        }
        File file = new File(path);

        Glide.with(Utils.getContext())
                .load(file)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    public static void load(String url, ImageView iv) {
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    public static void loadCircleImg(String url, ImageView iv) {
        // Decodes to a Bitmap in ARGB_8888, which is 32 bits per pixel with alpha, and ALL caches
        // both the source and the result on disk.
        Glide.with(Utils.getContext())
                .load(getUrl(url))
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)

                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    private static GlideUrl getUrl(String url) {
        return new GlideUrl(url);
    }

    private static GlideUrl getUrl(String url, String cookie) {
        // The cookie is added unchanged as a header through LazyHeaders.
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Cookie", cookie)
                .build());
    }
}
