package cn.rongcloud.rtc.engine.binstack.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the engine's log lines to a file once setFileLog has named one; until then write does
 * nothing.
 */
public class FileLogUtil {
    private static String logPath;

    public static synchronized void setFileLog(String path) {
        logPath = path;
    }

    /**
     * Synchronized so lines from several threads do not interleave. The file is opened in append
     * mode for each line and then closed.
     */
    public static synchronized void write(String content) {
        if (logPath == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "][" + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
