/*
 * Builds a popup with three choice buttons plus a cancel button. The caller supplies one click
 * listener per choice, and the constructor immediately inflates the content and configures the
 * window. Cancel, and any release above the ll_pop panel, dismisses it; showing the popup is left
 * to the caller.
 */
package com.galravio.bysk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galravio.bysk.R;

/** popupWindow工具类
 */
public class PhotoPopupWindow extends PopupWindow {

    private static final String TAG = "PhotoPopupWindow";
    private Context mContext;
    private View mView;

    private View.OnClickListener mAmapListener;
    private View.OnClickListener mBaiduListener;
    private View.OnClickListener mTencentListener;

    //构造函数
    public PhotoPopupWindow(Activity context, View.OnClickListener amapListener, View.OnClickListener baiduListener, View.OnClickListener tencentListener)
    {
        // init runs only after the listener fields are assigned, because it attaches those stored
        // listeners to the buttons.
        super(context);
        this.mContext = context;
        this.mAmapListener = amapListener;
        this.mBaiduListener = baiduListener;
        this.mTencentListener = tencentListener;
        init();
    }

    private void init()
    {
        // Inflated without a parent; the popup's own width and height, set below, give it its
        // size.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_item, null);
        //按钮实例
        Button amapBtn = mView.findViewById(R.id.icon_btn_amap);
        Button baiduBtn = mView.findViewById(R.id.icon_btn_baidu);
        Button tencentBtn = mView.findViewById(R.id.icon_btn_tencent);
        Button cancelBtn = mView.findViewById(R.id.icon_btn_cancel);
        //设置监听
        amapBtn.setOnClickListener(mAmapListener);
        baiduBtn.setOnClickListener(mBaiduListener);
        tencentBtn.setOnClickListener(mTencentListener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置PopupWindow View
        this.setContentView(mView);
        //设置动画
        this.setAnimationStyle(R.style.popwindow_anim_style);
        //设置宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width, and only as tall as the inflated content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可以获得焦点
        this.setFocusable(true);
        //设置背景透明
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //点击弹出内容上方区域时关闭
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                // Only the release closes it. If ll_pop's top is 300 and the finger lifts at
                // y=120, then 120 < 300 and the popup is dismissed; lifting at y=400, over the
                // panel, keeps it open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so the root view consumes each touch it receives.
                return true;
            }
        });
    }

}
