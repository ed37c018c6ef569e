/*
 * Holds app-wide constants as interface fields: resource ids, server connection values, local
 * paths and two boolean flags.
 */
package com.galravio.bysk.app;

import android.os.Environment;

import com.galravio.bysk.R;

/**
 * @desc 常量类
 */
public interface IContants {

    int WELCOME = R.mipmap.welcome;

    String ADDRESS = "203.0.113.1";
    int DATA_PORT = 8900;
    int VIDEO_PORT = 8901;
    String CODE = "CD79";

    String UPDATE = "http://203.0.113.2:8436/";

    int ScreenWidth = 600;

    int DEF_VIDEO_BG_1 = R.mipmap.def_video_400;
    int DEF_VIDEO_BG_2 = R.mipmap.def_video_300;
    int IC_LAUNCHER = R.mipmap.ic_icon;

    /**
     * Evaluated once when the interface is initialised: the external storage root with a folder
     * name appended.
     */
    String FILE_PATH = Environment.getExternalStorageDirectory() + "/youka";
    //加载本地Html 路径
    String HTML_PATH = "file:///android_asset/index.html";
    /**
     * The same asset page as HTML_PATH, with a fragment route appended.
     */
    String FILE_TIME = "file:///android_asset/index.html#/fileTime";
    //是否为新协议
    boolean IS_NEW_AGREEMENT = false;
    //是否为调试模式
    boolean IS_DEBUG = true;

}
