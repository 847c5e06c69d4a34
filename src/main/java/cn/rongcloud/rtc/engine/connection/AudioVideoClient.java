/*
 * Builds the local media side of a call on top of the native media engine. The static initializer
 * loads the native library. The constructor starts the executor and builds the connection factory,
 * which in turn sets the audio constraints, picks a camera or an external sender capture, creates
 * the main, tiny and audio tracks, and applies a per-model AGC value. createLocalMediaStream then
 * packs those tracks into per-user streams. Mute, camera switch and format changes are posted to
 * the executor, while hangup tears down capturers, subclass connections, sources, the factory and
 * EGL contexts in that order. It also tracks joined users and connected user IDs.
 */
package cn.rongcloud.rtc.engine.connection;

import android.content.Context;
import android.os.Build;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerationAndroid;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.EglBase14;
import cn.rongcloud.rtc.core.EglBaseManager;
import cn.rongcloud.rtc.core.ManualVideoCapture;
import cn.rongcloud.rtc.core.MediaCodecVideoEncoder;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.RongRTCConnectionFactory;
import cn.rongcloud.rtc.core.SenderVideoCapture;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.voiceengine.RongRTCAudioManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;
import cn.rongcloud.rtc.engine.binstack.util.UserState;
import cn.rongcloud.rtc.engine.context.RongRTCContext.ConfigParameter;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.RongRTCResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc：RTC音视频连接
 */
public abstract class AudioVideoClient implements AudioVideoClientOperator {

    private static final String TAG = "AudioVideoClient";

    /**
     * 任务执行器
     */
    LooperExecutor executor;
    private static final int MAX_VIDEO_WIDTH = 640;
    private static final int MAX_VIDEO_HEIGHT = 640;
    private static final int MIN_VIDEO_FPS = 15;
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    /**
     * Audio constraint keys; createMediaConstraints pairs each one with a literal "true" or
     * "false" string value.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "echoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT = "googEchoCancellation2";
    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT = "googDAEchoCancellation";
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";

    /**
     * 音视频状态回调
     */
    RongRTCConnectionEvents rongRTCConnectionEvents;

    // peerConnection 创建工厂类
    RongRTCConnectionFactory factory;

    /**
     * 视频mediastream
     */
    MediaStream mediaStream;
    /**
     * tiny视频mediastream
     */
    MediaStream mediaStreamTiny;

    /**
     * videoSource
     */
    private VideoSource videoSource;
    /**
     * tiny videoSource
     */
    private static VideoSource tinyVideoSource;
    /**
     * audioSource
     */
    private AudioSource audioSource;
    /**
     * 本地视频Track
     */
    private VideoTrack localVideoTrack;
    /**
     * 本地音频Track
     */
    private AudioTrack localAudioTrack;
    /**
     * 本地tiny视频的Track
     */
    private VideoTrack tinyVideoTrack;
    /**
     * 视频捕捉
     */
    private CameraVideoCapturer videoCapturer;
    /**
     * 手动捕捉视频数据（用于生成tiny流）
     */
    private ManualVideoCapture manualVideoCaptuer;
    /**
     * 视频的约束性
     */
    private MediaConstraints videoConstraints;
    /**
     * 音频的约束性
     */
    private MediaConstraints audioConstraints;
    /**
     * 设备类型：AGC配置
     */
    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap<>();
    /**
     * AGC level handed to factory.setDefaultAgcConfig; stays 6 unless Build.MODEL has an entry in
     * AGC_CONFIG_MAP.
     */
    private int agcDefaultConfig = 6;

    /**
     * factory是否创建成功
     */
    boolean isRongRTCconnectionFactoryInited = false;
    /**
     * 物理摄像头个数
     */
    private int numberOfCameras;

    /**
     * 所有连接上的远端用户
     */
    public HashMap<String, UserState> joinedUsers = new HashMap<>();
    /**
     * Holds the UserState built by the most recent onUserJoined call; it is replaced on every
     * join.
     */
    private UserState userState;

    /**
     * 是否支持使用硬件加速以及摄像头数据的生成视频帧预览
     **/
    boolean isCaptureToTextureAvailable = false;
    /**
     * 上下文
     */
    private Context context;

    /**
     * 已经连接上的用户id
     */
    public ArrayList<String> hasConnectedUserList = new ArrayList<>();

