/*
 * Backs a multi-select farmer list. list holds the rows currently shown and xzList the chosen
 * farmers; they are separate so a search can swap rows with resetData while earlier selections
 * survive. getView binds each row's checkbox to membership in xzList, and both checkbox taps and
 * resetXZData report the whole selection through onXZClickListener.onData.
 */
package com.ixvoro.lyy_dnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选（含全选）的农户列表，群发短信选收件人用。行布局 xzhyyxl_list_item。
 * 选中的农户单独存在 xzList 里（按 FarmerSyncInfo.equals，即 FarmerID 比较），
 * resetData 换行数据时不动它；每次勾选变化都把当前选中列表交给 onXZClickListener.onData。
 */
public class ListViewAllSelectAdapter extends BaseAdapter {

	/**
	 * Replaced through resetData; getList returns this same object.
	 */
	private List<FarmerSyncInfo> list = new ArrayList<FarmerSyncInfo>();
	/**
	 * Kept in the order farmers were chosen; the duplicate check in getView holds each farmer
	 * once.
	 */
	private List<FarmerSyncInfo> xzList = new ArrayList<FarmerSyncInfo>();
	private Context context;
	private onXZClickListener xzClickListener;

	public ListViewAllSelectAdapter(Context context) {
		this.context = context;
	}

	public void setOnXZClickListener(onXZClickListener listener) {
		this.xzClickListener = listener;
	}

	/** 当前显示的行（可能是搜索结果） */
	public List<FarmerSyncInfo> getList() {
		return list;
	}

	/**
	 * 先清空再复制；选中列表保持不变。
	 */
	public void resetData(List<FarmerSyncInfo> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 把选中列表换成 data 的内容（全选传 getList()，全不选传空列表），刷新勾选并回调 onData。
	 */
	public void resetXZData(List<FarmerSyncInfo> data) {
		xzList.clear();
		xzList.addAll(data);
		notifyDataSetChanged();
		// Reported on every call, even when the new selection equals the old one.
		onXZChanged();
	}

	private void onXZChanged() {
		if (xzClickListener != null) {
			// The listener gets xzList itself, so later selection changes show through any
			// reference it keeps.
			xzClickListener.onData(xzList);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xzhyyxl_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tv_bs = (TextView) convertView.findViewById(R.id.tv_bs);
			holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FarmerSyncInfo farmer = list.get(position);
		holder.tv_name.setText(farmer.RealName);
		holder.tv_phone.setText(farmer.Mobile);
		holder.tv_location.setText(farmer.Village);
		// Total purchase count followed by "包", e.g. 12 gives "12包".
		holder.tv_bs.setText(farmer.BuyCountAll + "包");
		// 先去掉复用行上旧的监听再设勾选状态，免得改到别的农户。
		holder.cb_check.setOnCheckedChangeListener(null);
		holder.cb_check.setChecked(xzList.contains(farmer));
		// farmer is captured for this bind, so a recycled row's new listener updates the farmer it
		// now shows.
		holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The contains guard keeps a farmer from being added twice when it is checked
					// again.
					if (!xzList.contains(farmer)) {
						xzList.add(farmer);
					}
				} else {
					// remove uses equals, so a different object with the same value is also
					// removed.
					xzList.remove(farmer);
				}
				onXZChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_location;
		TextView tv_bs;
		CheckBox cb_check;
	}

	public interface onXZClickListener {
		void onData(List<FarmerSyncInfo> list);
	}
}
