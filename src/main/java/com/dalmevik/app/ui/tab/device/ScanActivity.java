/*
 * Embeds a scanner fragment in fl_scan and sends one use request each time a code is decoded. The
 * request carries the owner's member_id from the intent, the current reason text and the decoded
 * string. A success shows a toast, posts the scan-bound event and closes the screen with
 * RESULT_OK.
 */
package com.dalmevik.app.ui.tab.device;

import android.graphics.Bitmap;
import android.widget.EditText;

import butterknife.BindView;

import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫码绑定: scans the device's code (its equipment number) and asks to use that device of the owner
 * in the extra member_id, with the reason typed above.
 */
public class ScanActivity extends BaseActivity {

    @BindView(R.id.et_reason)
    EditText etReason;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        setTitleBar("扫码绑定");
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                // The reason is read at the moment of the scan, so it has to be typed before the
                // camera reads a code. An empty reason is sent as it is.
                callHttp(HttpUtils.useAddTask(getIntent().getStringExtra("member_id"), etReason.getText().toString(), result), 0, true);
            }

            @Override
            public void onAnalyzeFailed() {
                ToastUtils.showShortToast("未识别到二维码");
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan, captureFragment).commit();
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        ToastUtils.showShortToast("绑定成功");
        // The event lets other screens learn of the binding, not only the caller that receives
        // RESULT_OK.
        sendEvent(Constants.MSG_SCAN_BIND_SUCCESS);
        setResult(RESULT_OK);
        finish();
    }
}
