package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.tab.user.UserCenterActivity;
import com.dalmevik.app.ui.tab.user.UserFragment;
import com.prilaren.library.utils.PathUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

public class ProfileTest extends AppTestCase {

    /**
     * Reads a text view anywhere in the activity's window, the title bar included, not only its
     * content view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void myTabShowsTheUserAndTheOwnerRows() {
        MainActivity main = logIn("13800000001", "123456");
        click(main, R.id.rb_user);
        View my = tab(main, UserFragment.class);
        waitFor("user info", () -> "王经理".equals(text(my, R.id.tv_name)));
        // The middle four digits of the mobile are masked.
        assertEquals("1380****0001", text(my, R.id.tv_mobile));
        // The performer and dispatch entries are visible to the owner account.
        assertEquals(View.VISIBLE, my.findViewById(R.id.parent_person_list).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.parent_authority).getVisibility());
    }

    @Test
    public void profileEditsAndThePictureReachTheServer() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // Storage and camera permissions are granted up front so the album button goes straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(main, R.id.rb_user);
        View my = tab(main, UserFragment.class);
        waitFor("user info", () -> "王经理".equals(text(my, R.id.tv_name)));
        my.findViewById(R.id.parent_user).performClick();
        UserCenterActivity center = openNext(main, UserCenterActivity.class);
        assertEquals("wang@example.com", text(center, R.id.et_email));

        click(center, R.id.parent_photo);
        View album = latestWindow().findViewById(R.id.btn_album);
        album.performClick();
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 800 by 600 JPEG is written to the common path, so the upload after the picker
        // result has a file to send.
        File photo = new File(PathUtil.getCommonPath(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // receiveResult feeds the pick result back as if the gallery had returned the file's Uri.
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("上传成功, 请提交更新");

        // An invalid email is turned down with a toast; after valid values the save closes the
        // screen.
        type(center, R.id.et_email, "not-an-email");
        click(center, R.id.btn_save);
        waitForToast("邮箱格式不正确");
        type(center, R.id.et_name, "王总");
        type(center, R.id.et_email, "boss@example.com");
        click(center, R.id.btn_save);
        waitFor("saved", center::isFinishing);
        JSONObject member = backend.member("13800000001");
        assertEquals("王总", member.getString("realname"));
        assertEquals("boss@example.com", member.getString("mailbox"));
        assertTrue(member.getString("member_pictures").startsWith(backend.baseUrl() + "/uploads/"));
    }

    /** Logs in while the backend offers version 1.1 at fileUrl, and takes the update. */
    private MainActivity takeTheUpdate(String fileUrl) {
        // These fields drive the update dialog: version_num in its title, content as its message,
        // and is_forced_updating 1 makes it not cancelable.
        JSONObject version = (JSONObject) backend.state("version");
        version.put("version", "2");
        version.put("version_num", "1.1");
        version.put("content", "修复问题");
        version.put("file_url", fileUrl);
        version.put("is_forced_updating", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = logIn("13800000001", "123456");
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本 V1.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        MainActivity main = takeTheUpdate(backend.baseUrl() + "/download/app.apk");
        waitForToast("下载完成");
        // The downloaded file's name is built from version_num 1.1.
        File apk = new File(PathUtil.getCommonPath(), "jax-1.1.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // chmod runs in a process of its own; other apps may read the package but not replace it.
        Thread.sleep(500);
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void aPackageTheServerDoesNotHaveIsAFailedDownload() {
        MainActivity main = takeTheUpdate(backend.baseUrl() + "/download/missing.apk");
        waitForToast("下载失败");
        // A failed download starts no install activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theManualCheckSaysWhenTheAppIsNewest() {
        MainActivity main = logIn("13800000001", "123456");
        click(main, R.id.rb_user);
        click(main, R.id.parent_version);
        // With the backend's version left as seeded, the manual check finds nothing newer.
        waitForToast("当前已是最新版本");
    }

    @Test
    public void theBadgeCountsUnreadMessages() {
        JSONArray messages = (JSONArray) backend.state("messages");
        // Together with the messages already there, 100 more for member 1 push the count past 99,
        // which the badge shows as 99+.
        for (int i = 0; i < 100; i++) {
            JSONObject message = new JSONObject();
            message.put("member_id", "1");
            message.put("title", "消息" + i);
            messages.add(message);
        }
        MainActivity main = logIn("13800000001", "123456");
        View homeBadge = ((View) main.findViewById(R.id.radio_group).getParent()).findViewById(R.id.bv);
        waitFor("badge", () -> "99+".equals(text(homeBadge, R.id.bv)));
        assertEquals(View.VISIBLE, homeBadge.getVisibility());
    }
}
