/*
 * Static logging front end over android.util.Log that prefixes every tag with "RongRTC_". Each
 * call is gated by the global threshold stcLevel, and thread_toggle can prepend the calling
 * thread's name. Some string overloads also hand "tag][content" to FileLogUtil.write. The Object,
 * formatted, Throwable and wtf overloads go to logcat only. print and println bypass the level and
 * go to standard output when sysprint_toggle is set.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FinLog {
  
    private static String DEBUG_TAG = "RongRTC_";
    
    /**
     * These values equal the android.util.Log priority constants. NO_LOG (8) is above ASSERT (7),
     * so setting it silences every level-gated call.
     */
    public static final int DEBUG = 0x0003;
    public static final int INFO = 0x0004;
    public static final int WARN = 0x0005;
    public static final int ERROR = 0x0006;
    public static final int ASSERT = 0x0007;
    public static final int NO_LOG = 0x0008;
    /**
     * A call logs only when stcLevel <= its own level; for example, with stcLevel = WARN (5), i()
     * is skipped (5 <= 4 fails) while w() logs (5 <= 5).
     */
    public static int stcLevel = DEBUG;
    public static boolean file_toggle = false;
    /**
     * Gates only print and println, which ignore stcLevel.
     */
    public static boolean sysprint_toggle = false;
    /**
     * When set, the gated string overloads prefix the message with "[threadName]".
     */
    public static boolean thread_toggle = false;
    
    public static void setLevel(int level) {
        stcLevel = level;
    }
    
    public static void i(String content) {
        if (stcLevel <= INFO) {
            Log.i(DEBUG_TAG, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
            // Without a tag, the file line starts with "][", keeping the same separator layout as
            // the tagged form.
            FileLogUtil.write( "][" + content);
        }
    }
    
    public static void i(String tag, String content) {
        if (stcLevel <= INFO) {
            Log.i(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
            FileLogUtil.write( tag + "][" + content);
        }
    }
    
    /**
     * Uses the simple class name of c as the prefix, ignores thread_toggle and writes no file
     * line; c must be non-null, or getClass throws.
     */
    public static void i(Object c, String content) {
        if (stcLevel <= INFO) {
            Log.i(DEBUG_TAG, "[" + c.getClass().getSimpleName() + "]" + content);
        }
    }
    
    public static void i(Object c, String tag, String content) {
        if (stcLevel <= INFO) {
            Log.i(DEBUG_TAG + tag, "[" + c.getClass().getSimpleName() + "]" + content);
        }
    }
    
    public static void i(String tag,String format, Object... args) {
        if (stcLevel <= INFO) {
            // String.format runs only after the level check passes, so suppressed calls pay no
            // formatting cost. This output is not written to file.
            String content = String.format(format, args);
            Log.i(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
        }
    }
    /**
     * Debug calls delegate to i(), so they are logged at INFO priority under the INFO threshold;
     * setting stcLevel to DEBUG or INFO gives the same output.
     */
    public static void d(String tag, String content) {
        i(tag, content);
    }

    public static void d(String content) {
        i(content);
    }

    public static void w(String tag, String content) {
        if (stcLevel <= WARN) {
            Log.w(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
            FileLogUtil.write( tag + "][" + content);
        }
    }

    /**
     * Throwable overloads log to logcat only; no file line is written.
     */
    public static void w(String tag, Throwable e) {
        if (stcLevel <= WARN) {
            Log.w(DEBUG_TAG + tag,e);
        }
    }

    public static void w(String tag, String content, Throwable e) {
        if (stcLevel <= WARN) {
            Log.w(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content, e);
        }
    }

    public static void e(String content) {
        if (stcLevel <= ERROR) {
            Log.e(DEBUG_TAG, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
            FileLogUtil.write( "][" + content);
        }
    }

    public static void e(String tag, String content) {
        if (stcLevel <= ERROR) {
            Log.e(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
            FileLogUtil.write( tag + "][" + content);
        }
    }
    public static void e(String tag,Exception exception) {
        if (stcLevel <= ERROR) {
            // The stack-trace text is built separately for the logcat call and for the file write.
            Log.e(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + getErrorInfoFromException(exception)) : getErrorInfoFromException(exception));
            FileLogUtil.write( tag + "][" + getErrorInfoFromException(exception));
        }
    }
    /**
     * Renders the full stack trace as text framed by CRLF pairs; if rendering fails, a fixed
     * marker string is returned instead.
     */
    private static String getErrorInfoFromException(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String errorInfo = "\r\n" + sw.toString() + "\r\n";
            sw.close();
            pw.close();
            return errorInfo;
        } catch (Exception e2) {
            return "ErrorInfoFromException";
        }
    }

    public static void e(String tag, String content, Throwable e) {
        if (stcLevel <= ERROR) {
            Log.e(DEBUG_TAG + tag, thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content, e);
        }
    }

    /**
     * The wtf overloads are gated by ASSERT, add no thread prefix and write nothing to file.
     */
    public static void wtf(String tag, String msg) {
        if (stcLevel <= ASSERT) {
            Log.wtf(DEBUG_TAG + tag, msg);
        }
    }

    public static void wtf(String tag, Throwable tr) {
        if (stcLevel <= ASSERT) {
            Log.wtf(DEBUG_TAG + tag, tr);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (stcLevel <= ASSERT) {
            Log.wtf(DEBUG_TAG + tag, msg, tr);
        }
    }
    
    public static void print(Object content) {
        if (sysprint_toggle) {
            System.out.print(thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
        }
    }
    
    public static void println(Object content) {
        if (sysprint_toggle) {
            System.out.println(thread_toggle ? ("[" + getCurrentThreadName() + "]" + content) : content);
        }
    }
    
    private static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }
    
}
