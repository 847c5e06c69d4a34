/*
 * Grabs a video frame as a Bitmap, saves bitmaps as files, and builds paths for new video files.
 * storeImg and getStoreVideoPath both place files under PathUtil.getCommonPath() plus today's
 * yyyyMMdd folder and an image or video subfolder, named by the current millisecond time.
 */
package com.prilaren.library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoUtil {

    /**截图
     * @param videoPath 文件名
     * @param frameTime 第几毫秒的图片
     * @return 图片
     */
    public static Bitmap getCurrentVideoBitmap(String videoPath, long frameTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            // frameTime arrives in milliseconds and getFrameAtTime takes microseconds, hence the
            // factor of 1000; a bad path or a missing frame leaves bitmap null.
            bitmap = retriever.getFrameAtTime(frameTime * 1000);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever whether or not a frame was read.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A copy of the frame is returned, or null when none was read.
        return bitmap == null ? null : Bitmap.createBitmap(bitmap);
    }


    public static String storeImg(Context context,Bitmap bmp){
        String local_path = PathUtil.getCommonPath()+TimeUtil.getToday("yyyyMMdd");
        File path = new File(local_path);
        if(!path.exists()){
            // mkdir makes only the last directory, so the common path must already exist or the
            // later write fails and null is returned.
            path.mkdir();
        }
        File appDir = new File( local_path,  "image");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        LogUtils.e("截图保存路径为：" + file.getAbsolutePath());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // This inserts a second copy into the system gallery. A failed save returns null
            // above; a failed gallery insert is only logged, and the local path is returned.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the saved file so other apps can see it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        // 保存图片地址回显
        return file.getAbsolutePath();
    }


    public static String getStoreVideoPath(String type) {
        String local_path = PathUtil.getCommonPath() + TimeUtil.getToday("yyyyMMdd");
        File path = new File(local_path);
        if (!path.exists()) {
            path.mkdir();
        }
        File appDir = new File(local_path, "video");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A bare extension such as mp4 gets a leading dot; anything already containing a dot is
        // used as is.
        if (!type.contains(".")) {
            type = "." + type;
        }
        String fileName = System.currentTimeMillis() + type;
        File file = new File(appDir, fileName);
        // Only the path is built; no file is created at it.
        return file.getAbsolutePath();
    }

}
