/*
 * Supplies a page backed by a dsbridge DWebView whose JavaScript can call into the given JsApi;
 * init gives it ViewPager layout params, and initData loads the page at IContants.FILE_TIME.
 */
package com.galravio.bysk.view;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galravio.bysk.app.IContants;
import com.galravio.bysk.dsbridge.JsApi;
import com.galravio.bysk.interfas.BasePager;

import wendu.dsbridge.DWebView;

public class WebViewPager extends BasePager {

    private DWebView mWebView;

    public WebViewPager(Context context, JsApi jsApi) {
        mWebView = new DWebView(context);
        // A null namespace registers the JsApi methods under dsbridge's default namespace.
        mWebView.addJavascriptObject(jsApi, null);
    }

    @Override
    public void init() {
        ViewPager.LayoutParams mWebParams = new ViewPager.LayoutParams();
        mWebView.setLayoutParams(mWebParams);
    }

    @Override
    public void initData() {
        mWebView.loadUrl(IContants.FILE_TIME);
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public void onDestroy() {

    }

}
