/*
 * Wraps the search screen page: the constructor inflates its layout, init binds the search button,
 * and a tap is forwarded to the listener registered through setSearchOnClickListener.
 */
package com.galravio.bysk.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.galravio.bysk.R;
import com.galravio.bysk.interfas.BasePager;

/*
 * Function:查询界面viewpager
 */
public class SearchViewPager extends BasePager{

	private View mView;
	private Activity mActivity;
	
	private Button mSearchBtn;

	public SearchViewPager(Activity activity){
		super();
		mActivity = activity;
		mView = View.inflate(mActivity, R.layout.fragment_search_viewpager, null);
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
		mSearchBtn = mView.findViewById(R.id.searchBtn);
		
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Called without a null check, so setSearchOnClickListener has to be called before
				// the button can be tapped.
				searchOnClickListener.searchOnClickListener();
			}
		});
	}

	@Override
	public void onDestroy() {

	}

	private OnSearchOnClickListener searchOnClickListener;
	
	public interface OnSearchOnClickListener{
		void searchOnClickListener();
	}
	
	public void setSearchOnClickListener(OnSearchOnClickListener searchOnClickListener){
		this.searchOnClickListener=searchOnClickListener;
	}
}
