/*
 * Drives an in-app update: it shows a version dialog, asks for permission to write to external
 * storage, downloads the APK through DownloadManage, shows a progress dialog and launches the
 * system installer. updateApk is the entry point, and downloadApk, showDownloadProgress and
 * installApk follow as the callbacks fire. The progress dialog and its window are held in fields,
 * so later progress updates reuse one dialog until onDownloadFinish clears them. The Context must
 * be an Activity, because the callbacks cast it to post work to the UI thread and to read the
 * window manager.
 */
package com.prilaren.library.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.prilaren.library.R;
import com.prilaren.library.callback.DialogCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class DownloadTask {

    private Context mContext;
    private AlertDialog dialog = null;
    private Window dialogWindow = null;
    /**
     * Prefix of the saved file name: with version "2.1.0" the APK is stored as "jax-2.1.0.apk".
     */
    private static final String FILE_NAME = "jax";
    /**
     * Set by updateApk; when true, the progress dialog's cancel button is disabled.
     */
    private boolean mandatoryUpdate = false;

    public DownloadTask(Context context) {
        this.mContext = context;
    }

    /**
     * clentForce marks a mandatory update: declining it closes the app, and the download cannot be
     * cancelled. showDialogTip is only passed on to the dialog helper.
     */
    public void updateApk(final String url,
                          final String versionName,
                          String content,
                          final boolean clentForce,
                          boolean showDialogTip) {
        // A null URL only shows the failure toast, and no update dialog appears.
        if (url == null) {
            ToastUtils.showShortToast(R.string.version_download_failure);
            return;
        }
        mandatoryUpdate = clentForce;
        DialogUtil.showVersionUpdateDialog(mContext,
                mContext.getString(R.string.version_find_new) + versionName,
                content,
                mContext.getString(R.string.version_update_later),
                mContext.getString(R.string.version_update_now),
                clentForce, showDialogTip, new DialogCallback() {
                    @Override
                    public void onOk() {
                        // Runs only after the user confirms the update. The download starts only
                        // once permission is granted, and request code 300 ties the result to this
                        // request.
                        AndPermission.with(mContext)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                                        // Shows the rationale dialog when the system asks for one
                                        // before requesting again.
                                        AndPermission.rationaleDialog(mContext, rationale).show();
                                    }
                                })
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermission) {
                                        // 申请成功
                                        if (AndPermission.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // The grant is checked against the system once more
                                            // before the download starts.
                                            downloadApk(url, FILE_NAME + "-" + versionName + ".apk");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // 申请失败
                                        if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                                            // When the user has chosen never to be asked again,
                                            // the app settings screen is the only way forward, so
                                            // that dialog is offered.
                                            AndPermission.defaultSettingDialog(mContext).show();
                                        }
                                    }
                                }).start();
                    }

                    @Override
                    public void onCancel() {
                        // 强制更新，如果用户点了取消就直接强制关闭app
                        if (clentForce) {
                            // Ends the app's own process, so a forced update cannot be skipped.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });

    }

    private void downloadApk(String url, final String fileName) {
        // When StringUtil reports the URL empty, nothing happens and no message is shown.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // 如果磁盘上已存在同名文件就先删除
        deleteExistFile(fileName);
        if (url.startsWith("w")) {
            url = "https://" + url;
        }
        LogUtils.e("下载url = " + url);
        LogUtils.e("保存路径 = " + PathUtil.getCommonPath() + fileName);
        // The save path is the common path followed by the file name, built the same way in
        // deleteExistFile and installApk so all three refer to one file. Each listener callback
        // comes from a worker thread and is posted to the UI thread before it touches toasts or
        // views.
        DownloadManage.get().download(url, PathUtil.getCommonPath() + fileName, new DownloadManage.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(R.string.version_download_success);
                        // Installs as soon as the download succeeds; the progress dialog is closed
                        // by onDownloadFinish, which is posted after this.
                        installApk(mContext, fileName);
                    }
                });
            }

            @Override
            public void onDownloading(final int progress, final Call call) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // The progress text fills the version_downloading format with the percent,
                        // so 25 becomes "25%".
                        showDownloadProgress(progress,
                                String.format(mContext.getString(R.string.version_downloading),
                                        progress + "%"), call);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(R.string.version_download_failure);
                    }
                });
            }

            @Override
            public void onDownloadFinish() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing both fields lets the next download build a fresh progress
                        // dialog instead of reusing a dismissed one.
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }
                        if (dialogWindow != null) {
                            dialogWindow = null;
                        }
                    }
                });
            }
        });
    }

    private void showDownloadProgress(int progress, String content, final Call call) {
        // The dialog is built on the first progress update only; later updates just refresh the
        // bar and the text.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext, R.style.RoundDialog);
            // Not cancelable, so the back button cannot hide it; only the cancel button closes it.
            dialog.setCancelable(false);
            dialog.show();
            dialogWindow = dialog.getWindow();

            // The content view is set after show(), which replaces the ProgressDialog's own layout
            // with the custom download view.
            dialogWindow.setContentView(R.layout.dialog_download_view);
            final Button btnCancel = dialogWindow.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed and cleared, then the same Call that DownloadManage
                    // passed to onDownloading is cancelled.
                    dialog.dismiss();
                    dialog = null;
                    call.cancel();
                }
            });
            if (mandatoryUpdate) {
                // In a mandatory update the user cannot stop the download.
                btnCancel.setEnabled(false);
            }

            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is 80% of the screen width, so a 1080 px display gives 864 px.
            params.width = (int) (display.getWidth() * 0.8);
            dialog.getWindow().setAttributes(params);
        }
        ProgressBar bar = dialogWindow.findViewById(R.id.progress);
        // A maximum of 100 matches the 0 to 100 percent computed in DownloadManage.
        bar.setMax(100);
        bar.setProgress(progress);

        TextView textProgress = dialogWindow.findViewById(R.id.text_progress);
        textProgress.setText(content);
    }

    private boolean deleteExistFile(String fileName) {
        // Returns true whenever a file existed at the path, whether or not the delete succeeded.
        boolean result = false;
        File apkFile = new File(PathUtil.getCommonPath() + fileName);
        if (apkFile.exists()) {
            apkFile.delete();
            result = true;
        }
        return result;
    }

    private void installApk(Context context, final String fileName) {
        String path = PathUtil.getCommonPath() + fileName;
        try {
            // Sets mode 644 (owner read-write, everyone else read-only) on the APK before it goes
            // to the installer. If exec fails, the error is only printed and installation still
            // goes ahead.
            Runtime.getRuntime().exec(new String[]{"chmod", "644", path});
        } catch (IOException e) {
            e.printStackTrace();
        }

        File installationFile = new File(path);
        // A missing file is only logged; the user gets no message.
        if (!installationFile.exists()) {
            LogUtils.e("文件不存在, 无法安装");
        } else {
            LogUtils.e("开始安装");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0的写法
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", installationFile);
                LogUtils.e("apkUri = " + apkUri.getPath());
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work even if the Context passed in is not an
                // Activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                install.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");
                //跳转到意图
                context.startActivity(install);

            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(installationFile),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }
}
