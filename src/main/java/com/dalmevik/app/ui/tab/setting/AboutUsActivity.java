/*
 * Shows the about screen, with the title set and the version label filled from the installed
 * version name. HTTP success is ignored. Failures reach the base handler only for flag 1. The
 * logout button's click does nothing.
 */
package com.dalmevik.app.ui.tab.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalmevik.app.R;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.utils.ToolUtil;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity {


    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.about_us);
        // Prefixes the installed version name with "V ", so version name 2.3 shows as "V 2.3".
        tvVersion.setText(String.format("V %s", ToolUtil.getLocalVersionName(this)));
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {

    }

    @Override
    protected void onHttpFailure(int flag, String error_code, String error_msg) {
        // Failures with any other flag are dropped here without reaching the base handler.
        if (flag == 1) {
            super.onHttpFailure(flag, error_code, error_msg);
        }
    }

    @OnClick(R.id.btn_logout)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                break;
        }
    }

}
