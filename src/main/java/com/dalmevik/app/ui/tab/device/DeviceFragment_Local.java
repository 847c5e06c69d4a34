/*
 * Lists the signed-in account's devices by role (owner, viewer or user) in a paged, refreshable
 * list and plays the selected device's live stream through the RTC engine. Playback is a chain of
 * steps. play() asks the server to start the device (flag 1), which leads to a token request (flag
 * 7) and a joinChannel call on a worker thread. JoinComplete then announces the room (flag 8), and
 * onNotifyUserVideoCreated attaches the remote view. stopPlay() undoes each step. The flags
 * isJoinRoom, isPlaying, isLandScreen and isSpeak are shared by the engine callbacks, the HTTP
 * handlers and the control buttons, which are looked up again on each orientation change. Screen
 * recording (code 25) and screenshots (code 103) go through the system screen-capture consent and
 * return in onActivityResult.
 */
package com.dalmevik.app.ui.tab.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.RongRTCEngineEventHandler;
import cn.rongcloud.rtc.RongRTCResponseCode;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.KeyboardUtils;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.DeviceUsedAdapter;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.BasePageLimitEntity;
import com.dalmevik.app.entity.IndexEntity;
import com.dalmevik.app.entity.LoginEntity;
import com.dalmevik.app.entity.ShareEntity;
import com.dalmevik.app.entity.UserInfoEntity;
import com.dalmevik.app.event.CommonEvent;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.base.BaseFragment;
import com.dalmevik.app.ui.tab.user.MatchPersonActivity;
import com.dalmevik.app.utils.CacheUtil;
import com.dalmevik.app.utils.ScreenRecorder;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.LocationUtil;
import com.prilaren.library.utils.PathUtil;
import com.prilaren.library.utils.PermissionUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.utils.TimeUtil;
import com.prilaren.library.utils.VideoUtil;
import com.prilaren.library.view.dialog.SharePopWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 用户设备
 */
public class DeviceFragment_Local extends BaseFragment implements PlatformActionListener {

    /**
     * Portrait talk button, bound by annotation; its landscape twin ivVoiceLand is only looked up
     * by toggleBindVideoIcons while in landscape.
     */
    @BindView(R.id.iv_voice)
    ImageView ivVoice;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created empty in initView and filled by the flag 0 response, which replaces the rows on the
     * first page and appends them on later pages.
     */
    private DeviceUsedAdapter deviceUsedAdapter;