    /**
     * Keeps the list free of duplicates, so adding the same ID twice leaves one entry in its first
     * position.
     */
    public void addConnectedUserId(String userId) {
        if (hasConnectedUserList != null && !hasConnectedUserList.contains(userId)) {
            hasConnectedUserList.add(userId);
        }
    }

    /**
     * List.remove(Object) drops the first match; since add never stores duplicates, this removes
     * the only one, and an absent ID is a no-op.
     */
    public void removeConnectedUserId(String userId) {
        if (hasConnectedUserList != null) {
            hasConnectedUserList.remove(userId);
        }
    }

    public void clearConnectedUserList() {
        if (hasConnectedUserList != null) {
            hasConnectedUserList.clear();
        }
    }

    /**
     * True only when the list exists and holds at least one ID.
     */
    public boolean hasConnectedUserSize() {
        return hasConnectedUserList != null && hasConnectedUserList.size() > 0;
    }

    /**
     * Unlike the other helpers this one has no null check and reads the list directly.
     */
    public int getConnectedUserListSize() {
        return hasConnectedUserList.size();
    }

    /**
     * The executor must be non-null: requestStart is called on it unconditionally, and it is
     * started before the factory so the init-failure callback can be posted through it.
     */
    public AudioVideoClient(Context context, LooperExecutor executor, RongRTCConnectionEvents rongRTCConnectionEvents) {
        //构建参数
        this.context = context;
        this.rongRTCConnectionEvents = rongRTCConnectionEvents;
        this.executor = executor;
        executor.requestStart();
        createRongRTCConnectionFactory(context);
    }

    /**
     * Private, so every instance goes through the public constructor and gets its executor started
     * and factory creation attempted.
     */
    private AudioVideoClient() {
    }

    /**
     * Set once by the static initializer; createRongRTCConnectionFactory refuses to build anything
     * while it is false.
     */
    static boolean isSoLoaded;

    static {
        // Keys are exact Build.MODEL strings; a model not listed keeps the default
        // agcDefaultConfig.
        AGC_CONFIG_MAP.put("Nexus 5", 6);

        try {
            // On Android loadLibrary prefixes "lib" and appends ".so", so this loads
            // lib_RongRTC_so.so from the app's native libraries.
            System.loadLibrary("_RongRTC_so");
            isSoLoaded = true;
            FinLog.d(TAG, "'lib_RongRTC_so.so' loaded!");
        } catch (Throwable e) {
            // A missing library (UnsatisfiedLinkError) leaves isSoLoaded false, which
            // createRongRTCConnectionFactory reports.
            e.printStackTrace();
            isSoLoaded = false;
        }
    }

