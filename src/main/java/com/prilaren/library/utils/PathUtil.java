package com.prilaren.library.utils;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    /**
     * The app's folder on external storage, created when missing, with a trailing separator.
     */
    public static String getCommonPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Dalmevik");
        // The result of mkdirs is ignored; the path is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
