package com.galravio.bysk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galravio.bysk.R;
import com.galravio.bysk.utils.AnimatorUtils;
import com.galravio.bysk.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity mActivity;
    private final StringBuilder mClicks = new StringBuilder();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClicks.append(name);
            }
        };
    }

    private PhotoPopupWindow show() {
        PhotoPopupWindow popup = new PhotoPopupWindow(mActivity, record("amap "), record("baidu "), record("tencent "));
        popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void touchUp(View view, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void popupButtonsCallListenersAndDismiss() {
        PhotoPopupWindow popup = show();
        View content = popup.getContentView();
        content.findViewById(R.id.icon_btn_amap).performClick();
        content.findViewById(R.id.icon_btn_baidu).performClick();
        content.findViewById(R.id.icon_btn_tencent).performClick();
        assertEquals("amap baidu tencent ", mClicks.toString());
        assertTrue(popup.isShowing());
        content.findViewById(R.id.icon_btn_cancel).performClick();
        assertFalse(popup.isShowing());

        // 只有在 ll_pop 上方抬起手指才关闭
        popup = show();
        content = popup.getContentView();
        int top = content.findViewById(R.id.ll_pop).getTop();
        assertTrue(top > 0);
        touchUp(content, top + 1);
        assertTrue(popup.isShowing());
        touchUp(content, top - 1);
        assertFalse(popup.isShowing());
    }

    @Test
    public void animationsSizeAndMovePanes() {
        RelativeLayout parent = new RelativeLayout(mActivity);
        View pane = new View(mActivity);
        parent.addView(pane, new RelativeLayout.LayoutParams(100, 100));
        mActivity.setContentView(parent);
        int width = CommonUtil.getScreenWidth(mActivity);
        int big = (int) (width * 0.6818181818181818f);
        int small = (int) (width / 2 * 0.6818181818181818f);
        for (int position = 0; position < 4; position++) {
            AnimatorUtils.small(pane, mActivity, 10, 0, position, new AnimatorListenerAdapter() {
            });
            shadowOf(Looper.getMainLooper()).idle();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pane.getLayoutParams();
            assertEquals(width / 2 - 5, lp.width);
            assertEquals(small, lp.height);
            assertEquals(position % 2 == 1 ? width - 2 - lp.width : 0, lp.leftMargin);
            assertEquals(position < 2 ? 10 : 30 + small, pane.getTranslationY(), 0);

            AnimatorUtils.screen(pane, mActivity, 10, small, position, new AnimatorListenerAdapter() {
            });
            shadowOf(Looper.getMainLooper()).idle();
            lp = (RelativeLayout.LayoutParams) pane.getLayoutParams();
            assertEquals(width - 5, lp.width);
            assertEquals(big, lp.height);
            assertEquals(position % 2 == 1 ? 3 : 0, lp.leftMargin);
            assertEquals((40 + small * 2 - big) / 2, pane.getTranslationY(), 0);
        }
    }
}