    /**
     * Runs once from the constructor. The order matters: global init, factory options, hardware
     * acceleration check, constraints, tracks, then AGC. Any exception clears
     * isRongRTCconnectionFactoryInited and is only printed.
     */
    private void createRongRTCConnectionFactory(Context context) {
        try {
            if (!isSoLoaded) {
                FinLog.e(TAG, ".so library file has not been loaded!");
            } else {
                FinLog.i(TAG, "createRongRTCConnectionFactory");
                // An existing factory is kept as is, so nothing below is rebuilt or reconfigured.
                if (factory != null) {
                    FinLog.i(TAG, "factory is not null!");
                } else {
                    RongRTCAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
                    // On failure no factory or tracks are created; the engine's event handler, if
                    // set, is told on the main thread via onConnectionStateChanged.
                    if (!RongRTCConnectionFactory.initializeAndroidGlobals(
                            context, true, true, true)) {
                        FinLog.e("init", "RongRTCConnectionFactory init fail!");
                        // 当连接工厂初始化失败时，回调失败场景
                        if (executor != null && RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                            executor.executeInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onConnectionStateChanged(RongRTCResponseCode.Connection_RongRTCConnectionFactory_InitFailed);
                                }
                            });
                        }
                    } else {
                        // The field-trial string is passed verbatim as "Name/Enabled/" pairs and
                        // must precede factory construction to take effect.
                        RongRTCConnectionFactory.initializeFieldTrials("WebRTC-ImprovedBitrateEstimate/Enabled/WebRTC-FlexFEC-03/Enabled/");

                        RongRTCConnectionFactory.Options options = new RongRTCConnectionFactory.Options();
                        options.disableNetworkMonitor = true;
                        // Encryption is turned off exactly when ConfigParameter.isSRTP is false.
                        options.disableEncryption = !ConfigParameter.isSRTP;
                        factory = new RongRTCConnectionFactory(options);
                        /**判断是否支持H264硬件编码*/
                        boolean isH264Supported = MediaCodecVideoEncoder.isH264HwSupported();
                        FinLog.e(TAG, "isH264Supported = " + isH264Supported);
                        // Hardware acceleration needs EGL14 and a shared base context from the
                        // view manager. The flag set here decides how createAudioVideoTrack builds
                        // its camera enumerator, so this check must come before track creation.
                        if (EglBase14.isEGL14Supported() && RongRTCVideoViewManager.getInstance().getBaseContext() != null) {
                            FinLog.i(TAG, "setVideoHwAccelerationOptions");
                            factory.setVideoHwAccelerationOptions(
                                    RongRTCVideoViewManager.getInstance().getBaseContext(),
                                    RongRTCVideoViewManager.getInstance().getBaseContext());
                            isCaptureToTextureAvailable = true;
                        }

                        // 初始化媒体参数
                        createMediaConstraints();

                        //创建audio和video Track
                        createAudioVideoTrack();
                        // createAudioVideoTrack catches its own exceptions, so this flag becomes
                        // true even if some tracks were not created.
                        isRongRTCconnectionFactoryInited = true;

                        //按机型设置agcConfig
                        FinLog.d("--xxxxxxx-- Build Model : " + Build.MODEL);
                        // Example: on a device whose Build.MODEL is "Nexus 5" the lookup returns
                        // 6; any other model keeps the default.
                        if (AGC_CONFIG_MAP.get(Build.MODEL) != null) {
                            agcDefaultConfig = AGC_CONFIG_MAP.get(Build.MODEL);
                            FinLog.d("--xxxxxxx---x-x-x-- Build agcDefaultConfig : " + AGC_CONFIG_MAP.get(Build.MODEL));
                        }
                        factory.setDefaultAgcConfig(agcDefaultConfig);
                        FinLog.d(TAG, "--xxxxxxx Java AGC set: " + agcDefaultConfig);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building the factory leaves the client marked as not
            // initialized.
            isRongRTCconnectionFactoryInited = false;
            e.printStackTrace();
        }
    }

