/*
 * Shows FarmerSyncInfo records as checkable name rows and keeps the checked records in
 * checkedCycp. Because each row's checkbox is rebuilt from that list, the selection outlives view
 * recycling. getView rebinds the checkbox listener to the current position before it sets the
 * checked state, so toggling a box adds or removes that row's record. datalist is replaced by
 * resetData or extended by addData and addItem.
 */
package com.ixvoro.lyy_dnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;

import java.util.ArrayList;
import java.util.List;

public class XzTxlAdapter extends BaseAdapter {
	public List<FarmerSyncInfo> datalist = new ArrayList<FarmerSyncInfo>();
	/**
	 * Selected records are compared with FarmerSyncInfo equals; a record is added at most once and
	 * stays selected across resetData calls.
	 */
	public List<FarmerSyncInfo> checkedCycp = new ArrayList<FarmerSyncInfo>();
	LayoutInflater inflater;
	Context context;

	public XzTxlAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodle hodle;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tjcycpgl_list_row, null);
			hodle = new ViewHodle();
			hodle.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodle.cb_check = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			hodle.iv = (ImageView) convertView
					.findViewById(R.id.iv);
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}
		// The listener is replaced before setChecked below, so any change setChecked fires goes to
		// this row's position; with the old listener, a recycled view would add or remove the
		// record it last showed.
		hodle.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					if (!checkedCycp.contains(datalist.get(position))) {
						checkedCycp.add(datalist.get(position));
					}
				} else {
					checkedCycp.remove(datalist.get(position));
				}
			}
		});
		// The checked state comes from checkedCycp, so setChecked can only find a record already
		// present or remove one already absent.
		if (checkedCycp.contains(datalist.get(position))) {
			hodle.cb_check.setChecked(true);
		} else {
			hodle.cb_check.setChecked(false);
		}
		// The image is hidden only on the last row; for example, with 5 records that is position
		// 4.
		if (position==datalist.size()-1) {
			hodle.iv.setVisibility(View.INVISIBLE);
		}else {
			hodle.iv.setVisibility(View.VISIBLE);
		}
		hodle.tv_name.setText(datalist.get(position).RealName);
		try {
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_background1);
			} else {
				convertView.setBackgroundResource(R.drawable.list_background2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void resetData(List<FarmerSyncInfo> list) {
		datalist.clear();
		datalist.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(List<FarmerSyncInfo> mDatas) {
		datalist.addAll(mDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	class ViewHodle {
		TextView tv_name;
		ImageView iv;
		CheckBox cb_check;
	}

	public void addItem(FarmerSyncInfo tjcycpInfo) {
		datalist.add(tjcycpInfo);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
