/*
 * Generic single-layout list adapter. getView fetches or creates an AAViewHolder for the row and
 * passes it with the row's item to the subclass's convert, which fills the views. The item list is
 * owned as chosen by the constructor and changed through resetData and addData, each of which
 * calls notifyDataSetChanged.
 */
package com.ixvoro.lyy_dnh.demo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：一种行布局，子类在 convert 里把一条数据填进行里。
 * 数据放在适配器自己的列表里（getList 返回的就是它），resetData 换掉全部内容，addData 追加。
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private int mLayoutId;
	private List<T> mList;

	public AAComAdapter(Context context, int layoutId) {
		// Passing null makes the adapter start with its own empty list.
		this(context, layoutId, null, false);
	}

	/**
	 * list 是初始数据，可以为 null（空列表）。keepList 为 true 时适配器直接用这个列表对象，
	 * 为 false 时复制一份，之后调用方再改 list 不会影响适配器。
	 */
	public AAComAdapter(Context context, int layoutId, List<T> list, boolean keepList) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		if (list == null) {
			this.mList = new ArrayList<T>();
		} else if (keepList) {
			this.mList = list;
		} else {
			this.mList = new ArrayList<T>(list);
		}
	}

	public abstract void convert(AAViewHolder holder, T t);

	/**
	 * 先清空再复制，所以传入 getList() 本身会得到空列表。
	 */
	public void resetData(List<T> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/** 适配器正在显示的列表本身，改动后需调用 notifyDataSetChanged */
	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	/**
	 * 列表点击位置换成数据：先去掉列表的头部行数（如下拉刷新的头）。
	 */
	public T getItem(ListView listView, int position) {
		// Example: with one header, as in RefreshSwipeMenuListView, click position 3 gives mList
		// index 2.
		return mList.get(position - listView.getHeaderViewsCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The plain index is used here because ListView wraps the adapter when headers exist and
		// passes positions without them.
		AAViewHolder holder = AAViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