    /**
     * Chooses the capturer source. Without an external video sender, the front camera is tried
     * first, then any other camera. With a sender set on the engine, a SenderVideoCapture is wired
     * into that sender so video comes only from it. Video tracks need a capturer, but the audio
     * track is always attempted.
     */
    private void createAudioVideoTrack() {
        try {
            if (RongRTCEngine.getInstance().getVideoSender() == null) {
                CameraEnumerator cameraEnumerator;
                // The boolean tells Camera1Enumerator whether to capture into textures, matching
                // whether hardware acceleration was set up above.
                if (isCaptureToTextureAvailable) {
                    cameraEnumerator = new Camera1Enumerator(true);
                } else {
                    cameraEnumerator = new Camera1Enumerator(false);
                }
                createCapturer(cameraEnumerator);
            } else {
                FinLog.d(TAG, "监测到BlinkVideoSender,只通过sender发送视频");
                videoCapturer = new SenderVideoCapture();
                // The sender keeps a reference to this capture so it can push frames into the
                // factory's video source.
                RongRTCEngine.getInstance().getVideoSender().setSenderVideoCapture((SenderVideoCapture) videoCapturer);
            }
            // Without a capturer there are no video tracks, but the audio track is still created.
            if (videoCapturer == null) {
                FinLog.e(TAG, "videoCapture is null");
            } else {
                createVideoTrack(videoCapturer);
                createTinyVideoTrack();
            }
            createAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a factory, so it only works after a successful constructor. Example: userID "u1"
     * yields streams "u1" and, when tiny streams are enabled, "u1_tiny". Tracks that were never
     * created are simply left out.
     */
    public void createLocalMediaStream(String userID) {
        // Create MediaStream and add tracks.
        mediaStream = factory.createLocalMediaStream(userID);
        if (RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
            mediaStreamTiny = factory.createLocalMediaStream(userID + "_tiny");
        }
        if (localVideoTrack != null) {
            mediaStream.addTrack(localVideoTrack);
        }
        if (localAudioTrack != null) {
            mediaStream.addTrack(localAudioTrack);
        }
        // The enabled state is checked again because mediaStreamTiny exists only when that flag
        // was on above.
        if (tinyVideoTrack != null && RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
            mediaStreamTiny.addTrack(tinyVideoTrack);
        }

    }

    /**
     * Records the camera count used by switchCameraInternal. The first front camera whose capturer
     * creation succeeds wins. If none succeeds, the first working non-front camera is used. If
     * nothing works, videoCapturer stays unchanged.
     */
    private void createCapturer(CameraEnumerator cameraEnumerator) {
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        numberOfCameras = deviceNames.length;
        // Look for front facing cameras.
        FinLog.i(TAG, "Looking for front facing cameras. numberOfCameras = " + numberOfCameras);
        for (String deviceName : deviceNames) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                List<CameraEnumerationAndroid.CaptureFormat> formats =
                        cameraEnumerator.getSupportedFormats(deviceName);
                for (CameraEnumerationAndroid.CaptureFormat f : formats) {
                    FinLog.i("capture format:  ",
                            "W: " + f.width + "   H:" + f.height + "   FPS:" + f.framerate);
                }
                FinLog.i(TAG, "Creating front facing camera capturer. deviceName : " + deviceName);
                // Null is passed as the camera events handler, so no camera events are received.
                videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return;
                }
            }
        }
        // Front facing camera not found, try something else
        FinLog.i(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                FinLog.i(TAG, "Creating other camera capturer.");
                videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    // A non-front camera preview is not mirrored, so mirroring is turned off on
                    // the local renderer if one exists.
                    if (RongRTCVideoViewManager.getInstance().getLocalRender() != null) {
                        RongRTCVideoViewManager.getInstance().getLocalRender().setMirror(false);
                    }
                    return;
                }
            }
        }
    }


    /**
     * Track ID is the session's stored uuid plus "a1". The track starts enabled regardless of mute
     * state, and the factory and audioConstraints must already exist.
     */
    private AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);//创建Audio源
        localAudioTrack = factory.createAudioTrack(RongRTCSessionManager.getInstance().getString("RongRTC_uuid") + "a1", audioSource);//创建Audio轨道
        localAudioTrack.setEnabled(true);
        FinLog.i(TAG, "Create audio track");
        return localAudioTrack;
    }

    private VideoTrack createVideoTrack(CameraVideoCapturer capturer) {
        // Height is passed before width here and in startCapture, matching every other call in
        // this class.
        videoSource = factory.createVideoSource(capturer);
        //设置采集分辨率
        videoSource.adaptOutputFormat(ConfigParameter.videoHeight, ConfigParameter.videoWidth, ConfigParameter.videoFps);
        capturer.startCapture(ConfigParameter.videoHeight, ConfigParameter.videoWidth, ConfigParameter.videoFps);
        localVideoTrack = factory.createVideoTrack(RongRTCSessionManager.getInstance().getString("RongRTC_uuid") + "v1", videoSource);//创建video轨道
        // The track exists even in audio-only mode but starts disabled there.
        localVideoTrack.setEnabled(!ConfigParameter.isAudioOnly);
        // Registers the track with the view manager under the local user so the local preview can
        // render it.
        RongRTCVideoViewManager.getInstance().setVideoTrack(RongRTCVideoViewManager.getInstance().localUserId, localVideoTrack);
        FinLog.i(TAG, "Create video track: VIDEO_WIDTH=" + ConfigParameter.videoWidth + " VIDEO_HEIGHT=" + ConfigParameter.videoHeight + " VIDEO_FPS=" + ConfigParameter.videoFps);
        return localVideoTrack;
    }

    /**
     * 创建tiny视频流的Track
     */
    private void createTinyVideoTrack() {
        // The tiny track has no camera of its own. The main capturer forwards frames to a
        // ManualVideoCapture, whose source downsizes them to tinyVideoTrackConfig's size. The
        // caller only gets here when videoCapturer is non-null.
        if (RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
            manualVideoCaptuer = new ManualVideoCapture();
            videoCapturer.setManualCaptureDataObserver(manualVideoCaptuer);
            tinyVideoSource = factory.createVideoSource(manualVideoCaptuer);
            //定义tinyvideo的采集尺寸
            int[] temp = tinyVideoTrackConfig();
            tinyVideoSource.adaptOutputFormat(temp[0], temp[1], ConfigParameter.videoFps);
            // The manual capture starts at the full configured size; the downscale comes only from
            // the source's adaptOutputFormat.
            manualVideoCaptuer.startCapture(ConfigParameter.videoHeight, ConfigParameter.videoWidth, ConfigParameter.videoFps);
            tinyVideoTrack = factory.createVideoTrack(RongRTCSessionManager.getInstance().getString("RongRTC_uuid") + "v1_tiny", tinyVideoSource);
        }
    }

    /**
     * 动态改变tiny流尺寸
     */
    public void changeTinyVideoTrack() {
        // Recomputes the tiny size from the current ConfigParameter values. It does nothing if no
        // tiny source was built or tiny streams are disabled.
        if (tinyVideoSource != null && RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
            //定义tinyvideo的采集尺寸
            int[] temp = tinyVideoTrackConfig();
            tinyVideoSource.adaptOutputFormat(temp[0], temp[1], ConfigParameter.videoFps);
        }
    }


    //获取tiny流参数
    private int[] tinyVideoTrackConfig() {
        // Fits the main size into a 144 by 176 box (temp[0] width, temp[1] height) using the
        // larger of the two scale factors, keeping aspect ratio. Each side is then snapped via
        // getInt to a multiple of 16 for H264. Example: height 352 and width 288 give scales 2 and
        // 2, so 176 by 144, that is 11*16 and 9*16. On an exception the array is returned as far
        // as it was computed.
        int[] temp = {144, 176};
        final int H264RESOLUTIONTIMES = 16;
        try {
            double heightScale = RongRTCUtils.div(ConfigParameter.videoHeight, temp[1]);
            double widthScale = RongRTCUtils.div(ConfigParameter.videoWidth, temp[0]);
            double scale = Math.max(heightScale, widthScale);
            double tempHeight = RongRTCUtils.div(ConfigParameter.videoHeight, scale);
            temp[1] = RongRTCUtils.getInt(RongRTCUtils.div(tempHeight, H264RESOLUTIONTIMES)) * H264RESOLUTIONTIMES;

            double tempWidth = RongRTCUtils.div(ConfigParameter.videoWidth, scale);
            temp[0] = RongRTCUtils.getInt(RongRTCUtils.div(tempWidth, H264RESOLUTIONTIMES)) * H264RESOLUTIONTIMES;

            FinLog.i(TAG, "tinyVideoTrackConfig videoHeight=" + ConfigParameter.videoHeight + ",videowidth=" + ConfigParameter.videoWidth + "\n" + "tinyVideoTrackWidth=" + temp[0] + ",,tinyVideoTrackHeight=" + temp[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }


    /**
     * Posted to the executor so track changes happen on its thread. It is a no-op when no audio
     * track was created.
     */
    public void setAudioEnabled(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enable);
                }
            }
        });
    }

    /**
     * Same pattern as setAudioEnabled but for the main video track; the tiny track is not touched.
     */
    public void setVideoEnabled(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(enable);
                }
            }
        });
    }


    /**
     * All entries are mandatory. Generic echoCancellation, googEchoCancellation2 and
     * googDAEchoCancellation are set to "false"; googEchoCancellation, auto gain control, the
     * high-pass filter and noise suppression are set to "true".
     */
    private void createMediaConstraints() {
        audioConstraints = new MediaConstraints();

        // 处理音频处理器
        FinLog.i(TAG, "Disabling audio processing");
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
    }

    /**
     * Switch camera on the fly.
     */
    private void switchCameraInternal() {
        // Needs at least two cameras, as counted by createCapturer, and a live capturer. After the
        // switch, the local preview is mirrored only for the front camera.
        if (numberOfCameras >= 2 && videoCapturer != null) {
            FinLog.i(TAG, "Switch camera");
            videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    if (RongRTCVideoViewManager.getInstance().getLocalRender() != null) {
                        if (isFrontCamera) {
                            RongRTCVideoViewManager.getInstance().getLocalRender().setMirror(true);
                        } else {
                            RongRTCVideoViewManager.getInstance().getLocalRender().setMirror(false);
                        }
                    }
                }

                @Override
                public void onCameraSwitchError(String s) {

                }

            });
        } else {
            FinLog.e(TAG, "Failed to switch camera. Video: " + ConfigParameter.isAudioOnly + ". Error : "

                    + "" + ". Number of cameras: " + numberOfCameras);
        }
    }

    /**
     * Posted to the executor. It only changes the source's output format; the capturer keeps
     * running at its started size.
     */
    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                changeCaptureFormatInternal(width, height, framerate);
            }
        });
    }

    private void changeCaptureFormatInternal(final int width, final int height, final int framerate) {
        if (!ConfigParameter.isAudioOnly && videoCapturer != null) {
            FinLog.i(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
            // Arguments are reordered to height first, matching createVideoTrack.
            videoSource.adaptOutputFormat(height, width, framerate);
        } else {
            FinLog.e(TAG, "Failed to change capture format. Video: "
                    + ConfigParameter.isAudioOnly + ". Error : " + "");
        }
    }

    /**
     * Close connection.
     */
    private void closeInternal() {
        // The isClosing guard makes this run once per instance. Capturers are stopped first so no
        // frames arrive during teardown. Then subclass connections are closed, the sources are
        // disposed, then the factory that created them, and finally all EGL contexts are released.
        try {
            if (!isClosing) {
                isClosing = true;
                FinLog.i(TAG, "closing BlinkConnectionFactory");
                if (videoCapturer != null) {
                    videoCapturer.stopCapture();
                    videoCapturer = null;
                    FinLog.i(TAG, "stop videoCapture!");
                }
                if (manualVideoCaptuer != null) {
                    manualVideoCaptuer.stopCapture();
                    manualVideoCaptuer = null;
                }
                closeRongRTCConnection();

                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                    FinLog.i(TAG, "close video source.");
                }
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                    FinLog.i(TAG, "close audio source.");
                }
                // tinyVideoSource is static, so disposing and clearing it affects every instance
                // of this class.
                if (tinyVideoSource != null) {
                    tinyVideoSource.dispose();
                    tinyVideoSource = null;
                }
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }

                EglBaseManager.releaseAll();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never reset here, so after hangup this instance cannot run closeInternal again.
     */
    boolean isClosing = false;

    @Override
    public void hangup() {
        closeInternal();
    }

    @Override
    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switchCameraInternal();
            }
        });
    }

    @Override
    public void switchSpeaker(boolean isOn) {

    }

    @Override
    public void muteAudio(boolean muted) {
        // Muting maps to disabling the audio track, and unmuting to enabling it.
        setAudioEnabled(!muted);
    }

    @Override
    public void muteVideo(boolean muted) {
        // Muting maps to disabling the main video track.
        setVideoEnabled(!muted);
    }

    /**
     * 获取RongRTCConnection
     */
    @Override
    public RongRTCConnectionClient getRongRTCConnection(String userID) {
        // The base returns null, so changeToObserverOrNormal does nothing unless a subclass
        // overrides this.
        return null;
    }

    public void onUserJoined(String userID, String userName, long talkType, int screenSharingStatus) {
        // A second join with the same userID replaces the earlier entry.
        userState = new UserState(userID, userName, talkType, screenSharingStatus);
        joinedUsers.put(userID, userState);
    }

    public void removeRongRTCConnection(String userID) {
        // Only the joined-user record is dropped; hasConnectedUserList is left untouched.
        joinedUsers.remove(userID);
    }

    /**
     * Called by closeInternal after capture stops and before sources and the factory are disposed.
     */
    protected abstract void closeRongRTCConnection();


    public abstract boolean isInCall();

    /**
     * Unknown user IDs are ignored. For known ones the entry is rebuilt with the new talkType and
     * the stored user name, and screenSharingStatus is reset to 0.
     */
    public void changeUserState(String userId, final int talkType) {
        if (joinedUsers != null && joinedUsers.containsKey(userId)) {
            //覆盖joinedUsers，改变关播状态
            final UserState userState = new UserState(userId, joinedUsers.get(userId).getUserName(),
                    talkType, 0);
            joinedUsers.put(userId, userState);
        }

    }

    public void startCapture() {
        try {
            // Restarts the camera at the configured size; this does nothing after hangup because
            // closeInternal clears videoCapturer.
            if (videoCapturer != null) {
                videoCapturer.startCapture(ConfigParameter.videoHeight, ConfigParameter.videoWidth, ConfigParameter.videoFps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCapture() {
        try {
            // Stops the camera without disposing anything, so startCapture can resume it.
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToObserverOrNormal(final boolean isToObserver) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty ID is passed; the base getRongRTCConnection returns null, so this acts
                // only with a subclass override and an existing stream.
                RongRTCConnectionClient rongRTCConnection = getRongRTCConnection("");
                if (rongRTCConnection != null && mediaStream != null)
                    rongRTCConnection.changeToObserverOrNormal(isToObserver, mediaStream);
            }
        });
    }


    //开启和关闭录音
    public int startAudioRecording(String filePath) {
        // Returns 0 without recording when the factory is missing, for example after hangup or a
        // failed init.
        return factory != null ? factory.startAudioRecording(filePath) : 0;
    }

    public int stopAudioRecording() {
        // Also returns 0 when no factory exists.
        return factory != null ? factory.stopAudioRecording() : 0;
    }
}
