/*
 * Sets the title from the intent, asks the backend for the page of the given type, and renders the
 * returned HTML string in the WebView. A null data field renders an empty page.
 */
package com.dalmevik.app.ui.tab.user;

import android.webkit.WebView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;

/**
 * A page kept by the backend (agreements, tutorial): String extras title and type.
 */
public class HtmlActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    protected void initView() {
        setTitleBar(getIntent().getStringExtra("title"));
        // Both extras are read as Strings and type is passed on unchecked, so a caller who put an
        // int under "type" sends null here.
        callHttp(HttpUtils.html(getIntent().getStringExtra("type")), 0, true);
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        BaseEntity<String> html = JSON.parseObject(response, new TypeReference<BaseEntity<String>>() {
        });
        webView.loadDataWithBaseURL(null, html.getData() == null ? "" : html.getData(), "text/html", "utf-8", null);
    }
}
