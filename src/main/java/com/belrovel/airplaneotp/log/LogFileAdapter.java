/*
 * Supplies list rows from the LogFileInfo list handed to the constructor, one row per entry, each
 * showing that entry's file name. The adapter keeps the caller's list object itself, so the item
 * count and row contents come from that list. Item IDs are the row positions.
 */
package com.belrovel.airplaneotp.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovel.airplaneotp.R;

import java.util.ArrayList;

public class LogFileAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<LogFileInfo> mList;

	public LogFileAdapter(Context context, ArrayList<LogFileInfo> objList) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = objList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row layout is inflated on every call and convertView is not reused.
		convertView = mInflater.inflate(R.layout.listview_logfile, parent, false);
		TextView tvFileName = convertView.findViewById(R.id.tvLogFileName);
		
		tvFileName.setText(mList.get(position).getFileName());
		
		return convertView;
	}
}
