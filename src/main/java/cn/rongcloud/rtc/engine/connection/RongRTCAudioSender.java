package cn.rongcloud.rtc.engine.connection;

/**
 * The format of audio that the application sends instead of the microphone's.
 */
public class RongRTCAudioSender {
    private final int sampleRate;
    private final int channels;

    /**
     * Both values are fixed once the sender is built.
     */
    public RongRTCAudioSender(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
