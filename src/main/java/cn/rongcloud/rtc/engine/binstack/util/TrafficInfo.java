/*
 * Measures network traffic through TrafficStats. The per-UID receive and total counters cover this
 * app's uid, while the send counter covers the whole device. Each speed method turns the byte
 * difference since its own previous call into KB, rounded to one decimal. startCalculateNetSpeed
 * seeds the three baselines and starts a Timer that posts a NetSpeed in a what=1 Message to the
 * Handler each second; stopCalculateNetSpeed cancels it. uid is static, so each constructor
 * overwrites it for every instance.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficInfo {

  private static final String LOG_TAG = "test";
  static int uid;
  private static TrafficInfo instance;
  /**
   * Same value TrafficStats returns when a counter is unavailable.
   */
  private static final int UNSUPPORTED = -1;
  private Context mContext;
  private Handler mHandler;
  /**
   * A baseline of 0 means "not yet seeded"; the next speed call then uses the current reading,
   * giving a delta of 0.
   */
  private long preRxBytes = 0;
  private long preTxBytes = 0;
  private long preRTxBytes = 0;
  private Timer mTimer = null;
  /**
   * Ticks between reports; with a frequency of 1, every one-second tick reports.
   */
  private final int UPDATE_FREQUENCY = 1;
  private int times = 1;

  /**
   * Inner, non-static class, so each NetSpeed belongs to a TrafficInfo; its values are KB since
   * the previous reading.
   */
  public class NetSpeed {

    public double sendSpeed;
    public double rcvSpeed;
    public double totalSpeed;
  }

  public TrafficInfo(Context context, Handler handler) {
    mContext = context;
    mHandler = handler;
    uid = getUid();
  }

  public TrafficInfo(Context context, Handler handler, int uid) {
    mContext = context;
    mHandler = handler;
    this.uid = uid;
  }

  /**
   * Later calls return the first instance and ignore their arguments.
   */
  public static TrafficInfo getInstant(Context context, Handler handler) {
    if (instance == null) {
      instance = new TrafficInfo(context, handler);
    }
    return instance;
  }

  //总流量
  public long getTrafficInfo() {
    long rcvTraffic = getRcvTraffic();
    long sndTraffic = getSndTraffic();
    // If either direction is unsupported the total is -1 rather than a partial sum.
    if (rcvTraffic == UNSUPPORTED || sndTraffic == UNSUPPORTED) {
      return UNSUPPORTED;
    }
    return (rcvTraffic + sndTraffic);
  }

  //下行流量
  public long getRcvTraffic() {
    long info = TrafficStats.getUidRxBytes(uid);
    return (info == UNSUPPORTED ? UNSUPPORTED : (info));
  }

  //上行流量
  public long getSndTraffic() {
    long info = TrafficStats.getUidTxBytes(uid);
    return (info == UNSUPPORTED ? UNSUPPORTED : (info));
  }

  /**
   * These two counters cover all apps on the device, not only this uid.
   */
  public static long getNetworkRxBytes() {
    return TrafficStats.getTotalRxBytes();
  }

  public static long getNetworkTxBytes() {
    return TrafficStats.getTotalTxBytes();
  }

  /*
    * 计算每秒上行速度
    */
  public double getNetSendSpeed() {
    // Example: 5120 more device-wide bytes sent since the last call gives 5.0. Deltas above 10000
    // KB or below zero return 0.0, and the baseline still moves to the new reading.
    double netSpeed = 0.0;
    long nowTotalTxBytes = getNetworkTxBytes();
    if (preTxBytes == 0) {
      preTxBytes = nowTotalTxBytes;
    }
    long caclBytes = nowTotalTxBytes - preTxBytes;
    preTxBytes = nowTotalTxBytes;
    double speed = (double) caclBytes / 1024;
    if ((speed > 10000) || speed < 0.0) {
      return netSpeed;
    } else {
      speed = new BigDecimal(speed).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    netSpeed = speed;
    return netSpeed;
  }

  /**
   * Same delta and rounding rules as the send speed, but uses the per-UID receive counter.
   */
  public double getNetRcvSpeed() {
    double netSpeed = 0.0;
    long nowTotalRxBytes = getRcvTraffic();
    if (preRxBytes == 0) {
      preRxBytes = nowTotalRxBytes;
    }
    long caclBytes = nowTotalRxBytes - preRxBytes;
    preRxBytes = nowTotalRxBytes;
    double speed = (double) caclBytes / 1024;
    if ((speed > 10000) || speed < 0.0) {
      return netSpeed;
    } else {
      speed = new BigDecimal(speed).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    netSpeed = speed;
    return netSpeed;
  }

  /**
   * Uses the per-UID send+receive total; if either counter is unsupported, both readings are -1
   * and the delta is 0.
   */
  public double getNetTotalSpeed() {
    double netSpeed = 0.0;
    long nowTotalBytes = getTrafficInfo();
    if (preRTxBytes == 0) {
      preRTxBytes = nowTotalBytes;
    }
    long caclBytes = nowTotalBytes - preRTxBytes;
    preRTxBytes = nowTotalBytes;
    double speed = (double) caclBytes / 1024;
    if ((speed > 10000) || speed < 0.0) {
      return netSpeed;
    } else {
      speed = new BigDecimal(speed).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    netSpeed = speed;
    return netSpeed;
  }

  //开始计算网速
  public void startCalculateNetSpeed() {
    // Baselines must match the counters each speed method reads.
    preTxBytes = getNetworkTxBytes();
    preRxBytes = getRcvTraffic();
    preRTxBytes = getTrafficInfo();
    // Cancels any running timer so repeated starts do not stack timers.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    if (mTimer == null) {
      mTimer = new Timer();
      // The task runs on the Timer's own thread, first after 1 s and then every 1 s; the Handler
      // delivers the message on its own looper.
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (times == UPDATE_FREQUENCY) {
            Message msg = new Message();
            msg.what = 1;
            // Each report gets its own NetSpeed, so the handler never sees a later tick's values.
            NetSpeed ns = new NetSpeed();
            ns.sendSpeed = getNetSendSpeed();
            ns.rcvSpeed = getNetRcvSpeed();
            ns.totalSpeed = getNetTotalSpeed();
            msg.obj = ns;
            mHandler.sendMessage(msg);
            times = 1;
          } else {
            times++;
          }
        }
      }, 1000, 1000);
    }
  }

  /*
    * 停止计算网速的计时器
    */
  public void stopCalculateNetSpeed() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  /*
    * 获得uid
    */
  public int getUid() {
    // Stays -1 if the package lookup fails.
    int uid = -1;
    try {
      PackageManager pm = mContext.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(),
          PackageManager.GET_ACTIVITIES);
      uid = ai.uid;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return uid;
  }
}
