/*
 * Wraps the real-time audio/video engine behind one shared instance. Static setup writes the
 * server URL and certificates into the signaling managers. The setters write into the shared
 * static RongRTCContext.ConfigParameter, and instance methods forward work to RongRTCContext's
 * audio/video client and its signaling manager. Calls are meant to go init, then parameters and
 * views, then joinChannel, and finally leaveChannel, which tears down renders, the call and the
 * client. The signaling join runs on a shared LooperExecutor and view binding on the main thread;
 * most other calls act on the caller's thread and do nothing while no client exists.
 */
package cn.rongcloud.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import cn.rongcloud.rtc.core.voiceengine.BuildInfo;
import cn.rongcloud.rtc.engine.binstack.util.FileLogUtil;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;
import cn.rongcloud.rtc.engine.binstack.util.NetworkUtils;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;
import cn.rongcloud.rtc.engine.connection.RongRTCAudioSender;
import cn.rongcloud.rtc.engine.connection.RongRTCVideoSender;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.signal.SignalSnifferManager;
import cn.rongcloud.rtc.engine.signal.SignalTransferManager;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RongRTCEngine {

  /**
   * Keys read by setVideoParameters; for each key it handles, the value must have the type that
   * method casts it to, e.g. a Boolean for KEY_IS_AUDIO_ONLY and a RongRTCVideoProfile for
   * KEY_VIDEO_PROFILE.
   */
  public static class ParameterKey {
    //是否是音频 false：音视频 true：音频
    public static final String KEY_IS_AUDIO_ONLY = "IS_AUDIO_ONLY";
    //视频Profile RongRTCVideoProfile
    public static final String KEY_VIDEO_PROFILE = "VIDEO_PROFILE";
    //视频最大码率
    public static final String KEY_VIDEO_MAX_RATE = "VIDEO_MAX_RATE";
    //视频最小码率
    public static final String KEY_VIDEO_MIN_RATE = "VIDEO_MIN_RAT";
    //用户类型 观察者还是正常用户
    public static final String KEY_USER_TYPE = "KEY_USER_TYPE";

    public static final String KEY_VIDEO_CODECS = "KEY_VIDEO_CODECS";
    public static final String KEY_MEDIA_ID = "KEY_MEDIA_ID";
    public static final String KEY_IS_SRTP_USED = "KEY_IS_SRTP_USED";// rtp packet的加密
    public static final String KEY_IS_BEAUTY_FILETER_USED = "KEY_IS_BEAUTY_FILETER_USED";
    public static final String KEY_TINYSTREAMENABLED = "KEY_TINY_STREAM_ENABLE";
  }

  /**
   * setVideoParameters stores the constant itself in ConfigParameter.userType, and
   * observerRequestBecomeNormalUser compares against it; the long code is only reachable through
   * getValue().
   */
  public static enum UserType {
    RongRTC_User_Normal(1),
    RongRTC_User_Observer(2),
    RongRTC_User_Host(3);

    long value;

    UserType(long val) {
      value = val;
    }

    public long getValue() {
      return value;
    }
  }

  /**
   * getValue() becomes the device argument of turnTalkType, manageAction and channelAnswer; None
   * (-1) goes with answers that do not concern a device.
   */
  public static enum RongRTCDeviceType {
    Camera(1),
    Microphone(2),
    CameraAndMicrophone(3),
    None(-1);

    int value;

    RongRTCDeviceType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public static enum RongRTCConnectionMode {
    TCP, QUIC
  }

  /**
   * getValue() becomes the answer-type argument of channelAnswer and selects which request is
   * being answered; InviteToOpen and InviteToClose are picked by the open flag in
   * answerHostControlUserDevice.
   */
  public static enum RongRTCAnswerType {
    UpgradeToNormal(1),
    RequestUpgradeToNormal(2),
    InviteToOpen(3),
    DegradeToObserver(4),
    InviteToClose(5);

    int value;

    RongRTCAnswerType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Codes repeat across groups, e.g. 1 is DegradeToObserver, RequestUpgradeToNormal, InviteToOpen
   * and Accept, so a number only means something with the call it goes to: changeRole takes the
   * first three, apply the next three, manageAction InviteToOpen or Close, and channelAnswer
   * Accept or Deny. The constants stay distinct objects; only getValue() collides.
   */
  public static enum RongRTCActionType {
    DegradeToObserver(1),
    UpgradeToNormal(2),
    RemoveUser(3),
    RequestUpgradeToNormal(1),
    GetHostAuthority(2),
    GetInviteUrl(3),
    InviteToOpen(1),
    Close(2),
    Accept(1),
    Deny(2),
    None(-1);

    int value;

    RongRTCActionType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public static enum RongRTCAnswerActionType {
    Accept(1),
    Deny(2),
    Busy(4);

    int value;

    RongRTCAnswerActionType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * videoProfile
   */
  public static enum RongRTCVideoProfile {
    //Invalid profile.
    RONGRTC_VIDEO_PROFILE_INVALID(0, 0, 0),
    //144P 15FPS
    RONGRTC_VIDEO_PROFILE_144P_15f(144, 256, 15),
    //144P 24FPS
    RONGRTC_VIDEO_PROFILE_144P_24f(144, 256, 24),
    //144p 30FPS
    RONGRTC_VIDEO_PROFILE_144P_30f(144, 256, 30),
    //240P 15FPS
    RONGRTC_VIDEO_PROFILE_240P_15f(240, 320, 15),
    //240P 24FPS
    RONGRTC_VIDEO_PROFILE_240P_24f(240, 320, 24),
    //240P 30FPS
    RONGRTC_VIDEO_PROFILE_240P_30f(240, 320, 30),
    //360p 15FPS
    RONGRTC_VIDEO_PROFILE_360P_15f_1(368, 480, 15),
    //360p 24FPS
    RONGRTC_VIDEO_PROFILE_360P_24f_1(368, 480, 24),
    //360p 30FPS
    RONGRTC_VIDEO_PROFILE_360P_30f_1(368, 480, 30),
    //360p 15FPS
    RONGRTC_VIDEO_PROFILE_360P_15f_2(368, 640, 15),
    //360p 24FPS
    RONGRTC_VIDEO_PROFILE_360P_24f_2(368, 640, 24),
    //360p 30FPS
    RONGRTC_VIDEO_PROFILE_360P_30f_2(368, 640, 30),
    //480p 15FPS
    RONGRTC_VIDEO_PROFILE_480P_15f_1(480, 640, 15),
    //480p 24FPS
    RONGRTC_VIDEO_PROFILE_480P_24f_1(480, 640, 24),
    //480p 30FPS
    RONGRTC_VIDEO_PROFILE_480P_30f_1(480, 640, 30),
    //480p 15FPS
    RONGRTC_VIDEO_PROFILE_480P_15f_2(480, 720, 15),
    //480p 24FPS
    RONGRTC_VIDEO_PROFILE_480P_24f_2(480, 720, 24),
    //480p 30FPS
    RONGRTC_VIDEO_PROFILE_480P_30f_2(480, 720, 30),
    //720P 15fps
    RONGRTC_VIDEO_PROFILE_720P_15f(720, 1280, 15),
    //720P 24fps
    RONGRTC_VIDEO_PROFILE_720P_24f(720, 1280, 24),
    //720P 30fps
    RONGRTC_VIDEO_PROFILE_720P_30f(720, 1280, 30),
    //1080P 15fps
    RONGRTC_VIDEO_PROFILE_1080P_15f(1088, 1920, 15),
    //1080P 24fps
    RONGRTC_VIDEO_PROFILE_1080P_24f(1088, 1920, 24),
    //1080P 30fps
    RONGRTC_VIDEO_PROFILE_1080P_30f(1088, 1920, 30);

    /**
     * The first constructor argument is kept as width and the second as height, so
     * RONGRTC_VIDEO_PROFILE_360P_15f_1 gives width 368, height 480, fps 15; these three values are
     * copied unchanged into ConfigParameter.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;

    RongRTCVideoProfile(int videoWidth,
                        int videoHeight,
                        int videoFps) {
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      this.videoFps = videoFps;
    }

    public int getVideoHeight() {
      return videoHeight;
    }

    public int getVideoFps() {
      return videoFps;
    }

    public int getVideoWidth() {
      return videoWidth;
    }
  }

  /**
   * 视频编码的格式
   */
  public static enum RongRTCVideoCodecs {
    /**
     * setVideoParameters turns VP8 into the string "VP8" and any other value into "H264".
     */
    VP8, H264
  }

  /**
   * 视频的模式 顺滑 or 高清
   */
  public static enum TEnumVideoMode {
    /**
     * Passed to RongRTCUtils.setVideoMode by setVideoMode, which then renegotiates the own
     * connection.
     */
    VideoModeSmooth(0),
    VideoModeHighresolution(1);

    int value;

    TEnumVideoMode(int val) {
      value = val;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Shared by every caller; getInstance and init ask it to start on each call, and joinChannel
   * queues the signaling join on it.
   */
  private static LooperExecutor looperExecutor = new LooperExecutor();
  private static String TAG = RongRTCEngine.class.getSimpleName();

  /**
   * Set only through KEY_TINYSTREAMENABLED in setVideoParameters and read through the static
   * getter below; it stays false until that key is passed and is not reset by leaveChannel.
   */
  private static boolean createTinyStreamEnabled = false;

  public static boolean getCreateTinyStreamEnabledState() {
    return createTinyStreamEnabled;
  }

  /**
   * Creates the single engine on first use and returns the same object afterwards; the executor
   * start request is made on every call, not only the first.
   */
  public static RongRTCEngine getInstance() {
    looperExecutor.requestStart();
    if (instance == null) {
      instance = new RongRTCEngine();
    }
    return instance;
  }

  private static RongRTCEngine instance = null;
  /**
   * These listeners are only stored and handed back by the getters below; other engine parts fetch
   * them through getInstance to deliver events.
   */
  private RongRTCEngineEventHandler handler = null;
  private RongRTCEngineChannelManageEventHandler channelManageEventHandler = null;
  private RongRTCEngineVideoFrameListener videoFrameListener = null;
  /**
   * Filled by createVideoSender and createAudioSender; leaveChannel drops the video sender but
   * keeps the audio sender.
   */
  private RongRTCVideoSender rongRTCVideoSender;
  private RongRTCAudioSender rongRTCAudioSender;

  private RongRTCEngine() {
  }

  /**
   * RongRTC 初始化制定VOIP 地址
   *
   * @param context          手机端的context
   * @param VOIPServerAddress VOIP地址
   */
  public static synchronized RongRTCEngine init(Context context, String VOIPServerAddress) {
    // Context setup runs only while RongRTCContext.appContext is unset, so a repeated init keeps
    // the first context but still rewrites the server address; the return value is the same object
    // getInstance gives.
    looperExecutor.requestStart();
    if (RongRTCContext.getInstance() != null && RongRTCContext.appContext != null) {
      //do nothing
    } else {
      RongRTCContext.getInstance().initial(context);
    }
    setVOIPServerAddress(VOIPServerAddress);
    return RongRTCEngine.getInstance();
  }

  /**
   * The same normalised URL from NetworkUtils.VOIPServerAddressConfig goes to both static
   * signaling fields, so transfer and sniffer always point at one server.
   */
  public static void setVOIPServerAddress(String VOIPAddress) {
    String url = NetworkUtils.VOIPServerAddressConfig(VOIPAddress);
    SignalTransferManager.cmpServerUrl = url;
    SignalSnifferManager.snifferServerUrl = url;
  }

  /**
   * The streams are kept as given in static fields, the first for transfer and the second for
   * sniffing; nothing reads them here.
   */
  public static void setCertificate(InputStream transferCa, InputStream snifferCa) {
    SignalTransferManager.certificate = transferCa;
    SignalSnifferManager.certificate = snifferCa;
  }

  public void setRongRTCEngineEventHandler(RongRTCEngineEventHandler handler) {
    this.handler = handler;
  }

  private void setChannelManageEventHandler(RongRTCEngineChannelManageEventHandler handler) {
    this.channelManageEventHandler = handler;
  }

  public RongRTCEngineEventHandler getRongRTCEngineEventHandler() {
    return handler;
  }

  public RongRTCEngineChannelManageEventHandler getChannelManageEventHandler() {
    return channelManageEventHandler;
  }

  public void setVideoFrameListener(RongRTCEngineVideoFrameListener listener) {
    this.videoFrameListener = listener;
  }

  public RongRTCEngineVideoFrameListener getVideoFrameListener() {
    return videoFrameListener;
  }

  /**
   * RongRTC外部传入的视频参数
   *
   * @param videoParameters 视频参数集合
   *                        参数为键值对
   *                        需要哪些参数就设置哪些参数
   */
  public void setVideoParameters(Map<String, Object> videoParameters) {
    // Each entry is cast inside its own try. A value of the wrong type, or a null unboxed to
    // boolean, throws; the exception is printed, that entry is skipped, and the remaining entries
    // are still applied. Keys with no branch below are ignored.
    Iterator _it = videoParameters.entrySet().iterator();
    while (_it.hasNext()) {
      try {
        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) _it.next();
        if (ParameterKey.KEY_IS_AUDIO_ONLY.equals(entry.getKey())) {
          boolean isAudioOnly = (boolean) entry.getValue();
          RongRTCContext.ConfigParameter.isAudioOnly = isAudioOnly;
        } else if (ParameterKey.KEY_VIDEO_PROFILE.equals(entry.getKey())) {
          // Example: RONGRTC_VIDEO_PROFILE_720P_30f sets width 720, height 1280 and fps 30. It
          // also records 720 and 1280 in RongRTCUtils as the ceiling that changeVideoSize later
          // checks against.
          RongRTCVideoProfile videoProfile = (RongRTCVideoProfile) entry.getValue();
          RongRTCContext.ConfigParameter.videoWidth = videoProfile.getVideoWidth();
          RongRTCContext.ConfigParameter.videoHeight = videoProfile.getVideoHeight();
          RongRTCContext.ConfigParameter.videoFps = videoProfile.getVideoFps();
          // 设置采集视频的帧见，根据传进来的videoProfile对象
          RongRTCUtils.ProfileVideoHeight = RongRTCContext.ConfigParameter.videoHeight;
          RongRTCUtils.ProfileVideoWidth = RongRTCContext.ConfigParameter.videoWidth;
        } else if (ParameterKey.KEY_VIDEO_MAX_RATE.equals(entry.getKey())) {
          Integer maxRate = (Integer) entry.getValue();
          RongRTCContext.ConfigParameter.maxRate = maxRate;
        } else if (ParameterKey.KEY_VIDEO_MIN_RATE.equals(entry.getKey())) {
          Integer minRate = (Integer) entry.getValue();
          RongRTCContext.ConfigParameter.minRate = minRate;
        } else if (ParameterKey.KEY_USER_TYPE.equals(entry.getKey())) {
          UserType userType = (UserType) entry.getValue();
          RongRTCContext.ConfigParameter.userType = userType;
        } else if (ParameterKey.KEY_VIDEO_CODECS.equals(entry.getKey())) {
          RongRTCVideoCodecs codecs = (RongRTCVideoCodecs) entry.getValue();
          // Any codec other than VP8 ends up as "H264".
          if (codecs == RongRTCVideoCodecs.VP8) {
            RongRTCContext.ConfigParameter.connectionCodecs = "VP8";
          } else {
            RongRTCContext.ConfigParameter.connectionCodecs = "H264";
          }
        } else if (ParameterKey.KEY_MEDIA_ID.equals(entry.getKey())) {
          boolean hasMediaId = (boolean) entry.getValue();
          RongRTCContext.ConfigParameter.hasMediaId = hasMediaId;
        } else if (ParameterKey.KEY_IS_SRTP_USED.equals(entry.getKey())) {
          boolean isSRTP = (boolean) entry.getValue();
          RongRTCContext.ConfigParameter.isSRTP = isSRTP;
        } else if (ParameterKey.KEY_TINYSTREAMENABLED.equals(entry.getKey())) {
          // Unboxing a null here throws and leaves the flag as it was.
          createTinyStreamEnabled = (Boolean) entry.getValue();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  //change videoSize after begun communication.
  public void changeVideoSize(RongRTCVideoProfile videoProfile) {
    // Accepts only a profile no larger in either dimension than the one last given through
    // KEY_VIDEO_PROFILE, equal sizes included. After a 720x1280 profile, 480P_30f_1 (480x640)
    // passes, while 1080P_30f (1088x1920) falls through to the error log, as does null.
    if (videoProfile != null &&
        (videoProfile.getVideoWidth() <= RongRTCUtils.ProfileVideoWidth &&
            videoProfile.getVideoHeight() <= RongRTCUtils.ProfileVideoHeight)) {
      RongRTCContext.ConfigParameter.videoWidth = videoProfile.getVideoWidth();
      RongRTCContext.ConfigParameter.videoHeight = videoProfile.getVideoHeight();
      RongRTCContext.ConfigParameter.videoFps = videoProfile.getVideoFps();
      // The config fields change even when no client exists yet; the capture format and
      // small-stream track are changed only on a live client. changeCaptureFormat receives height
      // before width.
      if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
        RongRTCContext.getInstance().getAudioVideoClient().changeCaptureFormat(RongRTCContext.ConfigParameter.videoHeight,
            RongRTCContext.ConfigParameter.videoWidth, RongRTCContext.ConfigParameter.videoFps);
        RongRTCContext.getInstance().getAudioVideoClient().changeTinyVideoTrack();
      }
    } else {
      FinLog.e("videoProfile is null or is the same with previous settings");
    }
  }

  /**
   * SDK的版本信息
   *
   * @return
   */
  public String getSDKVersion() {
    // A fixed literal returned as is.
    return "2.1.1";
  }

  /**
   * 加入音视频聊天房间，房间内成员可进行通话
   *
   * @param userID    用户的userId
   * @param userAlias 用户的userName
   * @param token     用户的token
   * @param channelID 房间ID
   */
  public void joinChannel(final String userID, final String userAlias, final String token, final String channelID) {
    // The user id is stored before the permission check, so it is kept even when the check fails
    // and nothing else happens.
    RongRTCContext.ConfigParameter.userID = userID;
    // The id actually joined is the string form of connectionMode followed by channelID, so the
    // same channelID under different connection modes yields different ids.
    final String newChannelId = RongRTCContext.ConfigParameter.connectionMode + channelID;
    if (BuildInfo.checkSelfPermission()) {
      if (!TextUtils.isEmpty(userID)) {
        // Creates the client on demand, then builds the local stream on the caller's thread before
        // the join is queued, so the stream already exists when signaling runs. With an empty
        // userID no stream is built, but the join is still queued.
        if (RongRTCContext.getInstance().getAudioVideoClient() == null) {
          RongRTCContext.getInstance().initialAudioVideoClient();
        }
        RongRTCContext.getInstance().getAudioVideoClient().createLocalMediaStream(userID);
      }
      // The join runs later on looperExecutor; if the signaling manager is null at that point, the
      // join is dropped without notice.
      looperExecutor.execute(new Runnable() {
        @Override
        public void run() {
          if (RongRTCContext.getInstance().getSingleManager() != null) {
            RongRTCContext.getInstance().getSingleManager().joinChannel(userID, userAlias, token, newChannelId);
          }
        }
      });
    }
  }

  public void initialAudioVideoClient()
  {
      RongRTCContext.getInstance().initialAudioVideoClient();
  }

  /**
   * 离开房间，用于加房间时，离开旧房间、加新房间
   */
  public void leaveChannel() {
    FinLog.d(TAG, "begin leaveChannel!");

    // Puts back the defaults that setCameraOrientation and the whiteboard flow overwrite: no
    // whiteboard, display orientation 0, frame orientation -1.
    RongRTCContext.ConfigParameter.isWhiteBoardExist = false;
    RongRTCContext.ConfigParameter.cameraDisplayOrientation = 0;
    RongRTCContext.ConfigParameter.frameOrientation = -1;

    // Order of teardown: signal the leave, release every render, clear the user list and hang up,
    // then release the client. Each step is skipped when its object is missing.
    if (RongRTCContext.getInstance().getSingleManager() != null) {
      RongRTCContext.getInstance().getSingleManager().leaveChannel();
    }

    if (RongRTCVideoViewManager.getInstance() != null) {
      RongRTCVideoViewManager.getInstance().releaseAllRenders();
    }

    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().clearConnectedUserList();
      RongRTCContext.getInstance().getAudioVideoClient().hangup();
    }

    // Only the video sender reference is cleared, so the next createVideoSender builds a new one;
    // the audio sender survives the leave.
    if (rongRTCVideoSender != null) {
      rongRTCVideoSender = null;
    }

    RongRTCContext.getInstance().releaseAudioVideoClient();

    FinLog.d(TAG, "end leaveChannel!");
  }

  public void switchCamera() {
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().switchCamera();
    }
  }

  /**
   * 是否关闭自己视频的发送
   *
   * @param closeLocalVideo 是否关闭自己的视频
   */
  public void closeLocalVideo(boolean closeLocalVideo) {
    // isAudioOnly changes even without a client, so later code that reads the flag sees it. Muting
    // and the device notice happen only when a client is live.
    RongRTCContext.ConfigParameter.isAudioOnly = closeLocalVideo;
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().muteVideo(closeLocalVideo);
      // Tells the channel the camera state: closing video gives open=false, so turnTalkType(2, 1)
      // is sent.
      controlAudioVideoDevice(RongRTCDeviceType.Camera, !closeLocalVideo);
    }
  }

  /**
   * 是否对自己的音频禁音
   *
   * @param muteLocalAudio 是否禁掉自己的音频
   */
  public void muteMicrophone(boolean muteLocalAudio) {
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().muteAudio(muteLocalAudio);
      // Muting gives open=false, so turnTalkType(2, 2) is sent for the microphone.
      controlAudioVideoDevice(RongRTCDeviceType.Microphone, !muteLocalAudio);
    }
  }

  /**
   * 主动方设置自己的视图
   *
   * @param localVideo 视图相关参数
   */
  public void setLocalVideoView(final SurfaceView localVideo) {
    // Acts only with permission and only for a RongRTCVideoView; any other SurfaceView is ignored
    // without notice. The binding is posted to the main thread and may run after this method
    // returns.
    if (BuildInfo.checkSelfPermission()) {
      if (localVideo instanceof RongRTCVideoView) {
        looperExecutor.executeInMainThread(new Runnable() {
          @Override
          public void run() {
            RongRTCVideoViewManager.getInstance().setLocalRender((RongRTCVideoView) localVideo);
          }
        });
      }
    }

  }

  /**
   * 设置远端视频的视图
   *
   * @param remoteVideo 视图相关参数
   * @param userId      用户Id
   */
  public void setRemoteVideoView(final SurfaceView remoteVideo, final String userId) {
    // Same main-thread posting as the local view, but with no permission check; a view that is not
    // a RongRTCVideoView is ignored.
    if (remoteVideo instanceof RongRTCVideoView) {
      looperExecutor.executeInMainThread(new Runnable() {
        @Override
        public void run() {
          RongRTCVideoViewManager.getInstance().setRemoteRender((RongRTCVideoView) remoteVideo, userId);
        }
      });
    }

  }

  /**
   * 当设置为VideoModeSmooth时 会选小分辨率 VideoModeHighresolution 会选大分辨率
   *
   * @param videoMode
   */
  public void setVideoMode(TEnumVideoMode videoMode) {
    // The mode is stored first, then the own connection is asked for a fresh offer with its
    // current streamtype. If there is no client or no connection for this userID, the
    // NullPointerException is caught and printed, so calling before joinChannel only stores the
    // mode.
    RongRTCUtils.setVideoMode(videoMode);
    if (!TextUtils.isEmpty(RongRTCContext.ConfigParameter.userID)) {
      try {
        RongRTCContext.getInstance().getAudioVideoClient().
            getRongRTCConnection(RongRTCContext.ConfigParameter.userID).
            createOffer(false, RongRTCContext.getInstance().getAudioVideoClient().
                getRongRTCConnection(RongRTCContext.ConfigParameter.userID).streamtype);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      FinLog.e("The userId of the setVideoMode method can not be empty!");
    }

  }

  /**
   * 请求白板URL
   */
  public void requestWhiteBoardURL() {
    // Does nothing when the signaling manager is missing.
    if (RongRTCContext.getInstance().getSingleManager() != null) {
      RongRTCContext.getInstance().getSingleManager().requestWhiteBoardURL();
    }
  }

  /**
   * 创建渲染视图
   *
   * @param context 上下文信息
   */
  public static RongRTCVideoView createVideoView(Context context) {
    // Views made here are the only kind setLocalVideoView and setRemoteVideoView accept.
    return new RongRTCVideoView(context);
  }

  /**
   * 开始视频采集
   */
  public void startCapture() {
    // Both capture calls do nothing until a client exists.
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().startCapture();
    }
  }

  /**
   * 停止视频采集
   */
  public void stopCapture() {
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().stopCapture();
    }
  }

  private AudioManager getAudioManager() {
    // Returns null before init has set appContext, which makes setEnableSpeakerphone do nothing.
    return RongRTCContext.appContext == null ? null : (AudioManager) RongRTCContext.appContext.getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Set the enable state of the speakerphone
   *
   * @param enable Set TRUE to enable, FALSE to disable.
   */
  public void setEnableSpeakerphone(boolean enable) {
    AudioManager audioManager = getAudioManager();
    if (audioManager != null) {
      audioManager.setSpeakerphoneOn(enable);
    }
  }

  /**
   * 是否允许发送视频丢包report
   * false ： 不允许发送
   */
  public void enableSendLostReport(boolean enable) {
    // Copies the flag into ConfigParameter.enableSendLostReport.
    if (enable) {
      RongRTCContext.ConfigParameter.enableSendLostReport = true;
    } else {
      RongRTCContext.ConfigParameter.enableSendLostReport = false;
    }
  }

  /**
   * set log path from Java code
   */
  public void setRongRTCLog(String path) {
    // The path is handed to FileLogUtil as is.
    FileLogUtil.setFileLog(path);
  }

  /**
   * 手动模拟音频设备事件 open = true 表示打开设备 ，false 表示关闭设备
   *
   * @param rongRTCDeviceType device type ，use RongRTCDeviceType
   * @param open              . true or false
   */
  public int controlAudioVideoDevice(RongRTCDeviceType rongRTCDeviceType, boolean open) {
    // open maps to 1 and close to 2, sent with the device's code. The method returns 0 in every
    // case, so the result says nothing about delivery.
    RongRTCContext.getInstance().getSingleManager().turnTalkType(open ? 1 : 2, rongRTCDeviceType.getValue());
    return 0;
  }

  public boolean isWhiteBoardExist() {
    return RongRTCContext.ConfigParameter.isWhiteBoardExist;
  }

  public boolean hasConnectedUser() {
    // Returns false when the context or client is missing; otherwise it returns the client's own
    // answer.
    return RongRTCContext.getInstance() == null ? false : RongRTCContext.getInstance().getAudioVideoClient() != null ?
        RongRTCContext.getInstance().getAudioVideoClient().hasConnectedUserSize() : false;
  }

  public void setCameraOrientation(int rotation, int frameOrientation) {
    // Values are only stored; leaveChannel resets them to 0 and -1.
    RongRTCContext.ConfigParameter.cameraDisplayOrientation = rotation;
    RongRTCContext.ConfigParameter.frameOrientation = frameOrientation;
  }

  public RongRTCVideoSender createVideoSender(int videoWidth, int videoHeight, int fps) {
    // The first call fixes the sender's size and fps. Later calls return that same sender, but
    // still overwrite the config width and height. An fps of 0 leaves the configured fps alone, so
    // createVideoSender(640, 480, 0) after a 30 fps profile keeps 30.
    if (rongRTCVideoSender == null) {
      rongRTCVideoSender = new RongRTCVideoSender(videoWidth, videoHeight, fps);
    }
    RongRTCContext.ConfigParameter.videoWidth = videoWidth;
    RongRTCContext.ConfigParameter.videoHeight = videoHeight;
    if (fps != 0) {
      RongRTCContext.ConfigParameter.videoFps = fps;
    }
    return rongRTCVideoSender;
  }

  public RongRTCVideoSender getVideoSender() {
    return rongRTCVideoSender;
  }

  public RongRTCAudioSender createAudioSender(int sampleRate, int channels) {
    // sampleRate and channels take effect only on first creation; later arguments are ignored, and
    // leaveChannel does not clear this sender.
    if (rongRTCAudioSender == null) {
      rongRTCAudioSender = new RongRTCAudioSender(sampleRate, channels);
    }
    return rongRTCAudioSender;
  }

  public RongRTCAudioSender getAudioSender() {
    return rongRTCAudioSender;
  }

  /**
   * 当前用户升级为普通用户
   */
  private void upgradeToNormalUser() {
    // Passing false to changeToObserverOrNormal switches the local client to the normal role;
    // nothing happens without a client.
    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
      RongRTCContext.getInstance().getAudioVideoClient().changeToObserverOrNormal(false);
    }
  }

  /**
   * 观察者请求成为正常用户。（ActionType = 1）
   */
  private int observerRequestBecomeNormalUser() {
    // Returns 2 without sending anything when the configured role is already Normal; Observer and
    // Host send apply(1) and return 0.
    if (RongRTCContext.ConfigParameter.userType == UserType.RongRTC_User_Normal) {
      return 2;
    }
    RongRTCContext.getInstance().getSingleManager().apply(RongRTCActionType.RequestUpgradeToNormal.getValue());
    return 0;
  }

  /**
   * 普通用户向房主申请权限 （ActionType = 2）
   */
  private int normalUserRequestHostAuthority() {
    // Sends apply(2) and always returns 0.
    RongRTCContext.getInstance().getSingleManager().apply(RongRTCActionType.GetHostAuthority.getValue());
    return 0;
  }

  /**
   * 获取成为观察者的地址 （ActionType = 3）
   */
  private int getInviteURL() {
    // Sends apply(3) and always returns 0.
    RongRTCContext.getInstance().getSingleManager().apply(RongRTCActionType.GetInviteUrl.getValue());
    return 0;
  }

  /**
   * 房主操作 ---------------------------------------------- Host's operation
   */

  /**
   * 普通用户降级为观察者
   *
   * @param userID
   */
  private int degradeNormalUserToObserver(String userID) {
    // Sends changeRole(userID, 1) and always returns 0.
    RongRTCContext.getInstance().getSingleManager().changeRole(userID, RongRTCActionType.DegradeToObserver.getValue());
    return 0;
  }

  /**
   * 观察者提升为普通用户
   *
   * @param userID
   */
  private int upgradeObserverToNormalUser(String userID) {
    // Sends changeRole(userID, 2) and always returns 0.
    RongRTCContext.getInstance().getSingleManager().changeRole(userID, RongRTCActionType.UpgradeToNormal.getValue());
    return 0;
  }

  /**
   * 剔除用户，无论是普通用户还是观察者都可以用这个接口
   *
   * @param userID
   */
  private int removeUser(String userID) {
    // Sends changeRole(userID, 3) for any role and always returns 0.
    RongRTCContext.getInstance().getSingleManager().changeRole(userID, RongRTCActionType.RemoveUser.getValue());
    return 0;
  }

  /**
   * 房主控制普通用户打开/关闭设备。 RongRTCDeviceType type：受控设备类型，camera/microphone/cameraAndMicrophone/none；
   * boolean open：true 请求开启设备， false 请求关闭设备
   */
  private int hostControlUserDevice(String userID, RongRTCDeviceType deviceType, boolean open) {
    // open sends manageAction(userID, 1, device) and close sends manageAction(userID, 2, device);
    // the result is always 0.
    RongRTCContext.getInstance().getSingleManager().manageAction(userID, open ? RongRTCActionType.InviteToOpen.getValue() :
        RongRTCActionType.Close.getValue(), deviceType.getValue());
    return 0;
  }

  /**
   * 普通用户 操作 -----------------------------------------------普通用户操作
   *
   * @param userID
   */
  private int answerUpgradeObserverToNormalUser(String userID, boolean accept) {
    // On accept, the local client switches to normal before the answer goes out. The answer
    // carries type 1, device -1, and 1 for accept or 2 for deny.
    if (accept)
      upgradeToNormalUser();
    RongRTCContext.getInstance().getSingleManager().channelAnswer(userID, RongRTCAnswerType.UpgradeToNormal.getValue(),
        RongRTCDeviceType.None.getValue(),
        accept ? RongRTCActionType.Accept.getValue() : RongRTCActionType.Deny.getValue());
    return 0;
  }

  /**
   * 普通用户响应（App被动）
   *
   * @param accept true/1 表示同意，false/2 表示拒绝
   */
  private int answerDegradeNormalUserToObserver(String userID, boolean accept)
  {
    // Sends only the answer, type 4 with device -1; unlike the upgrade answer, the local role is
    // not changed here.
    RongRTCContext.getInstance().getSingleManager().
            channelAnswer(userID, RongRTCAnswerType.DegradeToObserver.getValue(),
                    RongRTCDeviceType.None.getValue(),
                    accept ? RongRTCActionType.Accept.getValue() : RongRTCActionType.Deny.getValue());
    return 0;
  }

  /**
   * 观察者请求成为普通用户后，收到这个信息，如果同意，之后则进行升级角色的一些列操作。
   *
   * @param userID 用户ID
   * @param accept true/1 表示同意，false/2 表示拒绝
   */
  private int answerObserverRequestBecomeNormalUser(String userID, boolean accept) {
    // Sends answer type 2 with device -1; the local role is left unchanged.
    RongRTCContext.getInstance().getSingleManager().channelAnswer(userID, RongRTCAnswerType.RequestUpgradeToNormal.getValue(),
        RongRTCDeviceType.None.getValue(),
        accept ? RongRTCActionType.Accept.getValue() : RongRTCActionType.Deny.getValue());
    return 0;
  }

  /**
   * 普通用户被房主控制设备响应
   *
   * @param userID
   * @param deviceType use RongRTCDeviceType which can be
   *                   (camera/microphone/cameraAndMicrophone/none)
   * @param open       true 请求开启设备， false 请求关闭设备
   * @param accept     true or false
   */
  private int answerHostControlUserDevice(String userID, RongRTCDeviceType deviceType, boolean open, boolean accept) {
    // open selects InviteToOpen (3) and close selects InviteToClose (5); the accept flag is
    // independent, so refusing a close request sends (5, device, 2).
    RongRTCContext.getInstance().getSingleManager().
        channelAnswer(userID, !open ? RongRTCAnswerType.InviteToClose.getValue() : RongRTCAnswerType.InviteToOpen.getValue(),
            deviceType.getValue(), accept ? RongRTCActionType.Accept.getValue() : RongRTCActionType.Deny.getValue());
    return 0;
  }

  /**
   * 请求订阅某些mediasteam的类型 视频大小流或者screenshare
   *
   * @param modeList
   */
  public void subscribeStream(ArrayList<RongRTCContext.MediaStreamTypeMode> modeList) {
    // The list is handed to updateMediaSteamType as given.
    RongRTCContext.getInstance().getSingleManager().updateMediaSteamType(modeList);
  }

  /**
   * audio record on or off
   */

  public int startAudioRecording(String filePath) {
    // Returns -1 when there is no client, otherwise the client's own code.
    return RongRTCContext.getInstance().getAudioVideoClient() != null ?
        RongRTCContext.getInstance().getAudioVideoClient().startAudioRecording(filePath) : -1;
  }

  /**
   * Returns -1 without a client, matching startAudioRecording.
   */
  public int stopAudioRecording() {
    return RongRTCContext.getInstance().getAudioVideoClient() != null ?
        RongRTCContext.getInstance().getAudioVideoClient().stopAudioRecording() : -1;
  }

  /**
   * Delegates headset receiver registration to RongRTCContext.
   */
  public void registerHeadsetReceiver() {
    RongRTCContext.getInstance().registerHeadsetReceiver();
  }

}
