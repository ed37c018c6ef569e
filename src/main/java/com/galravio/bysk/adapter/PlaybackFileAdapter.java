/*
 * Binds a list of playback file entries to list rows, showing each entry's channel, start and end
 * time, and size in megabytes. getView reuses recycled rows through a ViewHolder kept as the row's
 * tag. It paints only the row whose position equals the selected index with a darker background.
 * setSelect changes that index and asks the list to redraw, so the highlight follows the latest
 * call. The list passed in is kept by reference, so getCount reports its current size.
 */
package com.galravio.bysk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.bysk.R;
import com.galravio.bysk.bean.BackFile;
import com.galravio.bysk.utils.DateUtil;

import java.util.List;

/**
 * 功能：回放文件列表
 */
public class PlaybackFileAdapter extends BaseAdapter {

    private Context context;
    private List<BackFile.ListFile> list;
    /**
     * -1 matches no position, so no row is highlighted until setSelect is called with a valid
     * index.
     */
    private int mSelectItem = -1;

    public PlaybackFileAdapter(Context context, List<BackFile.ListFile> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // The list must be non-null; getCount is called by the list view before any row is built.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up through getItem or getItemId; getView reads entries straight
        // from list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BackFile.ListFile file = list.get(position);
        ViewHolder holder;

        if (convertView == null) {

            // Inflated with no parent, so the row is created detached and the list view attaches
            // the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backfile, null);
            holder = new ViewHolder();
            holder.mTvStartTime = convertView.findViewById(R.id.adapter_playback_file_list_start_time_tv);
            holder.mTvStopTime = convertView.findViewById(R.id.adapter_playback_file_list_end_time_tv);
            holder.mTvChannel = convertView.findViewById(R.id.adapter_playback_file_list_channel_tv);
            holder.mTvSize = convertView.findViewById(R.id.adapter_playback_file_list_size_tv);
            holder.mLayoutBack = convertView.findViewById(R.id.layout_back);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTvChannel.setText("通道" + file.channel);
        // The stored time is divided by 1000 with integer division, dropping any remainder, before
        // DateUtil formats it; the trailing spaces are part of the shown text.
        holder.mTvStartTime.setText(DateUtil.milSecondToDate(file.begintime / 1000) + "                   ");
        holder.mTvStopTime.setText(DateUtil.milSecondToDate(file.endtime / 1000) + "                        ");
        // filesize / 1024 is long division and truncates before the float division: 5,242,880
        // bytes gives 5120, then 5.0, shown as "5.00"; 1,536 bytes gives 1, then about 0.00098,
        // shown as "0.00". The format uses the default locale, so the decimal mark can differ.
        String size = String.format("%.2f", (file.filesize / 1024) / 1024f);
        holder.mTvSize.setText(size + "M                            ");

        // The background is set on every bind, so a recycled row never keeps the highlight of the
        // position it showed before.
        if (position == mSelectItem) {
            holder.mLayoutBack.setBackgroundResource(R.drawable.dark_gray_background);
        } else {
            holder.mLayoutBack.setBackgroundResource(R.drawable.gray_background);
        }

        return convertView;
    }

    public void setSelect(int selectItem) {
        mSelectItem = selectItem;
        // Forces every visible row to rebind, so the old highlight is cleared and the new one
        // drawn.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView mTvChannel;
        TextView mTvStartTime;
        TextView mTvStopTime;
        TextView mTvSize;
        LinearLayout mLayoutBack;
    }
}
