/*
 * Runtime permission requests go through AndPermission with one fixed request code.
 * verifyPermission builds and starts the request. On success it calls the callback's
 * allowPermission; on refusal it either opens AndPermission's settings dialog, when a permission
 * was denied for good, or shows a short toast. The callback is never told of a refusal.
 */
package com.prilaren.library.utils;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;

import com.blankj.utilcode.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Asks for runtime permissions through AndPermission and goes on when all are granted.
 */
public class PermissionUtil {
    /**
     * Shared by every request made here; the listener gets it back but does not check it.
     */
    private static final int REQUEST_CODE = 200;

    /**
     * Passing this asks for microphone recording only.
     */
    public static final String[] VOICE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    /**
     * One abstract method; callers subclass it anonymously.
     */
    public static abstract class PermissionCallback {
        public abstract void allowPermission();
    }

    public static void verifyPermission(final Activity activity, String[] permissions, final PermissionCallback callback) {
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        callback.allowPermission();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // True when the user chose not to be asked again, so only the system
                        // settings screen can still grant the permission.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(activity).show();
                        } else {
                            ToastUtils.showShortToast("没有权限, 无法使用该功能");
                        }
                    }
                })
                .start();
    }
}
