package com.galravio.bysk.interfas;

import android.view.View;

/**
 * @desc ViewPager 页面的基类，由 RealTimeVideoAdapter 依次调用 init、initData 和 onDestroy
 */
public abstract class BasePager {

    /**
     * 查找控件，设置监听
     */
    public abstract void init();

    /**
     * 加载数据
     */
    public abstract void initData();

    /**
     * 页面的根 View
     */
    public abstract View getView();

    /**
     * 页面移出 ViewPager 时调用
     */
    public abstract void onDestroy();
}
