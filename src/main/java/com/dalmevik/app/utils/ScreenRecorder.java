/*
 * Keeps the size, density and target path given at construction and builds a fresh MediaRecorder
 * for each recording. startRecorder configures and prepares the recorder, then points an
 * auto-mirroring virtual display at its input surface and starts recording. stop tears down the
 * recorder and the display, and destory also stops the projection. All three methods are
 * synchronized, so a start and a stop cannot interleave.
 */
package com.dalmevik.app.utils;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import com.blankj.utilcode.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen that a MediaProjection mirrors, with the microphone, into an MP4 file
 * storePath/fileName.
 */
public class ScreenRecorder {
    private final int width;
    private final int height;
    private final int dpi;
    private final MediaProjection mediaProjection;
    private final String storePath;
    private final String fileName;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    public ScreenRecorder(int width, int height, MediaProjection mediaProjection, int dpi, String storePath, String fileName) {
        this.width = width;
        this.height = height;
        this.mediaProjection = mediaProjection;
        this.dpi = dpi;
        this.storePath = storePath;
        this.fileName = fileName;
    }

    public String getStorePath() {
        return storePath;
    }

    public String getSaveFileName() {
        return fileName;
    }

    /**
     * Starts writing the file; recording goes on until stop.
     */
    public synchronized void startRecorder() {
        // The folder is created if needed, but the result of mkdirs is ignored, so a path that
        // cannot be made shows up only as a prepare failure.
        new File(storePath).mkdirs();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, and encoders and sizes
        // after it; moving a setter across setOutputFormat throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(storePath + File.separator + fileName);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The bit rate is five bits per pixel per second; for example, 720 x 1280 gives 4,608,000
        // bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * width * height);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            LogUtils.e("录屏准备失败 " + e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        // The display is created only after prepare, because the recorder's input surface is valid
        // only from then on. Auto-mirror copies the screen onto that surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    public synchronized void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtils.e("录屏结束失败 " + e.getMessage());
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Ends the recording and gives the projection back; the recorder cannot be used again.
     */
    public synchronized void destory() {
        stop();
        // The projection is ended after stop has released the display, so the display never
        // outlives its source.
        mediaProjection.stop();
    }
}
