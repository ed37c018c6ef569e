/*
 * Wraps android.util.Log so that nothing is written unless IContants.IS_DEBUG is set; the forms
 * without a tag use "bysk". The tests wait on logged messages, so they depend on this output.
 */
package com.galravio.bysk.utils;

import android.util.Log;

import com.galravio.bysk.app.IContants;

/**
 * @desc 日志工具，只在调试模式下输出
 */
public class LogUtil {

    private static final String TAG = "bysk";

    public static void d(String tag, String msg) {
        if (IContants.IS_DEBUG) Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (IContants.IS_DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (IContants.IS_DEBUG) Log.w(tag, msg);
    }

    public static void e(String msg) {
        if (IContants.IS_DEBUG) Log.e(TAG, msg);
    }
}
