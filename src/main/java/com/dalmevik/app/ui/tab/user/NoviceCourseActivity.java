/*
 * Shows the novice tutorial screen: a static layout with its title set, and no requests or click
 * handlers.
 */
package com.dalmevik.app.ui.tab.user;

import com.dalmevik.app.R;
import com.dalmevik.app.ui.base.BaseActivity;

/**
 * 新手教程
 *
 */
public class NoviceCourseActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novice_course;
    }

    @Override
    protected void initView() {
        setTitleBar("新手教程");
    }
}
