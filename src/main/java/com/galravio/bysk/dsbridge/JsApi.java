/*
 * Connects the web form to the activity: the page script calls fileTime with a JSON string, Gson
 * turns it into a Search, and MainActivity.setSearch stores it for the next search.
 */
package com.galravio.bysk.dsbridge;

import android.webkit.JavascriptInterface;

import com.galravio.bysk.MainActivity;
import com.galravio.bysk.bean.Search;
import com.google.gson.Gson;

/**
 * @desc 页面脚本调用的接口（由 DWebView.addJavascriptObject 注册）
 */
public class JsApi {

    private MainActivity mActivity;

    public JsApi(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * 文件时间页面（#/fileTime）提交的查询表单，JSON 字段与 Search 相同
     */
    @JavascriptInterface
    public void fileTime(String msg) {
        mActivity.setSearch(new Gson().fromJson(msg, Search.class));
    }
}
