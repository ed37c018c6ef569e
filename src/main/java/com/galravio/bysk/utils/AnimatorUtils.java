/*
 * Animates a view between about half and about the full screen width: screen enlarges it from a
 * slot, small shrinks it back. Each method first replaces the view's layout params with new
 * RelativeLayout params at a fixed size. It then plays three animators together in one
 * AnimatorSet: one on width, one on height and one on TranslationY. The width and height listeners
 * write into those params on each frame and request layout. For positions 1 and 3 the width
 * listener also moves the left margin so the right edge stays put.
 */
package com.galravio.bysk.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AnimatorUtils {
    /**
     * Used by every animator and AnimatorSet in both methods; at 0 each animation reaches its end
     * value on its first frame.
     */
    private static final int duration = 0;

    /**
     * Grows the view at slot position 0 to 3. With selectPadding 0 the slots are half the screen
     * wide and itemHeight tall, and the height doubles. With any other value the start size comes
     * from the view's current layout params, and the height grows to a fixed fraction of the
     * screen width. A position outside 0 to 3 zeroes every size and offset, so the animators run
     * from 0 to 0.
     */
    public static void screen(final View view, Activity activity, int selectPadding, int itemHeight, final int position, Animator.AnimatorListener listener) {
        // 坐标值变化范围
        int fx, fy;
        int ty;

        // 这一组控件开始和结束宽高
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // With a 1080-pixel screen and selectPadding 0, start_width is 540 - 5 = 535 and end_width
        // below is 1080 - 5 = 1075; 10 / 2 is integer division, always 5.
        int start_width = (selectPadding == 0) ? CommonUtil.getScreenWidth(activity) / 2 - 10 / 2 :
                lp.width;
        int start_height = (selectPadding == 0) ? itemHeight : lp.height;
        int end_width = CommonUtil.getScreenWidth(activity) - 10 / 2;
        // With selectPadding 0 the height doubles, e.g. itemHeight 400 gives 800; otherwise the
        // end height depends only on screen width, not on the start height.
        int end_height = (selectPadding == 0) ? itemHeight * 2 :
                (int) (CommonUtil.getScreenWidth(activity) * 0.6818181818181818f);

        // 宽高
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mLayoutParams.width = start_width;
        mLayoutParams.height = start_height;

        // 位置
        switch (position) {
            case 0:
                fy = (selectPadding == 0) ? 0 : selectPadding;
                // Slots 0 and 1 end at ty = (4 * selectPadding + 2 * start_height - end_height) /
                // 2; e.g. selectPadding 10, start_height 300 and end_height 736 give (40 + 600 -
                // 736) / 2 = -48, a slide upward.
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + start_height * 2 - end_height) / 2;
                fx = 1;
                break;
            case 1:
                fy = (selectPadding == 0) ? 0 : selectPadding;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + start_height * 2 - end_height) / 2;
                fx = start_width + 10 / 2 + 2;    // 添加5单位间隔
                break;
            case 2:
                // Bottom-row slots start lower, by itemHeight or by 3 * selectPadding +
                // start_height, but end at the same ty as the top row.
                fy = (selectPadding == 0) ? itemHeight : selectPadding * 3 + start_height;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + start_height * 2 - end_height) / 2;
                fx = 1;
                break;
            case 3:
                fy = (selectPadding == 0) ? itemHeight : selectPadding * 3 + start_height;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + start_height * 2 - end_height) / 2;
                fx = start_width + 10 / 2 + 2;    // 添加5单位间隔
                break;
            default:
                ty = 0;
                end_height = 0;
                start_height = 0;
                start_width = 0;
                end_width = 0;
                fy = 0;
                fx = 1;
                break;
        }
        // The update listeners cast the view's params to RelativeLayout.LayoutParams and mutate
        // them in place; this replacement at the start size is what they rely on.
        view.setLayoutParams(mLayoutParams);
        // Right-hand slots keep their right edge at screen width minus 2: on a 1080 screen an
        // animated width of 535 gives leftMargin 1078 - 535 = 543, and 1075 gives 3.
        final int screenWidth = CommonUtil.getScreenWidth(activity) - 2;
        ValueAnimator mAnimator1 = ValueAnimator.ofInt(start_width, end_width);
        mAnimator1.setDuration(duration);
        mAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = value;
                if (position == 1 || position == 3) {
                    params.leftMargin = screenWidth - value;
                }
                LogUtil.i("width:" + value);
                view.requestLayout();
            }
        });
        ValueAnimator mAnimator2 = ValueAnimator.ofInt(start_height, end_height);
        mAnimator2.setDuration(duration);
        mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.height = value;
                LogUtil.i("height:" + value);
                view.requestLayout();
            }
        });

        // Moves the view vertically from fy to ty while width and height change; values are pixels
        // like the sizes.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "TranslationY", fy, ty);
        ObjectAnimator.ofFloat(view, "TranslationX", fx, 1);

        AnimatorSet set = new AnimatorSet();
        // The with() chain starts all three animators together.
        set.play(mAnimator1).with(mAnimator2).with(translateAnimator);
        // Applied to all three children, overriding any duration they had.
        set.setDuration(duration);
        set.addListener(listener);
        set.start();
    }

    /**
     * 分屏动画（与大屏相反）
     *
     * @param view          目标View
     * @param position      放置位置
     * @param listener      动画监听
     */
    public static void small(final View view, Activity activity, int selectPadding, int itemHeight, final int position, Animator.AnimatorListener listener) {
        // 结束状态宽高
        int end_width = CommonUtil.getScreenWidth(activity) / 2 - 10 / 2;
        // Reverses screen's sizes: the end width is half the screen minus 5, e.g. 535 on a 1080
        // screen. With selectPadding 0 the end height is itemHeight halved, so 800 gives 400.
        // Otherwise it is the same fixed fraction taken of half the screen width.
        int end_height = (selectPadding == 0) ? itemHeight / 2 : (int) (CommonUtil.getScreenWidth(activity) / 2 * 0.6818181818181818f);

        // 开始状态宽高
        int start_width = CommonUtil.getScreenWidth(activity) - 10 / 2;
        // The start size repeats screen's end size; unlike screen, no size is read from the view's
        // current params.
        int start_height = (selectPadding == 0) ? itemHeight : (int) (CommonUtil.getScreenWidth(activity) * 0.6818181818181818f);

        // 位置变化范围
        int fy;
        int ty;

        // 宽高
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The view takes its end size at once; the animators then overwrite width and height from
        // the start values on their first frame.
        mLayoutParams.width = end_width;
        mLayoutParams.height = end_height;

        // 位置
        switch (position) {
            case 0:
                fy = (selectPadding == 0) ? 0 : selectPadding;
                // Same offset formula as screen, with start and end heights swapped: selectPadding
                // 10, end_height 368 and start_height 736 give (40 + 736 - 736) / 2 = 20.
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + end_height * 2 - start_height) / 2;
                break;
            case 1:
                fy = (selectPadding == 0) ? 0 : selectPadding;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + end_height * 2 - start_height) / 2;
                break;
            case 2:
                // Bottom-row slots end lower, by end_height when selectPadding is 0, else by 3 *
                // selectPadding + end_height.
                fy = (selectPadding == 0) ? end_height : selectPadding * 3 + end_height;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + end_height * 2 - start_height) / 2;
                break;
            case 3:
                fy = (selectPadding == 0) ? end_height : selectPadding * 3 + end_height;
                ty = (selectPadding == 0) ? 0 : (selectPadding * 4 + end_height * 2 - start_height) / 2;
                break;
            default:
                ty = 0;
                start_height = 0;
                end_width = 0;
                end_height = 0;
                start_width = 0;
                fy = 0;
                break;
        }
        view.setLayoutParams(mLayoutParams);
        // These animators take no duration of their own; the set's duration below applies to them.
        ValueAnimator mAnimator1 = ValueAnimator.ofInt(start_width, end_width);
        // As in screen, right-hand slots keep their right edge at screen width minus 2 while
        // shrinking, e.g. width 535 on a 1080 screen gives leftMargin 543.
        final int screenWidth = CommonUtil.getScreenWidth(activity) - 2;
        mAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = value;
                if (position == 1 || position == 3) {
                    params.leftMargin = screenWidth - value;
                }
                view.requestLayout();
            }
        });
        ValueAnimator mAnimator2 = ValueAnimator.ofInt(start_height, end_height);
        mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.height = value;
                LogUtil.i("height:" + value);
                view.requestLayout();
            }
        });
        // Runs from ty to fy, the reverse of screen's direction, so the view slides from the
        // enlarged offset back to its slot offset.
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(view, "TranslationY", ty, fy);

        AnimatorSet set = new AnimatorSet();
        set.play(mAnimator1).with(mAnimator2).with(mObjectAnimator);
        set.setDuration(duration);
        set.addListener(listener);
        set.start();
    }
}
