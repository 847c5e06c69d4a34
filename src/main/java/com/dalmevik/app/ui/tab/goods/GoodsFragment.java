/*
 * Requests the poster page's HTML in loadData rather than in initView, and shows it in the WebView
 * once the reply arrives. The reply's data field is the page markup itself.
 */
package com.dalmevik.app.ui.tab.goods;

import android.webkit.WebView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseFragment;

/**
 * 海报: the page the backend keeps under type 10.
 */
public class GoodsFragment extends BaseFragment {

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods;
    }

    @Override
    protected void initView() {
        setTitleBar("海报");
    }

    @Override
    protected void loadData() {
        callHttp(HttpUtils.htmlGoods(), 0);
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        BaseEntity<String> html = JSON.parseObject(response, new TypeReference<BaseEntity<String>>() {
        });
        // A missing data field shows an empty page instead of failing. With a null base URL,
        // relative links in the markup have no base to resolve against.
        webView.loadDataWithBaseURL(null, html.getData() == null ? "" : html.getData(), "text/html", "utf-8", null);
    }
}