    @BindView(R.id.tv_device_counts)
    TextView tvDeviceCounts;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.btn_fenpai)
    Button btnFenpai;

    @BindView(R.id.parent_owner)
    LinearLayout parentOwner;

    /**
     * Portrait video container; showVideoView moves the single remoteView between this and
     * surfaceViewLand, removing it from one before adding it to the other.
     */
    @BindView(R.id.surface_view)
    RelativeLayout surfaceView;

    @BindView(R.id.surface_view_land)
    RelativeLayout surfaceViewLand;

    @BindView(R.id.parent_video)
    RelativeLayout parentVideo;

    /**
     * Not annotation-bound: toggleBindVideoIcons reassigns it to the control panel inside the
     * portrait or landscape video parent, so it must run before anything touches this field.
     */
    RelativeLayout parentIcons; // 显示控制面板

    @BindView(R.id.view_video_bg)
    View viewVideoBg;

    @BindView(R.id.view_video_bg_land)
    View viewVideoBgLand;

    @BindView(R.id.parent_surface_view)
    RelativeLayout parentSurfaceView; // 用于监听点击事件

    @BindView(R.id.parent_surface_view_land)
    RelativeLayout parentSurfaceViewLand;

    /**
     * Re-resolved on each orientation change; ivVoiceLand and ivExitLand are only assigned in
     * landscape and keep their last value after returning to portrait.
     */
    ImageView ivPlay, ivShare, ivVoiceLand, ivExitLand;

    ImageView ivVolume, ivRecord, ivImage, ivFull;

    TextView tvStatus, tvTime;

    /**
     * True means the voice-call stream is unmuted and the speakerphone is on; the volume button
     * flips it first and then calls onToggleVolume to apply it.
     */
    private boolean isVolumeOpen = true; // 音量设置

    /**
     * Tracks whether the play button and control panel are showing; showHideVideoViewIcons writes
     * it, and both the auto-hide and stopPlay read it.
     */
    private boolean isShowIcons = true; // 是否显示控制面板

    /**
     * True while the owner is picking devices to dispatch; the map shortcut is ignored and the
     * dispatch button acts as confirm or cancel.
     */
    private boolean isSelectModel = false;

    /**
     * Set by updateView; chooses the list endpoint in loadIndex and decides whether the speak
     * permission is queried for a selection.
     */
    private int currentMemberType; //当前用户角色

    /**
     * Holds the target role between the confirm dialog and the flag 2 response, which applies it.
     */
    private int changeMemberType; //要切换用户角色

    /**
     * True only for the USER_USED role: offline rows can then be selected, the dispatch button
     * never dispatches, and the talk button stays hidden.
     */
    private boolean isUser = false;

    private boolean isLandScreen = false; //是否横竖屏

    /**
     * Device used by the play, token, room and stop requests; defaults to the first row of the
     * first page and is null when the list is empty.
     */
    private IndexEntity selectDeviceInfo; //当前选中设备

    /**
     * Set from each list response; once true, the load-more callback ends paging instead of
     * requesting again.
     */
    private boolean isLastPage;

    private MediaProjectionManager mediaProjectionManager;

    private ScreenRecorder screenRecorder;

    private boolean isPrepareRecording = false; //是否准备开始录屏

    private boolean isRecording = false; //是否正在录屏

    private boolean isJoinRoom = false; //是否已加入融云房间

    private boolean isSpeak = false; //麦克风

    /**
     * Only consulted for USER_MONITOR, in updateSpeakShow; filled from the flag 10 response for
     * the selected device.
     */
    private boolean isSpeakAccess = false; //是否有说话权限

    /**
     * True from the moment the device's remote video is attached until closeRongyunVideo; it gates
     * recording, screenshots, volume, renaming and dispatch.
     */
    private boolean isPlaying = false; //是否已接收到视频流

    /**
     * Elapsed recording time in milliseconds; the one-second ticker shows it and then adds 1000.
     */
    private long recordTime; //录屏时间

    /**
     * Pixel size and density captured once by initRecorder, then passed to each new
     * ScreenRecorder.
     */
    private int recordWidth, recordHeight, recordDpi;

    private boolean isPrepareCuting = false; //是否正在截图

    private int lastVolume = 7;

    /**
     * Created for each device video notification and reparented between the two containers when
     * the orientation changes.
     */
    private RongRTCVideoView remoteView;

    /**
     * Compared on each tap so that only choosing a different row stops the current session; it
     * starts at 0, so a first tap on row 0 does not stop anything.
     */
    private int lastSelectDeviceIndex; //上次选中设备的索引

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_local;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; onEvent receives login, logout, background and
        // scan-bind events through this registration.
        EventBus.getDefault().register(this);
        setTitleBar("设备列表");
        virtualStatusBarV19();

        deviceUsedAdapter = new DeviceUsedAdapter(null);
        deviceUsedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows come from the adapter by position; a null item, for example while the list
                // is being replaced, ends the tap with no effect.
                final IndexEntity item = (IndexEntity) adapter.getItem(position);
                if (item == null) return;
                switch (view.getId()) {
                    case R.id.parent_item:
                        // Viewers and owners can only select online devices, while a USER_USED
                        // account can select its device even when it is offline.
                        if (isUser || item.isOnLine()) {
                            selectDeviceInfo = (IndexEntity) adapter.getItem(position);
                            if (selectDeviceInfo != null) {
                                // Every request uses selectDeviceInfo, so switching to another row
                                // first tears down the session for the old device; tapping the
                                // same row again keeps playback running.
                                if (lastSelectDeviceIndex != position) {
                                    stopPlay();
                                }
                                lastSelectDeviceIndex = position;
                                deviceUsedAdapter.updateShow(position, null);
                                // The speak right is per assignment, so for viewers it is queried
                                // again (flag 10) on each new selection.
                                if (currentMemberType == UserManage.USER_MONITOR) {
                                    callHttp(HttpUtils.voice_intercom_access(selectDeviceInfo.getAssign_id()),
                                            10, false);
                                }
                            }
                        }
                        break;
                    case R.id.iv_map:
                        if (!isSelectModel) {
                            // All three permissions must already be granted before the map opens;
                            // otherwise this tap only requests them under code 100.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                if (item.getLatitude() != null && item.getLongitude() != null) {
                                    // When openMap returns false, the toast asks the user to
                                    // install one of two map apps, then GotoUtil.gotoMap opens the
                                    // location another way.
                                    if (!LocationUtil.openMap(getActivity(), item.getLatitude(),
                                            item.getLongitude(), item.getDeviceName())) {
                                        ToastUtils.showShortToast("请先安装百度或高德地图再使用, 其他地图可能定位不准确");
                                        GotoUtil.gotoMap(getActivity(), item.getLatitude(), item.getLongitude(),
                                                item.getDeviceName());
                                    }
                                } else {
                                    ToastUtils.showShortToast("无法获取位置信息");
                                }
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 100);
                            }
                        }
                        break;
                    case R.id.cbx:
                        // Keeps the dispatch button label in step with the check boxes: any
                        // selection shows confirm, none shows cancel.
                        String[] selectDeviceIds = deviceUsedAdapter.getSelectDeviceIds();
                        if (selectDeviceIds != null && selectDeviceIds.length > 0) {
                            btnFenpai.setText("确定");
                        } else {
                            btnFenpai.setText("取消");
                        }
                        break;
                    case R.id.tv_name:
                        // Pairing cannot change while a video is playing, because the session is
                        // bound to the current device.
                        if (isPlaying) {
                            ToastUtils.showShortToast("设备正在使用中");
                            return;
                        }
                        // For owners, an unpaired device opens MatchPersonActivity under code 101,
                        // whose OK result reloads the list; a paired device is unbound after
                        // confirmation through flag 9.
                        if (currentMemberType == UserManage.USER_OWNER) { // 设备所有者
                            if (StringUtil.isEmpty(item.getUser_name())) {
                                GotoUtil.gotoActivityForResultWithIntent(getActivity(), MatchPersonActivity.class, 101,
                                        new Intent().putExtra("equipment_number", item.getEquipment_number()));
                            } else {
                                DialogUtil.showDialog(getActivity(), "提示", "是否确定解除ID：" + item.getEquipment_number() + "与用户的匹配", new DialogCallback() {
                                    @Override
                                    public void onOk() {
                                        callHttp(HttpUtils.performerUnbundle(item.getUser_member_id(), item.getEquipment_number()), 9, true);
                                    }
                                });
                            }
                        } else if (currentMemberType == UserManage.USER_USED) {
                            // For USER_USED rows with no matched person, the scanner opens under
                            // code 102 once camera and vibrate permissions are granted;
                            // onActivityResult has no branch for code 102.
                            if (StringUtil.isEmpty(item.getRealname())) { // 无匹配用户
                                PermissionUtil.verifyPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE}, new PermissionUtil.PermissionCallback() {
                                    @Override
                                    public void allowPermission() {
                                        GotoUtil.gotoActivityForResultWithIntent(getActivity(), ScanActivity.class, 102, new Intent().putExtra("member_id", item.getMember_id()));
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        });
        // Resetting to the first page makes the flag 0 response replace the rows and select the
        // first device again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = Constants.PAGE_START;
                loadIndex(currentMemberType);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The page number was already advanced by the previous successful response, so loadIndex
        // here fetches the next page.
        deviceUsedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtils.e("onLoadMoreRequested");
                if (isLastPage) {
                    deviceUsedAdapter.loadMoreEnd(true);
                    deviceUsedAdapter.setEnableLoadMore(false);
                } else {
                    loadIndex(currentMemberType);
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(deviceUsedAdapter);

        // Binds the portrait controls, because isLandScreen starts false; parentIcons only exists
        // after this call, so the hide on the next line must come after it.
        toggleBindVideoIcons();
        parentIcons.setVisibility(View.GONE);

        // Recorder metrics and the RTC event handler are installed one second after the view is
        // set up; a room joined before then would have no callbacks to drive playback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRecorder(); // 初始化录屏
                initRongCloud(); // 初始化视频
            }
        }, 1000); // 主界面加载完成后进行
        ShareSDK.initSDK(getActivity());
        // Starts the five-second refresh of row times; it keeps reposting until onDestroy clears
        // the handler.
        handler.post(timeRunnable);
    }

    /**
     * Reposts itself after each run, so the adapter's time display refreshes every five seconds
     * for the life of the fragment.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            deviceUsedAdapter.updateTime();
            handler.postDelayed(timeRunnable, 5 * 1000); // 每5秒更新时间
        }
    };

    @OnClick({R.id.parent_owner, R.id.tv_device_counts, R.id.btn_fenpai})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fenpai:
                if (isPlaying) {
                    ToastUtils.showShortToast("设备视频正在观看中，请稍后再试");
                    return;
                }
                // A USER_USED account never enters dispatch mode; the button only warns when the
                // selected device is offline.
                if (isUser) { // 用户不分派
                    if (!selectDeviceInfo.isOnLine()) { // 提示设备已离线
                        DialogUtil.showDialog(getActivity(), "提示", "您的设备已离线, 请您及时确认设备情况。", true, new DialogCallback() {
                            @Override
                            public void onOk() {

                            }
                        });
                    }
                    return;
                }
                // Dispatch takes two presses: the first enters selection mode; the second leaves
                // it when getSelectDeviceIds returns null, or else opens DispatchActivity under
                // code 21, whose OK result resets the mode and reloads.
                if (!isSelectModel) {
                    isSelectModel = true;
                    btnFenpai.setText("取消");
                    deviceUsedAdapter.setSelectModel(true);
                } else {
                    String[] selectDeviceIds = deviceUsedAdapter.getSelectDeviceIds();
                    if (selectDeviceIds == null) { // 为空
                        isSelectModel = false;
                        btnFenpai.setText("分派");
                        deviceUsedAdapter.setSelectModel(false);
                    } else { // 去分派页面
                        Intent intent = new Intent(getActivity(), DispatchActivity.class);
                        intent.putExtra("deviceIds", selectDeviceIds);
                        startActivityForResult(intent, 21);
                    }
                }
                break;
        }
    }

    @Override
    protected void loadData() {
        // Reloads only when logged in and a cached login exists; updateView then applies that
        // cached role and fetches its list.
        if (UserManage.isLogin()) { // 已登录
            LoginEntity login = CacheUtil.getObj("login");
            if (login != null) {
                updateView(login.getMember_type());
            }
        }
    }

    /**
     * Each reveal cancels any pending hide and schedules a new one three seconds later, so
     * repeated taps keep extending the time the panel stays visible.
     */
    private void toggleShowHideIcons() {
        isShowIcons = !isShowIcons;
        showHideVideoViewIcons(isShowIcons);
        if (isShowIcons) {
            handler.removeCallbacks(hideIconsRunnable);
            handler.postDelayed(hideIconsRunnable, 3 * 1000); // 3秒后隐藏
        }
    }

    /**
     * The check on isJoinRoom keeps the panel and play button visible when no session is running,
     * even if a hide was already scheduled.
     */
    private Runnable hideIconsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isJoinRoom && isShowIcons) {
                showHideVideoViewIcons(false);
            }
        }
    };

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper; every timer
     * here uses it, and onDestroy removes all of them at once.
     */
    private Handler handler = new Handler();

    /**
     * Runs when the room is announced (flag 8): it hides the play button and the panel until the
     * device's video arrives in onNotifyUserVideoCreated.
     */
    private void updatePlayView() {
        tvStatus.setText("正在获取视频数据...");
        ivPlay.setVisibility(View.GONE);
        parentIcons.setVisibility(View.GONE);
        if (isShowIcons) {
            showHideVideoViewIcons(false);
        }
    }

    /**
     * Removing the old callback first means only one 20-second watchdog is ever pending.
     */
    private void loadingCheck() {
        handler.removeCallbacks(tipRunnable);
        handler.postDelayed(tipRunnable, 20 * 1000); // 20秒无反应时提示
    }

    /**
     * If no remote video has arrived by the time the watchdog fires, the dialog's OK ends the
     * half-open session through stopPlay.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                DialogUtil.showDialog(getActivity(), "提示", "请重新连接", true, new DialogCallback() {
                    @Override
                    public void onOk() {
                        stopPlay();
                    }
                });
            }
        }
    };

    /**
     * Does anything only while isJoinRoom is true, so the many callers (row switch, logout,
     * background, device left, destroy) can call it repeatedly. The flag is cleared first so that
     * showHideVideoViewIcons draws the play icon rather than the stop icon. Then it closes the
     * video, ends any recording, restores the volume and tells the server to stop (flag 6). Any
     * exception is printed and swallowed.
     */
    private void stopPlay() {
        try {
            if (isJoinRoom) {
                isJoinRoom = false;
                if (handler != null && tipRunnable != null)
                    handler.removeCallbacks(tipRunnable); // 移除提示
                if (tvStatus != null)
                    tvStatus.setText(""); //  清除播放状态
                if (ivPlay != null)
                    ivPlay.setBackgroundResource(R.mipmap.ic_play);
                // Brings the controls back, since hideIconsRunnable no longer hides them once
                // outside a room.
                if (!isShowIcons) {
                    showHideVideoViewIcons(true);
                }
                closeRongyunVideo();
                if (isRecording) {
                    stopRecord();
                }
                // Resets muted audio to open so that the next session starts audible, and
                // reapplies it to the audio manager.
                if (!isVolumeOpen) {
                    isVolumeOpen = true;
                    onToggleVolume();
                }
                if (selectDeviceInfo != null)
                    callHttp(HttpUtils.video(selectDeviceInfo.getEquipment_number(), selectDeviceInfo.getId(), Constants.VideoStatus.STOP),
                            6, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The engine takes a mute flag, so the value is inverted: passing true unmutes the microphone.
     */
    private void onToggleSpeak(boolean aBoolean) {
        LogUtils.e("设置麦克风" + (aBoolean ? "开启" : "关闭"));
        RongRTCEngine.getInstance().muteMicrophone(!aBoolean);
    }

    /**
     * Applies isVolumeOpen to the voice-call stream and the speakerphone and updates the icon; on
     * failure only a toast is shown, and the flag keeps its new value.
     */
    private void onToggleVolume() {
        try {
            LogUtils.e("设置视频声音" + (isVolumeOpen ? "开启" : "关闭"));
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (isVolumeOpen) { // 打开声音
                audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
                audioManager.setSpeakerphoneOn(true);
            } else { // 关闭
                // Stores the current voice-call volume just before muting.
                lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
                audioManager.setSpeakerphoneOn(false);
            }
            ivVolume.setBackgroundResource(isVolumeOpen ? R.mipmap.ic_volume_open : R.mipmap.ic_volume_close);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast("设置声音失败");
        }
    }

    /**
     * Takes the default display's size in the orientation current when the delayed init runs;
     * these numbers are not refreshed after a rotation.
     */
    private void initRecorder() {
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        recordWidth = outMetrics.widthPixels;
        recordHeight = outMetrics.heightPixels;
        recordDpi = outMetrics.densityDpi;
        LogUtils.e("录屏初始化 width = " + recordWidth + " height = " + recordHeight + " dpi = " + recordDpi);
    }

    /**
     * Recording requires a playing video and the voice permissions, and Lollipop or later for
     * screen capture; here it only asks for user consent under code 25, and actual recording
     * starts in onActivityResult.
     */
    private void startRecord() {
        if (!isPlaying) {
            ToastUtils.showShortToast("视频暂未播放，不能录屏");
            return;
        }
        PermissionUtil.verifyPermission(getActivity(), PermissionUtil.VOICE_PERMISSIONS,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void allowPermission() {
                        mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            LogUtils.e("准备录屏...");
                            isPrepareRecording = true;
                            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                            startActivityForResult(captureIntent, 25);
                        } else {
                            ToastUtils.showShortToast("Android版本太低，无法录屏");
                        }
                    }
                });
    }

    /**
     * Stops the recorder, clears the status and timer text, cancels the one-second ticker and
     * reports the saved file as the recorder's store path plus its file name.
     */
    private void stopRecord() {
        screenRecorder.stop();
        isRecording = false;
        tvStatus.setText("");
        recordTime = 0;
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.white));
        if (updateTimerTextRunnable != null)
            handler.removeCallbacks(updateTimerTextRunnable);
        ToastUtils.showShortToast("停止录屏, 视频文件已保存到" + screenRecorder.getStorePath() + "/" + screenRecorder.getSaveFileName());
    }

    /**
     * Shows the value before adding 1000, so successive ticks display 0, 1000, 2000 ms and so on,
     * formatted as hours, minutes and seconds.
     */
    private void updateTimerText() {
        tvTime.setText(TimeUtil.getFormatHMS(recordTime));
        recordTime += 1000;
    }

    /**
     * Reposts itself each second from the moment recording starts in onActivityResult until
     * stopRecord removes it.
     */
    private Runnable updateTimerTextRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerText();
            handler.postDelayed(updateTimerTextRunnable, 1000);
        }
    };

    /**
     * Installs the one event handler on the engine singleton; these callbacks are what set
     * isJoinRoom and isPlaying and start the room and stop requests.
     */
    private void initRongCloud() {
        RongRTCEngine.getInstance().setRongRTCEngineEventHandler(new RongRTCEngineEventHandler() {
            @Override
            public void onConnectionStateChanged(int state) {
                LogUtils.e("onConnectionStateChanged =" + state);
                switch (state) {
                    // Only once the room is joined is the server told the room exists (flag 8),
                    // which starts the "fetching video" display and the 20 s watchdog.
                    case RongRTCResponseCode.Connection_JoinComplete: // 连接成功
                        isJoinRoom = true;
                        // A new session starts with the talk flag off; the microphone itself is
                        // set to match when updateSpeakAccess runs on video arrival.
                        isSpeak = false;
                        tvStatus.setText("");
                        RongRTCEngine.getInstance().setEnableSpeakerphone(true); // 语音通话默认扬声器
                        // Only the device's stream is wanted, so the local camera is closed; the
                        // join was also configured audio-only in the flag 7 handler.
                        RongRTCEngine.getInstance().closeLocalVideo(true); // 连接上房间自动禁掉视频
                        callHttp(HttpUtils.sendRoom(selectDeviceInfo.getEquipment_number(),
                                selectDeviceInfo.getEquipment_number()), 8, false);
                        break;
                    case RongRTCResponseCode.Connection_DNSFailed:
                    case RongRTCResponseCode.FAILED_TO_CONNECT_USING_QUIC:
                    case RongRTCResponseCode.Connection_Disconnected:
                    case RongRTCResponseCode.Connection_RongRTCConnectionFactory_InitFailed:
                    case RongRTCResponseCode.Connection_JoinFailed:
                    case RongRTCResponseCode.Connection_KeepAliveFailed:
                    case RongRTCResponseCode.Connection_Socket_InitFailed:
                    case RongRTCResponseCode.Connection_InsufficientPermissions:
                        ToastUtils.showShortToast("创建聊天失败, 请稍后再试");
                        RongRTCEngine.getInstance().leaveChannel(); // 退出房间
                        // The device was told to start its video (state 10), so it is told to stop.
                        callHttp(HttpUtils.video(selectDeviceInfo.getEquipment_number(), selectDeviceInfo.getId(), Constants.VideoStatus.STOP),
                                6, false);
                        break;
                }
                // Dismisses the progress dialog shown before joinChannel on every state change,
                // including states not listed in the switch.
                DialogUtil.cancelProgressDialog();
            }

            @Override
            public void onLeaveComplete(boolean isComplete) {
                LogUtils.e("onLeaveComplete =" + isComplete);
                DialogUtil.cancelProgressDialog();
                isSpeak = false;
                updateSpeakShow(false);
                RongRTCEngine.getInstance().setEnableSpeakerphone(false); // 离开房间默认关闭扬声器
            }

            @Override
            public void onNetworkSentLost(int lossRate) {

            }

            @Override
            public void onNetworkReceiveLost(int lossRate) {

            }

            @Override
            public void onUserJoined(String userID, String userName, RongRTCEngine.UserType userType, long talkType, int state) {
                // The device joins under its token_key, so its arrival produces the "viewing
                // device" toast built from the title and the mobile; any other participant gets a
                // generic toast, and the user's own join is ignored.
                if (!userID.equals(UserManage.getUserId())) {// 不是本人
                    LogUtils.e("有新用户加入userId=" + userID + " userName=" + userName + " userType=" + userType + " talkType=" + talkType);
                    if (selectDeviceInfo != null && selectDeviceInfo.getToken_key() != null &&
                            userID.equals(selectDeviceInfo.getToken_key())) {
                        ToastUtils.showShortToast(tvTitle.getText().toString() + "（" + UserManage.getMobile() + "）正在查看设备");
                    } else {
                        ToastUtils.showShortToast("有用户" + userName + "加入");
                    }
                }
            }

            @Override
            public void onControlAudioVideoDevice(int code) {

            }

            @Override
            public void onNotifyControlAudioVideoDevice(String userId, RongRTCEngine.RongRTCDeviceType deviceType, boolean open) {

            }

            @Override
            public void onNotifySharingScreen(String userId, boolean isScreenSharing) {

            }

            @Override
            public void onNotifyCreateWhiteBoard(String userId) {

            }

            @Override
            public void OnNotifyUserVideoDestroyed(String userId) {

            }

            @Override
            public void onNotifyUserVideoCreated(String userID, String userName, RongRTCEngine.UserType userType, long talkType, int state) {
                // The view is attached when the user is the selected device, or when no device
                // identity is known (nothing selected or no token_key). isPlaying turns true here,
                // and updateSpeakAccess applies the current talk flag to the microphone.
                if (selectDeviceInfo == null || selectDeviceInfo.getToken_key() == null ||
                        userID.equals(selectDeviceInfo.getToken_key())) { // 为设备时
                    remoteView = RongRTCEngine.createVideoView(getActivity());
                    RongRTCEngine.getInstance().setRemoteVideoView(remoteView, userID);
                    isPlaying = true;
                    parentIcons.setVisibility(View.VISIBLE);
                    updateSpeakAccess();
                    showVideoView();
                }
            }

            @Override
            public void onWhiteBoardURL(String url) {

            }

            @Override
            public void onUserLeft(String userID) {
                LogUtils.e("有用户离开 =" + userID);
                if (selectDeviceInfo != null && selectDeviceInfo.getToken_key() != null &&
                        userID.equals(selectDeviceInfo.getToken_key())) {
                    LogUtils.e("设备退出，关闭视频");
                    stopPlay();
                }
            }
        });
    }

    // 关闭视频，显示背景
    private void clearVideoView() {
        // Removes the view only from the container of the current orientation, which is where
        // showVideoView last placed it; both backgrounds are shown again.
        if (remoteView != null) {
            if (isLandScreen) {
                if (surfaceViewLand != null) {
                    surfaceViewLand.removeView(remoteView);
                }
            } else {
                if (surfaceView != null) {
                    surfaceView.removeView(remoteView);
                }
            }
        }
        viewVideoBg.setVisibility(View.VISIBLE);
        viewVideoBgLand.setVisibility(View.VISIBLE);
    }

    // 显示隐藏视频
    private void showVideoView() {
        tvStatus.setText("");
        // Android rejects adding a view that already has a parent, so the view is removed from the
        // other container first; removing a view that is not a child has no effect.
        if (remoteView != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (isLandScreen) { // 当前是横屏
                surfaceView.removeView(remoteView);
                surfaceViewLand.addView(remoteView, p);
            } else { // 当前是竖屏
                surfaceViewLand.removeView(remoteView);
                surfaceView.addView(remoteView, p);
            }
            // The backgrounds hide only while still in the room, so after a stop the background
            // covers any stale frame.
            if (isJoinRoom) { // 仍在房间
                viewVideoBg.setVisibility(View.GONE);
                viewVideoBgLand.setVisibility(View.GONE);
            } else {
                viewVideoBg.setVisibility(View.VISIBLE);
                viewVideoBgLand.setVisibility(View.VISIBLE);
            }
            updateSpeakShow(true);
        }
    }

    // 打开融云视频
    private void openRongyunVideo() {
        // The token response (flag 7) triggers the actual channel join on a worker thread.
        callHttp(HttpUtils.getToken(selectDeviceInfo.getEquipment_number()), 7, true, false);
    }

    // 关闭融云视频
    private void closeRongyunVideo() {
        // leaveChannel later fires onLeaveComplete; isPlaying turns false here, which disables the
        // record, screenshot and volume controls.
        LogUtils.e("关闭融云video, 显示背景");
        clearVideoView();
        RongRTCEngine.getInstance().leaveChannel();
        isPlaying = false;
        parentIcons.setVisibility(View.GONE);
    }

    /**
     * Looks up each control in the portrait or landscape container according to isLandScreen and
     * attaches listeners to the views it finds; it runs at start-up and after each orientation
     * change, so every control has listeners in both layouts.
     */
    private void toggleBindVideoIcons() {
        if (isLandScreen) {
            parentVideo = parentSurfaceViewLand.findViewById(R.id.parent_video);
            parentIcons = parentVideo.findViewById(R.id.parent_icons);
            //初始化按钮
            ivPlay = parentVideo.findViewById(R.id.iv_play);

            ivVolume = parentIcons.findViewById(R.id.iv_volume);
            ivRecord = parentIcons.findViewById(R.id.iv_record);
            ivImage = parentIcons.findViewById(R.id.iv_img);
            ivFull = parentIcons.findViewById(R.id.iv_full);

            ivShare = parentVideo.findViewById(R.id.iv_share);
            ivVoiceLand = parentVideo.findViewById(R.id.iv_voice_land);
            ivExitLand = parentVideo.findViewById(R.id.iv_exit_land);
            tvStatus = parentVideo.findViewById(R.id.tv_status);
            tvTime = parentVideo.findViewById(R.id.tv_time);
        } else {
            parentVideo = parentSurfaceView.findViewById(R.id.parent_video);
            parentIcons = parentVideo.findViewById(R.id.parent_icons);

            ivPlay = parentVideo.findViewById(R.id.iv_play);

            ivVolume = parentIcons.findViewById(R.id.iv_volume);
            ivRecord = parentIcons.findViewById(R.id.iv_record);
            ivImage = parentIcons.findViewById(R.id.iv_img);
            ivFull = parentIcons.findViewById(R.id.iv_full);

            ivShare = parentVideo.findViewById(R.id.iv_share);
            tvStatus = parentVideo.findViewById(R.id.tv_status);
            tvTime = parentVideo.findViewById(R.id.tv_time);
        }
        // A tap on the video area toggles the panel only while in a room; outside a room the play
        // button stays in place.
        parentSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinRoom) {
                    toggleShowHideIcons(); // 显示隐藏控制按钮
                }
            }
        });
        parentSurfaceViewLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinRoom) {
                    toggleShowHideIcons(); // 显示隐藏控制按钮
                }
            }
        });
        if (ivPlay != null) {
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }
        if (ivVolume != null) {
            ivVolume.setBackgroundResource(isVolumeOpen ? R.mipmap.ic_volume_open : R.mipmap.ic_volume_close);
            ivVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPlaying) {
                        ToastUtils.showShortToast("请播放视频后再操作");
                        return;
                    }
                    // Volume can only be toggled during playback; the flag is flipped before
                    // onToggleVolume reads it.
                    isVolumeOpen = !isVolumeOpen;
                    onToggleVolume();
                }
            });
        }
        if (ivRecord != null) {
            ivRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button starts recording, which first needs consent, or stops it,
                    // depending on isRecording.
                    if (!isRecording) {
                        startRecord();
                    } else {
                        stopRecord();
                    }
                }
            });
        }
        if (ivImage != null) {
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cutImg();
                }
            });
        }
        if (ivFull != null) {
            ivFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeScreen();
                }
            });
        }
        if (ivShare != null) {
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(v);
                }
            });
        }
        if (ivVoice != null) {
            ivVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the talk flag and applies it to both talk icons and the microphone in
                    // one call; the landscape button below does the same.
                    isSpeak = !isSpeak;
                    updateSpeakAccess();
                }
            });
        }
        if (ivVoiceLand != null) {
            ivVoiceLand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSpeak = !isSpeak;
                    updateSpeakAccess();
                }
            });
        }
        if (ivExitLand != null) {
            ivExitLand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeScreen();
                }
            });
        }
    }

    /**
     * Acts as a toggle. Outside a room it requests permissions and then asks the server to start
     * the device video (flag 1), whose success runs openRongyunVideo; inside a room it stops
     * playback.
     */
    private void play() {
        if (!isJoinRoom) {
            if (selectDeviceInfo != null) {
                PermissionUtil.verifyPermission(getActivity(), PermissionUtil.VOICE_PERMISSIONS,
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void allowPermission() {
                                callHttp(HttpUtils.video(selectDeviceInfo.getEquipment_number(),
                                        selectDeviceInfo.getId(), Constants.VideoStatus.PLAY), 1, true, false); // 播放
                            }
                        });
            } else {
                ToastUtils.showShortToast("暂无在线设备");
            }
        } else {
            stopPlay();
        }
    }

    /**
     * Showing requires a joined room and a role other than USER_USED; a viewer must also hold
     * isSpeakAccess. Owners always qualify. Both showing and hiding touch only the button of the
     * current orientation.
     */
    private void updateSpeakShow(boolean isShow) {
        if (isShow) {
            if (isJoinRoom && !isUser) {
                if (currentMemberType != UserManage.USER_MONITOR || isSpeakAccess) { // 有权限
                    if (isLandScreen) {
                        if (ivVoiceLand != null) ivVoiceLand.setVisibility(View.VISIBLE);
                    } else {
                        if (ivVoice != null) ivVoice.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (isLandScreen) {
                if (ivVoiceLand != null) ivVoiceLand.setVisibility(View.GONE);
            } else {
                if (ivVoice != null) ivVoice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While talking, both icons show hang-up and the microphone is open; otherwise they show the
     * talk icon and the microphone is muted.
     */
    private void updateSpeakAccess() {
        if (ivVoice != null)
            ivVoice.setBackgroundResource(isSpeak ? R.mipmap.ic_hang_up : R.mipmap.ic_voice);
        if (ivVoiceLand != null)
            ivVoiceLand.setBackgroundResource(isSpeak ? R.mipmap.ic_hang_up : R.mipmap.ic_voice);
        onToggleSpeak(isSpeak);
    }

    /**
     * Before the landscape request, the landscape container's height is set to the current display
     * width, so a 1080×1920 portrait screen gives a 1080-pixel-high container. The controls are
     * then rebound, the containers swap visibility and the remote view is moved.
     */
    private void changeScreen() {
        isLandScreen = !isLandScreen;
        LogUtils.e(isLandScreen ? "进入横屏" : "进入竖屏");
        if (isLandScreen) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parentSurfaceViewLand.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics(); //实例化
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = dm.widthPixels;
            parentSurfaceViewLand.setLayoutParams(lp);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toggleBindVideoIcons();
        // After rotation the panel stays hidden during a session but is shown outside one, so the
        // play button can still be reached.
        if (isJoinRoom) {
            showHideVideoViewIcons(false);
        } else {
            showHideVideoViewIcons(true);
        }
        parentSurfaceView.setVisibility(isLandScreen ? View.GONE : View.VISIBLE);
        parentSurfaceViewLand.setVisibility(isLandScreen ? View.VISIBLE : View.GONE);
        showVideoView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: 21 ends dispatch and reloads, 25 starts recording, 101
        // reloads after matching, and 103 takes a screenshot; cancelled consents do nothing.
        if (resultCode == Activity.RESULT_OK) { // 返回正常
            if (requestCode == 21) { // 分派
                isSelectModel = false;
                btnFenpai.setText("分派");
                deviceUsedAdapter.setSelectModel(false);
                page = Constants.PAGE_START;
                loadData();
            } else if (requestCode == 25) { // 录屏
                isPrepareRecording = false;
                // Recordings go to a per-day folder under the common path, with a file named from
                // the current milliseconds and ending in .mp4.
                String storePath = PathUtil.getCommonPath() + TimeUtil.getToday("yyyyMMdd");
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                if (mediaProjection != null) {
                    screenRecorder = new ScreenRecorder(recordWidth, recordHeight, mediaProjection, recordDpi, storePath, System.currentTimeMillis() + ".mp4");
                }
                // The recorder runs on its own thread so that the main thread stays free to update
                // the status text and the timer.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        screenRecorder.startRecorder(); // 开始艾录像
                    }
                };
                thread.start();
                isRecording = true;
                tvStatus.setText("正在录屏中...");
                tvTime.setTextColor(getResources().getColor(R.color.red));
                handler.post(updateTimerTextRunnable);
                ToastUtils.showShortToast("开始录屏, 再次点击结束录屏");
            } else if (requestCode == 101) { // 匹配用户
                page = Constants.PAGE_START;
                loadData();
            } else if (requestCode == 103) { // 截图
                isPrepareCuting = false;
                // The reader holds at most two screen-sized RGBA_8888 frames, which the virtual
                // display fills by mirroring the screen into the reader's surface.
                final ImageReader imageReader = ImageReader.newInstance(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), PixelFormat.RGBA_8888, 2);
                final MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay(
                        "ScreenCapture", ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                // The 300 ms delay gives the mirrored display time to produce a frame; if no image
                // is available, nothing is saved, but the display, projection and reader are still
                // released.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap;
                        Image image = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            image = imageReader.acquireLatestImage();
                        }
                        if (image != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            int width = image.getWidth();
                            int height = image.getHeight();
                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride(); // 占用多少个byte
                            int rowStride = planes[0].getRowStride(); // rowStride = width * pixelStride + rowPadding
                            // Rows can be wider than the visible pixels. For example, width 1080
                            // and pixelStride 4 with rowStride 4352 give rowPadding 32, so the
                            // temporary bitmap is 1088 wide and is then cropped back to 1080.
                            int rowPadding = rowStride - pixelStride * width;
                            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                                    Bitmap.Config.ARGB_8888);
                            // copyPixelsFromBuffer fills the bitmap row after row from the buffer,
                            // which is why the bitmap was widened to the padded row length.
                            bitmap.copyPixelsFromBuffer(buffer);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height); //去除多余padding
                            image.close();
                            if (bitmap == null) {
                                ToastUtils.showShortToast("截图失败");
                            } else {
                                // storeImg returns the saved path, or null, which is reported as a
                                // failed screenshot.
                                String saveImgPath = VideoUtil.storeImg(getActivity(), bitmap);
                                ToastUtils.showShortToast(saveImgPath == null ? "截图失败" : "截图已保存到" + saveImgPath);
                            }
                        }
                        // One frame is all a screenshot needs, so the capture ends here.
                        virtualDisplay.release();
                        mediaProjection.stop();
                        imageReader.close();
                    }
                }, 300);
            }
        }
    }

    // 隐藏播放按钮和视频控制面板
    private void showHideVideoViewIcons(boolean isShow) {
        // The stored flag, the 200 ms fades and the visibility change together for both the panel
        // and the play button; the play icon shows stop while in a room.
        isShowIcons = isShow;
        parentIcons.setAnimation(getAlphaAnimation(isShow));
        parentIcons.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivPlay.setAnimation(getAlphaAnimation(isShow));
        ivPlay.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivPlay.setBackgroundResource(isJoinRoom ? R.mipmap.ic_stop : R.mipmap.ic_play);
    }

    // 透明动画
    private Animation getAlphaAnimation(boolean isShow) {
        // Fades between 10% and full opacity: 0.1→1.0 when showing and 1.0→0.1 when hiding.
        AlphaAnimation animation = new AlphaAnimation(isShow ? 0.1f : 1.0f, isShow ? 1.0f : 0.1f);
        animation.setDuration(200);
        return animation;
    }

    // 截图
    private void cutImg() {
        // Screenshots need a playing video; the consent result returns under code 103 and is
        // captured in onActivityResult.
        if (!isPlaying) {
            ToastUtils.showShortToast("请播放视频后再操作");
            return;
        }
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        if (mediaProjectionManager != null) {
            isPrepareCuting = true;
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 103);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(CommonEvent event) {
        // MSG_LOGIN clears the list before reloading for the current role; MSG_LOGOUT stops
        // playback and resets paging without reloading.
        if (event.getFlag() == Constants.MSG_LOGIN) {
            // Clears the old account's rows before reloading for the new account's role.
            deviceUsedAdapter.setNewData(null);
            updateView(UserManage.getMemberType());
        } else if (event.getFlag() == Constants.MSG_APP_FROM_FOREGROUND_TO_BACKGROUND) { // 应用进入后台
            LogUtils.e("应用进入后台");
            // Sending the app to the background ends the session, so no room is left open in the
            // background; coming back to the foreground does not restart it.
            stopPlay(); // 关闭播放
        } else if (event.getFlag() == Constants.MSG_APP_FROM_BACKGROUND_TO_FOREGROUND) {

        } else if (event.getFlag() == Constants.MSG_LOGOUT) {
            stopPlay();
            page = Constants.PAGE_START;
        } else if (event.getFlag() == Constants.MSG_SCAN_BIND_SUCCESS) {
            // A successful scan bind reloads the list from the first page.
            page = Constants.PAGE_START;
            loadData();
        }
    }

    /**
     * 根据用户角色更新页面
     */
    private void updateView(Integer memberType) {
        // A null role changes nothing. Otherwise the role is stored, and the title, owner section,
        // dispatch button and role-switch button are set for it before the list is fetched.
        if (memberType != null) {
            currentMemberType = memberType;
            switch (memberType) {
                case UserManage.USER_OWNER:
                    setTitleBar("设备所有者");
                    parentOwner.setVisibility(View.VISIBLE);
                    btnFenpai.setVisibility(View.VISIBLE);
                    initTopRightButton(false);
                    isUser = false;
                    break;
                case UserManage.USER_MONITOR:
                    setTitleBar("设备查看者");
                    parentOwner.setVisibility(View.VISIBLE);
                    btnFenpai.setVisibility(View.GONE);
                    initTopRightButton(true);
                    isUser = false;
                    break;
                case UserManage.USER_USED:
                    setTitleBar("设备使用者");
                    btnFenpai.setVisibility(View.GONE);
                    initTopRightButton(true);
                    isUser = true;
                    break;
            }
            // Tells the adapter whether rows are shown to a viewer or to a user, so each row can
            // be drawn for that role.
            deviceUsedAdapter.setViewer(currentMemberType == UserManage.USER_MONITOR);
            deviceUsedAdapter.setUser(isUser);
            loadIndex(memberType);
        }
    }

    // 右上角按钮
    private void initTopRightButton(boolean isShow) {
        // Owners get no role-switch button; the other roles can switch only between viewer and
        // user.
        if (isShow) {
            setTitleBarRight("切换角色", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentMemberType != UserManage.USER_OWNER) {
                        UserInfoEntity user = UserManage.getUser();
                        // With no cached user information, the session is logged out and the login
                        // screen opens instead of switching.
                        if (user == null) { // 无用户信息，退出登录
                            UserManage.logout();
                            GotoUtil.gotoActivity(getActivity(), LoginActivity.class);
                        } else {
                            int memberType = user.getMember_type();
                            // A viewer becomes a user, and any other stored role becomes a viewer;
                            // the dialog names the target role to match.
                            changeMemberType = memberType == UserManage.USER_MONITOR ? UserManage.USER_USED : UserManage.USER_MONITOR;
                            UserManage.getMemberTypeValue(memberType);
                            String changeRoleShow = memberType == UserManage.USER_MONITOR ? "使用者" : "监控者";
                            DialogUtil.showDialog(getActivity(), "切换角色",
                                    String.format("您将要切换为%s", changeRoleShow),
                                    new DialogCallback() {
                                        @Override
                                        public void onOk() {
                                            callHttp(HttpUtils.updateMemberType(changeMemberType), 2, true);
                                        }
                                    });
                        }
                    }
                }
            });
        } else {
            hideTitleBarRight();
        }
    }

    private void loadIndex(Integer memberType) {
        // A null argument falls back to the stored role; owners and viewers get paged endpoints,
        // users an unpaged one, and all three answer on flag 0.
        if (memberType == null) memberType = UserManage.getMemberType();
        if (memberType != null) {
            switch (memberType) {
                case UserManage.USER_OWNER:
                    callHttp(HttpUtils.ownerIndex(page), 0, false);
                    break;
                case UserManage.USER_MONITOR:
                    callHttp(HttpUtils.researcherIndex(page), 0, false);
                    break;
                case UserManage.USER_USED:
                    callHttp(HttpUtils.useIndex(), 0, false);
                    break;
            }
        }
    }

    // 请求成功
    @Override
    protected void onHttpSuccess(int flag, String response) {
        // Any success ends the pull-to-refresh spinner before the response is routed by its flag.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false); // 隐藏刷新状态
        }
        switch (flag) {
            case 0:
                BaseEntity<BasePageLimitEntity<IndexEntity>> list = JSON.parseObject(response, new TypeReference<BaseEntity<BasePageLimitEntity<IndexEntity>>>() {
                });
                if (list != null && list.getData() != null && list.getData().hasData()) {
                    List<IndexEntity> dataList = list.getData().getData();
                    // Every row in one response gets the same arrival time, which the five-second
                    // updateTime refresh works from.
                    Date times = new Date();
                    for (IndexEntity data : dataList) {
                        data.setTimes(times);
                    }
                    tvDeviceCounts.setText("我的设备(" + list.getData().getPage_count() + "台)");
                    // The first page replaces the rows and selects the first device; row 0 is
                    // highlighted only if it is online, otherwise -1 highlights none.
                    if (page == Constants.PAGE_START) {
                        selectDeviceInfo = dataList.get(0); // 默认选中第一台设备
                        deviceUsedAdapter.updateShow(selectDeviceInfo.isOnLine() ? 0 : -1, dataList);
                    } else {
                        deviceUsedAdapter.addData(dataList);
                    }
                    // On the last page, load-more is switched off; otherwise page advances, so the
                    // next load-more request fetches the following page.
                    if (list.getData().isLastPage()) {
                        isLastPage = true;
                        deviceUsedAdapter.loadMoreEnd(true);
                        deviceUsedAdapter.setEnableLoadMore(false);
                    } else {
                        isLastPage = false;
                        page += 1;
                        deviceUsedAdapter.loadMoreComplete();
                        deviceUsedAdapter.setEnableLoadMore(true);
                    }
                    // Viewers need the speak right of the selected device before the talk button
                    // can appear.
                    if (currentMemberType == UserManage.USER_MONITOR) { // 设备查看者
                        callHttp(HttpUtils.voice_intercom_access(selectDeviceInfo.getAssign_id()),
                                10, false); // 是否有权限说话
                    }
                } else { // 无数据
                    // With no devices the selection is cleared, so play shows the no-online-device
                    // toast instead of sending requests.
                    selectDeviceInfo = null;
                    deviceUsedAdapter.setNewData(null);
                    tvDeviceCounts.setText("我的设备(0台)");
                }
                break;
            case 9: // 解除配对
                ToastUtils.showShortToast("解除匹配成功");
                page = Constants.PAGE_START;
                loadData();
                break;
            case 8: // 房间已创建，开始获取视频
                updatePlayView();
                loadingCheck(); // 开始检测是否正常播放
                break;
            case 1: // 获取播放视频信息成功
                openRongyunVideo();
                break;
            case 2: // 更换角色成功
                // The role change caches the new login, stores the role, ends playback, reloads
                // from the first page and broadcasts MSG_USER_CHANGED to other listeners.
                LoginEntity login = JSON.parseObject(response, new TypeReference<BaseEntity<LoginEntity>>() {
                }).getData();
                CacheUtil.putObj("login", login);
                UserManage.setMemberType(changeMemberType);
                stopPlay();
                page = Constants.PAGE_START;
                updateView(changeMemberType);
                ToastUtils.showShortToast("切换成功");
                sendEvent(Constants.MSG_USER_CHANGED);
                break;
            case 7: // 获取融云token成功
                String token = null;
                BaseEntity<JSONObject> tokenData = JSON.parseObject(response, new TypeReference<BaseEntity<JSONObject>>() {
                });
                if (tokenData != null && tokenData.getData() != null) {
                    token = tokenData.getData().getString("token");
                }
                // A response without a token stops the chain here; nothing joins and no progress
                // dialog is shown.
                if (token == null) {
                    ToastUtils.showShortToast("获取token失败");
                } else {
                    LogUtils.e("token 获取成功");
                    DialogUtil.showProgressDialog(getActivity());
                    final String rtcToken = token;
                    // Joins on a worker thread under the mobile as both user ID and name, in a
                    // channel named after the equipment number, the same value sendRoom announces
                    // on JoinComplete.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String mobile = UserManage.getMobile();
                            String channel = selectDeviceInfo.getEquipment_number();
                            Map<String, Object> parameters = new HashMap<>();
                            parameters.put("IS_AUDIO_ONLY", true);
                            RongRTCEngine.getInstance().setVideoParameters(parameters);
                            RongRTCEngine.getInstance().joinChannel(mobile, mobile, rtcToken, channel);
                        }
                    }).start(); // 登录融云
                }
                break;
            case 10:
                BaseEntity<String> results = JSON.parseObject(response, new TypeReference<BaseEntity<String>>() {
                });
                String voiceAccess = results.getData();
                // 10表示有权限
                isSpeakAccess = voiceAccess != null && JSON.parseObject(voiceAccess).getString("intercom_permissions").equals("10");
                break;
        }
    }

    // 请求失败
    @Override
    protected void onHttpFailure(int flag, String ret, String msg) {
        // After the base handling, a failed page beyond the first offers a load-more retry, and a
        // failed room announcement (flag 8) ends the session.
        swipeRefreshLayout.setRefreshing(false);
        super.onHttpFailure(flag, ret, msg);
        if (flag == 0) {
            if (page > Constants.PAGE_START) {
                deviceUsedAdapter.loadMoreFail();
            }
        } else if (flag == 8) { // 房间创建失败，停止播放
            stopPlay();
        }
    }

    /**
     * Opens a popup with three targets: the first two share a web page with title, text, the
     * bundled logo and a link; the third shares only the text followed by the link.
     */
    private void share(View view) {
        final ShareEntity share = new ShareEntity();
        share.setTitle("远程管家");
        share.setContent("您的高效远程管理小助手已经送达，请注意查收想听就听想看就看，一键了解现场实时情况");
        share.setImgUrl("http://www.app.example/upload/2017-12-26/2ec0beeb5dfa76e1426c9788ca21184a.png");
        share.setUrl("http://download.app.example/wz/index.html");
        final SharePopWindow shareDialog = new SharePopWindow(getActivity(), view, R.mipmap.ic_share_wechat,
                R.mipmap.ic_share_pyq, R.mipmap.ic_share_weibo);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss(); // 取消
            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareDialog.dismiss();
                switch (position) {
                    case 0:
                        Platform.ShareParams wechatParams = new Platform.ShareParams();
                        wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                        wechatParams.setTitle(share.getTitle());
                        wechatParams.setText(share.getContent());
                        wechatParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));
                        wechatParams.setUrl(share.getUrl());
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        // This fragment is the listener for every platform, so completion, error
                        // and cancel all arrive in the three callbacks below.
                        wechat.setPlatformActionListener(DeviceFragment_Local.this);
                        wechat.share(wechatParams);
                        break;
                    case 1:
                        Platform.ShareParams momentsParams = new Platform.ShareParams();
                        momentsParams.setShareType(Platform.SHARE_WEBPAGE);
                        momentsParams.setTitle(share.getTitle());
                        momentsParams.setText(share.getContent());
                        momentsParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));
                        momentsParams.setUrl(share.getUrl());
                        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                        wechatMoments.setPlatformActionListener(DeviceFragment_Local.this);
                        wechatMoments.share(momentsParams);
                        break;
                    case 2:
                        Platform.ShareParams weiboParams = new Platform.ShareParams();
                        weiboParams.setText(share.getContent() + share.getUrl());
                        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        sinaWeibo.setPlatformActionListener(DeviceFragment_Local.this);
                        sinaWeibo.share(weiboParams);
                        break;
                }
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Each outcome only hides the keyboard and logs; no outcome changes this screen.
        KeyboardUtils.hideSoftInput(getActivity());
        LogUtils.e("分享完成" + platform.getName());
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        KeyboardUtils.hideSoftInput(getActivity());
        LogUtils.e("分享错误" + platform.getName() + "i = " + i + "\n" + JSON.toJSONString(throwable));
    }

    @Override
    public void onCancel(Platform platform, int i) {
        KeyboardUtils.hideSoftInput(getActivity());
        LogUtils.e("分享取消" + platform.getName());
    }

    // 返回键按下
    public boolean onBackPressed() {
        // Returns false when the press was used to leave landscape, so the host keeps the screen
        // open; in portrait it returns true and the host handles the back press.
        boolean isExit = true;
        if (isLandScreen) { // 横屏则退出横屏
            changeScreen();
            isExit = false;
        }
        return isExit;
    }

    @Override
    public void onDestroy() {
        // Clean-up order: stop event delivery, cancel every pending timer, stop and release any
        // recorder, then end the session; an exception from stopPlay is ignored so that
        // super.onDestroy still runs.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (screenRecorder != null) {
            if (isRecording)
                screenRecorder.stop();
            screenRecorder.destory();
        }
        try {
            stopPlay();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
