/*
 * Lets the signed-in user edit their profile. Name and email are typed in, and mobile and company
 * are shown from the cached user object. A new photo goes through a permission check, a photo
 * popup, onActivityResult and an upload request with flag 0, whose reply stores the server's photo
 * address in photoUrl. Saving sends name, photoUrl and email with flag 1; success announces the
 * change and closes the screen. So an upload must succeed before saving for the new photo to be
 * included.
 */
package com.dalmevik.app.ui.tab.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.UserInfoEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.utils.CacheUtil;
import com.prilaren.library.utils.GlideUtils;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.PermissionUtil;
import com.prilaren.library.utils.PhotoUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.view.CircleImageView;
import com.prilaren.library.view.dialog.PhotoPopWindow;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_mobile)
    TextView tvMobile;
    @BindView(R.id.et_company_name)
    TextView tvCompany;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.iv_photo)
    CircleImageView ivPhoto;
    /**
     * Null until an upload reply carries data, and set back to null when an upload fails. It is
     * sent as it stands with every save.
     */
    private String photoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void initView() {
        setTitleBar("个人中心");
        // Fields are filled only from the cached user; with nothing cached the screen starts with
        // its layout defaults.
        UserInfoEntity info = CacheUtil.getObj("user");
        if (info != null) {
            if (info.getRealname() != null)
                etName.setText(info.getRealname());
            // Unlike the other fields, mobile is set without a null check.
            tvMobile.setText(info.getMobile());
            if (info.getMailbox() != null)
                etEmail.setText(info.getMailbox());
            if (info.getCompany() != null)
                tvCompany.setText(info.getCompany());

            if (!StringUtil.isEmpty(info.getMember_pictures()))
                GlideUtils.loadCircleImg(info.getMember_pictures(), ivPhoto);
        }
    }

    @OnClick({R.id.parent_photo, R.id.parent_password, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_photo:
                // The photo popup opens only after the storage and camera permissions are granted,
                // and it is attached to the clicked view.
                PermissionUtil.verifyPermission(UserCenterActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void allowPermission() {
                                new PhotoPopWindow(UserCenterActivity.this, v);
                            }
                        });
                break;
            case R.id.parent_password:
                GotoUtil.gotoActivity(this, UserPasswordActivity.class);
                break;
            case R.id.btn_save:
                String name = etName.getText().toString();
                String email = etEmail.getText().toString();
                // An empty email is allowed and sent as empty text. A non-empty one must match the
                // email pattern, or the save stops with a toast.
                if (!StringUtil.isEmpty(email)) {
                    if (!RegexUtils.isEmail(email)) {
                        ToastUtils.showShortToast("邮箱格式不正确");
                        return;
                    }
                }

                // If no upload has succeeded, photoUrl is still null here.
                callHttp(HttpUtils.userUpdate(name, photoUrl, email), 1, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoUtil.onActivityResult(this, requestCode, resultCode, data, true, new PhotoUtil.ResultListener() {
            @Override
            public void onSuccess(final String picPath) {
                // A null path shows a retry toast and starts no upload.
                if (picPath == null) {
                    ToastUtils.showShortToast("获取图片路径失败, 请重试!");
                } else {
                    //显示图片
                    GlideUtils.loadPath(picPath, ivPhoto);
                    // The picture is shown from the local path at once. photoUrl changes only when
                    // the upload reply arrives with data.
                    callHttp(HttpUtils.uploadFile(picPath), 0, true);
                }
            }
        });
    }

    @Override
    protected void onHttpSuccess(int flag, String data) {
        switch (flag) {
            case 0:
                //上传头像
                BaseEntity<String> uploadResult = JSON.parseObject(data, new TypeReference<BaseEntity<String>>() {
                });
                // A reply without data keeps the previous photoUrl and shows no toast.
                if (uploadResult != null && uploadResult.getData() != null) {
                    ToastUtils.showShortToast("上传成功, 请提交更新");
                    photoUrl = uploadResult.getData();
                }
                break;

            case 1:
                ToastUtils.showShortToast("修改成功");
                // MSG_USER_CHANGED makes UserFragment reload user info.
                sendEvent(Constants.MSG_USER_CHANGED);
                finish();
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        super.onHttpFailure(flag, code, message);
        // Only an upload failure clears photoUrl, so a later save does not send the address of an
        // earlier upload. A failed save keeps it.
        if (flag == 0) {
            photoUrl = null;
        }
    }
}
