/*
 * Shows playback files in a plain ListView built in code, backed by a PlaybackFileAdapter over
 * BackFile.ListFile entries. init creates the adapter and sets the background, and updateData
 * swaps in a new list and adapter. A row tap marks that row as selected and asks the hosting
 * MainActivity to fetch the tapped file.
 */
package com.galravio.bysk.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravio.bysk.MainActivity;
import com.galravio.bysk.R;
import com.galravio.bysk.adapter.PlaybackFileAdapter;
import com.galravio.bysk.bean.BackFile;
import com.galravio.bysk.interfas.BasePager;

import java.util.ArrayList;
import java.util.List;

public class BackFilePager extends BasePager implements AdapterView.OnItemClickListener{
	
	private Context mContext;
	private ListView mListView;
	/**
	 * Starts empty, so with the one-argument constructor init builds an adapter with zero rows.
	 */
	private List<BackFile.ListFile> mList = new ArrayList<BackFile.ListFile>();
	private PlaybackFileAdapter mAdapter;

	/**
	 * The context must be the MainActivity, because row taps cast it to that type.
	 */
	public BackFilePager(Context context) {
		super();
		mContext = context;
		mListView = new ListView(mContext);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}
	
	public BackFilePager(Context context,List<BackFile.ListFile> list) {
		super();
		mContext = context;
		mListView = new ListView(mContext);
		mList=list;
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public View getView() {
		return mListView;
	}

	@Override
	public void init() {
		mAdapter = new PlaybackFileAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundResource(R.drawable.background_white);
	}

	@Override
	public void onDestroy() {

	}
	
	/**
	 * Replaces both the list and the adapter together, so onItemClick reads rows from the same
	 * list that is on screen and positions stay aligned.
	 */
	public void updateData(List<BackFile.ListFile> list){
		mList=list;
		mAdapter=new PlaybackFileAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
	}

	/*
	 * listView条目点击回调(刷新adapter和发送跳转请求)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//为了刷新adapter
		mAdapter.setSelect(position);
		//发送跳转请求;
		((MainActivity)mContext).requestBackFile(mList.get(position));
	}
}
