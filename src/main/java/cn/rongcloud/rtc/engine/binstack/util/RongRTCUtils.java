/*
 * Static helpers for the RTC engine. ping runs the system ping command through executeCommand and
 * parses each reply's delay into a SnifferModule. executeCommand waits for a process on a Worker
 * thread for at most 20 s. The rest opens an HTTP download stream, rounds doubles with BigDecimal,
 * and, in setVideoMode, maps the configured width and height to minimum and maximum bitrates in
 * RongRTCContext.ConfigParameter. The public static fields are shared, mutable state for the whole
 * process.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeoutException;

public class RongRTCUtils {

  /**
   * Set to true at the end of each setVideoMode call that does not throw, even when the size
   * matched no case.
   */
  public static boolean VIDEOMODE = false;
  public static boolean isMediaStreamTiny = false;
  /**
   * These two fields copy the config values once, when the class is initialised; later changes to
   * ConfigParameter do not reach them.
   */
  public static int ProfileVideoWidth = RongRTCContext.ConfigParameter.videoWidth;
  public static int ProfileVideoHeight = RongRTCContext.ConfigParameter.videoHeight;

  /**
   * Blocks on waitFor in its own thread so that executeCommand can bound the wait with join; exit
   * stays null until the process has ended.
   */
  private static class Worker extends Thread {

    private final Process process;
    private Integer exit;

    private Worker(Process process) {
      this.process = process;
    }

    @Override
    public void run() {
      try {
        exit = process.waitFor();
      } catch (InterruptedException ignore) {
        // If interrupted, exit stays null, which executeCommand treats as "not finished".
        return;
      }
    }
  }

  /**
   * Reads the output only after the process has ended. A count that is not a number throws
   * NumberFormatException out of this method, because it is parsed before the try.
   */
  public static SnifferModule ping(String ipAddr, String deadline, String count, String packetSize) {
    FinLog.d("Sniffer Ping Test Start------");
    SnifferModule sm = new SnifferModule();
    int pingCount = Integer.valueOf(count);
    sm.ArrayDelay = new float[pingCount];
    for (int i = 0; i < sm.ArrayDelay.length; i++) {
      // Each slot starts at -1 so replies that never arrive stay -1; with count "3" and two
      // replies of 12.3 ms and 15 ms the array ends as [12.3, 15.0, -1.0].
      sm.ArrayDelay[i] = -1.0f;
    }
    int index = 0;
    StringBuffer response = new StringBuffer();
    sm.HostAddr = ipAddr;
    Process p;
    String command = "ping -c " + count + " -s " + packetSize + " -w " + deadline + " " + sm.HostAddr;

    FinLog.d("Sniffer Ping Test " + command);
    try {
      // A null result means ping did not end within 20 s and has been destroyed; no lines are read
      // and every delay stays -1.
      p = executeCommand(command);
      if (p != null) {
        InputStream in = p.getInputStream();
        BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

        while (true) {
          String line = inBr.readLine();
          if (line == null) {
            break;
          }
          response.append(line).append("\r\n");
          FinLog.d("Sniffer Ping Test: " + line);
          int startIndex = line.indexOf("time=");
          if (line.contains("time=")) {
            int endIndex = line.indexOf(" ms");
            // Takes the text between "time=" and " ms", so "... time=23.4 ms" yields "23.4".
            String tempTime = line.substring(startIndex + "time=".length(), endIndex);
            if (!TextUtils.isEmpty(tempTime)) {
              sm.ArrayDelay[index] = Float.valueOf(tempTime);
              index++;
            }
          }
        }
        inBr.close();
        p.destroy();
      }

    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable ignore) {
    }

    return sm;
  }

  /**
   * Only a 3 s connect timeout is set. The caller receives the response body stream and must close
   * it.
   */
  public static InputStream downLoadFromUrl(String urlStr)
      throws IOException {
    URL url = new URL(urlStr);
    HttpURLConnection conn = (HttpURLConnection) url
        .openConnection();
    conn.setConnectTimeout(3 * 1000);

    conn.setRequestProperty(
        "User-Agent",
        "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
    return conn.getInputStream();
  }

  public static String byteArrayToStr(byte[] byteArray) {
    if (byteArray == null) {
      return null;
    }
    // Decodes with the platform default charset.
    return new String(byteArray);
  }

  /**
   * Divides to 4 decimal places, rounding half up: div(2, 3) gives 0.6667. A zero divisor throws
   * ArithmeticException, and NaN or infinite inputs throw NumberFormatException from the
   * BigDecimal constructor.
   */
  public static double div(double vl1, double vl2) {
    BigDecimal b1 = new BigDecimal(vl1);
    BigDecimal b2 = new BigDecimal(vl2);
    return b1.divide(b2, 4, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  public static double formatDouble4(double d) {
    // Example: 1.23456 becomes 1.2346.
    BigDecimal bg = new BigDecimal(d).setScale(4, BigDecimal.ROUND_HALF_UP);
    return bg.doubleValue();
  }

  /**
   * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. A result outside the int range
   * makes parseInt throw NumberFormatException.
   */
  public static int getInt(double d) {
    int in = Integer.parseInt(new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP)
        .toString());
    return in;
  }

  /**
   * Starts the command and waits up to 20000 ms for it to exit. It returns the finished process,
   * whose output is still readable, or destroys the process and returns null on timeout or
   * interruption.
   */
  public static Process executeCommand(String command)
      throws IOException, InterruptedException, TimeoutException {
    Process process = Runtime.getRuntime().exec(command);
    Worker worker = new Worker(process);
    worker.start();
    try {
      worker.join(20000);
      if (worker.exit != null) {
        return process;
      }
    } catch (InterruptedException ex) {
      worker.interrupt();
      // Restores the caller's interrupt flag, which the catch cleared.
      Thread.currentThread().interrupt();
    }
    process.destroy();
    return null;
  }
  /**
   * The switch key is width, then "x", then height. For example, width 360 and height 640 with
   * VideoModeHighresolution set minRate 250 and maxRate 400; any other mode gives minRate 100.
   */
  public static void setVideoMode(RongRTCEngine.TEnumVideoMode videoMode) {
    try {
      StringBuffer videoModel = new StringBuffer();
      videoModel.append(RongRTCContext.ConfigParameter.videoWidth);
      videoModel.append("x").append(RongRTCContext.ConfigParameter.videoHeight);
      FinLog.i("setVideoMode =" + videoModel.toString());
      switch (videoModel.toString()) {
        case "144x256":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 120 : 100;
          RongRTCContext.ConfigParameter.maxRate = 240;
          break;
        case "240x320":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 150 : 100;
          RongRTCContext.ConfigParameter.maxRate = 320;
          break;
        case "368x480":

          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 200 : 100;
          RongRTCContext.ConfigParameter.maxRate = 350;
          break;
        case "360x640":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 250 : 100;
          RongRTCContext.ConfigParameter.maxRate = 400;
          break;
        case "480x640":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 350 : 100;
          RongRTCContext.ConfigParameter.maxRate = 500;
          break;
        case "480x720":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 400 : 100;
          RongRTCContext.ConfigParameter.maxRate = 600;
          break;
        case "720x1280":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 750 : 100;
          RongRTCContext.ConfigParameter.maxRate = 1500;
          break;
        case "1088x1920":
          RongRTCContext.ConfigParameter.minRate = (videoMode == RongRTCEngine.TEnumVideoMode.VideoModeHighresolution) ? 1500 : 100;
          RongRTCContext.ConfigParameter.maxRate = 2500;
          break;
        // Unlisted sizes leave both rates as they were.
        default:
          break;
      }
      VIDEOMODE = true;
    } catch (Exception e) {
      e.printStackTrace();
      FinLog.i("Setting up local video mode to send errors." + e.getMessage());
    }
  }
}
