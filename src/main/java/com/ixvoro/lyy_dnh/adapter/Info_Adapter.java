/*
 * Adapts LX_SearchInfo.wlm_info records to rows that show each record's time and info text, with
 * alternating backgrounds. The public list can be replaced through resetData or extended through
 * addItem and addAllItem.
 */
package com.ixvoro.lyy_dnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.message.LX_SearchInfo;

import java.util.ArrayList;
import java.util.List;

public  class Info_Adapter extends BaseAdapter{
	public List<LX_SearchInfo.wlm_info> lxinfoList = new ArrayList<LX_SearchInfo.wlm_info>();
	Context context;

	public Info_Adapter(Context context) {
		this.context=context;
	}
	/**
	 * The given list is kept, not copied, so later resetData and addAllItem calls change the
	 * caller's list too.
	 */
	public Info_Adapter(Context context, List<LX_SearchInfo.wlm_info> list) {
		this.context=context;
		this.lxinfoList=list;
	}

	public void resetData(List<LX_SearchInfo.wlm_info> list) {
		lxinfoList.clear();
		lxinfoList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lxinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than the record, just as getItemId does.
		return position;
	}
	/**
	 * Adds without calling notifyDataSetChanged, unlike addAllItem.
	 */
	public void addItem(LX_SearchInfo.wlm_info info) {
		lxinfoList.add(info);
	} 
	public void addAllItem(List<LX_SearchInfo.wlm_info> list) {
		lxinfoList.addAll(list);
		notifyDataSetChanged();
	} 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hold = null;
		if (convertView == null) {
			// The holder is built once per inflated row and stored as the tag, so recycled views
			// skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.lxcx_list_item_item, null);
			hold = new ViewHodle();
			hold.tv_time = (TextView) convertView.findViewById(R.id.tv_item_item_time);
			hold.tv_info = (TextView) convertView.findViewById(R.id.tv_item_item_info);
			convertView.setTag(hold);
		} else {
			hold = (ViewHodle) convertView.getTag();
		}
		hold.tv_time.setText(lxinfoList.get(position).Time);
		hold.tv_info.setText(lxinfoList.get(position).Info);
		try {
			// Even positions (0, 2, ...) get list_background and odd ones get list_background2,
			// giving striped rows.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_background);
			} else {
				convertView.setBackgroundResource(R.drawable.list_background2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHodle {
		TextView tv_time;
		TextView tv_info;
	}

}
