/*
 * Gets a picture from the camera or the gallery and turns it into a file path under PathUtil's
 * common folder. takePhoto and pickPhoto only start the other app with this class's request codes.
 * The activity's onActivityResult must pass its arguments to onActivityResult here, which reads
 * the camera file or copies the picked content, optionally crops it, and reports the path. The
 * camera always writes the same photo.jpg, while copies and crops get new timestamped names.
 */
package com.prilaren.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Taking a photo or picking one from the gallery (started by PhotoPopWindow), and turning the
 * result into a file path.
 */
public class PhotoUtil {
    /**
     * Both codes are matched in onActivityResult, so callers must not reuse them for other
     * requests.
     */
    public static final int REQUEST_CAMERA = 301;
    public static final int REQUEST_GALLERY = 302;
    /**
     * Side, in pixels, of a cropped result when the source square is larger; smaller squares keep
     * their size.
     */
    private static final int CROP_SIZE = 400;

    public interface ResultListener {
        void onSuccess(String picPath);
    }

    /**
     * The fixed path that takePhoto hands to the camera and that onActivityResult reads back.
     */
    static File cameraFile() {
        return new File(PathUtil.getCommonPath(), "photo.jpg");
    }

    public static void takePhoto(Activity activity) {
        // The authority must match a FileProvider declared as package name plus .fileprovider,
        // whose paths cover the common folder; otherwise getUriForFile throws.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile());
        // With EXTRA_OUTPUT the camera writes into the file and returns no image in data. The
        // write grant lets the camera app use the content URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickPhoto(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_GALLERY);
    }

    /**
     * Hands the photo's path to the listener (null when it cannot be read); with crop, a square
     * cut from its middle, at most 400 px a side. Other requests and cancelled ones are ignored.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean crop, ResultListener listener) {
        // Cancelled or foreign results return here, so the listener runs only for OK camera or
        // gallery results.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera reports nothing in data, so the shared file is the only source.
            path = cameraFile().exists() ? cameraFile().getAbsolutePath() : null;
        } else if (data != null && data.getData() != null) {
            // The gallery returns a content URI, which is copied into a real file so the caller
            // gets a path.
            path = copy(activity, data.getData());
        }
        // A null path skips cropping and reaches the listener as null; a failed crop also gives
        // null.
        if (path != null && crop) {
            path = crop(path);
        }
        listener.onSuccess(path);
    }

    private static String copy(Activity activity, Uri uri) {
        // Named by the current millisecond, and given the .jpg suffix whatever the content's
        // format.
        File file = new File(PathUtil.getCommonPath(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null for some providers.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String crop(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The cut is centred. For 1200×800, side is 800 and the square starts at x=200, y=0; it is
        // then scaled to 400×400.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Only shrinks: a 300 px square stays 300 px.
        Bitmap scaled = side > CROP_SIZE ? Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true) : square;
        File file = new File(PathUtil.getCommonPath(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Always saved as JPEG at quality 90, whatever the source format.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
