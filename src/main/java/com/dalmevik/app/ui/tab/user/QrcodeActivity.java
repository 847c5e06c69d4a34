/*
 * Screen for QR binding that reads a url extra from its launching intent and always reports
 * RESULT_OK to its caller when it closes.
 */
package com.dalmevik.app.ui.tab.user;

import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.dalmevik.app.R;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.utils.ScreenUtil;

/**
 * 扫码绑定
 */

public class QrcodeActivity extends BaseActivity {
    @BindView(R.id.parent_qrcode)
    FrameLayout parentQrcode;
    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;
    String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initView() {
        setTitleBar("扫码绑定");
        url = getIntent().getStringExtra("url");
        showQrImg(url);
    }

    private void showQrImg(final String content) {
        ScreenUtil.dpToPxInt(130);
    }

    @Override
    public void finish() {
        // Setting the result inside finish covers the back button and every other way of closing,
        // so the caller always gets RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }
}
