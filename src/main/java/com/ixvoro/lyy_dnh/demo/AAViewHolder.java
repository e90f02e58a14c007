/*
 * Caches the views of one inflated row. AAComAdapter calls get with the recycled convertView: a
 * null view inflates the layout and stores the new holder as its tag, and a reused view yields its
 * tag holder with the position updated. The typed getters and setText look each id up once with
 * findViewById and keep it in a SparseArray keyed by id.
 */
package com.ixvoro.lyy_dnh.demo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.view.ZdyGridView;

/**
 * 通用行控件缓存：一行布局配一个，挂在行的 tag 上，行被复用时跟着复用。
 * 控件按 id 第一次查找后缓存；position 是当前绑定的行号。
 */
public class AAViewHolder {

	/**
	 * Keyed by view id and filled lazily by getView.
	 */
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;

	private AAViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		// Inflated with the parent for layout params but not attached; the list attaches the row
		// itself.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag lets get find this holder when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * convertView 为空时新建一行，否则取回它的 holder 并换成新的行号。
	 */
	static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new AAViewHolder(context, parent, layoutId, position);
		}
		// convertView must come from this class so its tag is an AAViewHolder.
		AAViewHolder holder = (AAViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	View getConvertView() {
		return mConvertView;
	}

	/** 当前绑定的行号（数据列表中的下标） */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * The caller's declared type decides the cast, so asking for a Button on a TextView id fails
	 * with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	private <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	/**
	 * Returns this so several setText calls can be chained.
	 */
	public AAViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public TextView getTV(int viewId) {
		return getView(viewId);
	}

	public Button getBtn(int viewId) {
		return getView(viewId);
	}

	public EditText getET(int viewId) {
		return getView(viewId);
	}

	public CheckBox getBox(int viewId) {
		return getView(viewId);
	}

	public LinearLayout getLine(int viewId) {
		return getView(viewId);
	}

	public ImageView getImage(int viewId) {
		return getView(viewId);
	}

	public ZdyGridView getzdyGV(int viewId) {
		return getView(viewId);
	}
}
