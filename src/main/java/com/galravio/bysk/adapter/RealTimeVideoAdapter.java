/*
 * Shows a fixed array of BasePager objects as ViewPager pages, one page per array slot. When the
 * pager builds a page, the adapter adds that pager's view to the container and then calls init and
 * initData. When it discards a page, it calls onDestroy and removes the view. The page view itself
 * serves as the key the pager tracks.
 */
package com.galravio.bysk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galravio.bysk.interfas.BasePager;

/**
 * @desc 实时视频pager适配器
 */
public class RealTimeVideoAdapter extends PagerAdapter {

    private BasePager[] realTimeVideoPagers;

    public RealTimeVideoAdapter(BasePager[] realTimeVideoPagers) {
        this.realTimeVideoPagers = realTimeVideoPagers;
    }

    @Override
    public int getCount() {
        return realTimeVideoPagers.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // Matches because instantiateItem returns the page view as its key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The view is added to the container before init and initData run.
        container.addView(realTimeVideoPagers[position].getView());

        realTimeVideoPagers[position].init();
        realTimeVideoPagers[position].initData();
        return realTimeVideoPagers[position].getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // onDestroy runs before the view is taken out of the container.
        realTimeVideoPagers[position].onDestroy();
        container.removeView((View) object);
    }

}
