/*
 * Passes externally captured video frames, as raw byte buffers or as OES textures, on to an
 * attached SenderVideoCapture. Frames sent before a capture is attached are dropped without
 * notice.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.SenderVideoCapture;

public class RongRTCVideoSender {
    private int adaptedWidth;
    private int adaptedHeight;
    private int fps;
    SenderVideoCapture senderVideoCapture;

    public RongRTCVideoSender(int adaptedWidth, int adaptedHeight, int fps) {
        this.adaptedWidth = adaptedWidth;
        this.adaptedHeight = adaptedHeight;
        this.fps = fps;
    }

    /**
     * Can be replaced or set to null at any time; each send reads the field at call time.
     */
    public void setSenderVideoCapture(SenderVideoCapture senderVideoCapture) {
        this.senderVideoCapture = senderVideoCapture;
    }

    public void sendByteBufferFrame(byte[] data, int captureWidth, int captureHeight, int rotation) {
        if (senderVideoCapture != null)
            senderVideoCapture.onByteBufferFrameCaptured(data,captureWidth,captureHeight,rotation);
    }

    public void sendTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
        if (senderVideoCapture != null)
            senderVideoCapture.onTextureFrameCaptured(width,height,oesTextureId,transformMatrix,rotation,timestamp);
    }

}
