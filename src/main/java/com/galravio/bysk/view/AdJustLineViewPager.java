/*
 * Builds the line-adjustment page: the constructor inflates its layout, getView hands that view to
 * the pager host, and init looks up four arrow images and a settings button by id. initData and
 * onDestroy do nothing here, and the settings-click listener is only stored through its setter.
 */
package com.galravio.bysk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galravio.bysk.R;
import com.galravio.bysk.interfas.BasePager;

/*
 * Function:视频调线
 */
public class AdJustLineViewPager extends BasePager {

	private View mView;
	private Context mContext;
	
	private ImageView mIvLeft;//左箭头
	private ImageView mIvRight;//右箭头
	private ImageView mIvUp;//上箭头
	private ImageView mIvDown;//下箭头
	private Button mSettingBtn;//设置按钮
	
	private OnSettingOnClickListener onSettingOnClickListener;

	public void setOnSettingOnClickListener(
			OnSettingOnClickListener onSettingOnClickListener) {
		this.onSettingOnClickListener = onSettingOnClickListener;
	}

	public AdJustLineViewPager(Context context) {
		mContext = context;
		// Inflated with no parent, so the view takes its layout params from whatever container
		// later adds it.
		mView = View.inflate(context, R.layout.viewpager_adjustline, null);
	}

	@Override
	public void initData() {

	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		mIvLeft = mView.findViewById(R.id.iv_left);
		mIvRight = mView.findViewById(R.id.iv_right);
		mIvUp = mView.findViewById(R.id.iv_up);
		mIvDown = mView.findViewById(R.id.iv_down);
		mSettingBtn = mView.findViewById(R.id.setting_btn);
	}

	@Override
	public void onDestroy() {

	}

	/*
	 * 设置按钮点击回调
	 */
	public interface OnSettingOnClickListener {
		void nextOnClickListener(int id);
	}
}
