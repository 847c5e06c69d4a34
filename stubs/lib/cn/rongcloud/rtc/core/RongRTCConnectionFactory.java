/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Creates the local media and the connections of a call. Connection callbacks run on one
 * signalling thread per factory. Audio recording writes a WAV file; with no media flowing through
 * the stand-in, it holds no samples.
 */
public class RongRTCConnectionFactory {
    private static Context appContext;
    private static String fieldTrials = "";

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private final Options options;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "signaling_thread");
            thread.setDaemon(true);
            return thread;
        }
    });
    private EglBase.Context localEglContext;
    private EglBase.Context remoteEglContext;
    private int agcConfig;
    private boolean externalEncrypt;
    private RandomAccessFile recording;

    /**
     * Only stores the context and reports whether it is non-null; the audio, video and hardware
     * acceleration flags are ignored, whereas WebRTC's factory loads and initialises its native
     * media layer here.
     */
    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo, boolean videoHwAcceleration) {
        appContext = context;
        return context != null;
    }

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials;
    }

    public RongRTCConnectionFactory(Options options) {
        this.options = options;
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
        this.localEglContext = localEglContext;
        this.remoteEglContext = remoteEglContext;
    }

    public void setDefaultAgcConfig(int config) {
        agcConfig = config;
    }

    public void setExternalEncrypt(boolean enable) {
        externalEncrypt = enable;
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored here, so the returned track is not bound to it, unlike WebRTC, whose
     * factory builds the track on that source.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /**
     * Configuration and constraints are ignored here; only the observer and this factory's
     * signalling thread reach the connection, whereas WebRTC applies both when it creates a peer
     * connection.
     */
    public RongRTCConnection createRongRTCConnection(RongRTCConnection.RTCConfiguration configuration,
                                                     MediaConstraints constraints, RongRTCConnection.Observer observer) {
        return new RongRTCConnection(observer, signaling);
    }

    /**
     * 0 once a WAV file (16 kHz mono, 16 bit) is open at filePath, -1 otherwise.
     */
    public synchronized int startAudioRecording(String filePath) {
        if (recording != null) {
            return -1;
        }
        try {
            File file = new File(filePath);
            file.delete();
            recording = new RandomAccessFile(file, "rw");
            recording.write(wavHeader(0));
            return 0;
        } catch (IOException e) {
            recording = null;
            return -1;
        }
    }

    public synchronized int stopAudioRecording() {
        if (recording == null) {
            return -1;
        }
        try {
            int dataLength = (int) recording.length() - 44;
            recording.seek(0);
            recording.write(wavHeader(dataLength));
            recording.close();
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            recording = null;
        }
    }

    private static byte[] wavHeader(int dataLength) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    public void dispose() {
        stopAudioRecording();
        signaling.shutdown();
    }
}
