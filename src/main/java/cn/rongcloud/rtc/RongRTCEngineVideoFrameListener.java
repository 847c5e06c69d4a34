/*
 * Hook handed each video frame as a texture id and size, returning an int.
 */
package cn.rongcloud.rtc;

public interface RongRTCEngineVideoFrameListener {
    int processVideoFrame(int textureId, int width, int height);
}
