/*
 * Adds pull-to-refresh and load-more to a ListView by resizing a header container and watching
 * scroll state. Touch moves near the top change the header height through updateHeaderHeight, and
 * release chooses between startRefresh and collapsing; scrolling to the end or tapping the footer
 * calls startLoadMore. mRefreshing and mLoading block new triggers until the caller calls
 * complete, and setHeaderState changes arrow, spinner and hint text only when the state changes.
 */
package com.ixvoro.lyy_dnh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新、上拉加载更多的列表。
 * 头部（xlistview_header）始终是第 0 行，平时高度为 0，所以点击位置要减 1 才是数据下标；
 * 在顶端往下拉超过头部内容的高度再松手就进入刷新状态并回调 onRefresh()。
 * 尾部（xlistview_footer）在数据之后，点它或把列表滚到底（列表长过一屏时）回调 onLoadMore()。
 * 数据回来后调用 complete() 收起刷新头、结束加载状态。
 * setListViewMode：1 只下拉刷新，2 只加载更多，3 两者都有（默认）。
 */
public class RefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The values setListViewMode accepts; isRefreshEnabled and isLoadMoreEnabled test against
	 * them.
	 */
	private static final int MODE_REFRESH = 1;
	private static final int MODE_LOAD_MORE = 2;
	private static final int MODE_BOTH = 3;

	/**
	 * NORMAL while pulled no further than the content height, READY once past it, REFRESHING after
	 * release until complete.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** 手指移动距离与头部拉开高度之比，拉起来有阻力感 */
	private static final float OFFSET_RADIO = 1.8f;

	private OnRefreshListener mListener;
	private int mMode = MODE_BOTH;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTime;
	/**
	 * Taken from the content view's layout params; it is both the release threshold and the header
	 * height while refreshing.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;

	/**
	 * -1 means no gesture is in progress; reset on release or cancel.
	 */
	private float mLastY = -1;
	/**
	 * Set in startRefresh and cleared in complete; while true, pulls are ignored and load-more
	 * cannot start.
	 */
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部布局放进一个 LinearLayout，改它的高度来露出或收起头部。
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header hidden until a pull changes it.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderContentHeight = headerContent.getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintText = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so tapping the header does nothing.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer row is also not selectable; only its content view's click starts loading.
		addFooterView(mFooterView, null, false);

		// The list listens to its own scroll; a caller's setOnScrollListener would replace this
		// and stop scroll-triggered loading.
		super.setOnScrollListener(this);
		setListViewMode(MODE_BOTH);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mListener = listener;
	}

	/**
	 * 1 只下拉刷新，2 只加载更多，3 两者都有。不能加载更多时尾部隐藏。
	 */
	public void setListViewMode(int mode) {
		this.mMode = mode;
		// GONE collapses the footer content so it takes no space when load-more is off.
		mFooterContent.setVisibility(isLoadMoreEnabled() ? View.VISIBLE : View.GONE);
		// A running refresh keeps its header open until complete even when refresh is switched
		// off.
		if (!isRefreshEnabled() && !mRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 结束刷新或加载更多的状态：收起头部、记下刷新时间，尾部恢复为“查看更多”。
	 */
	public void complete() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
			// Only a refresh updates the time label; finishing a load-more leaves it.
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
		if (mLoading) {
			mLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
		}
	}

	private boolean isRefreshEnabled() {
		return mMode == MODE_REFRESH || mMode == MODE_BOTH;
	}

	private boolean isLoadMoreEnabled() {
		return mMode == MODE_LOAD_MORE || mMode == MODE_BOTH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no down event was seen, the first event seeds mLastY, so the first move gives delta
		// 0 instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px downward finger move grows the header by 50 px, since 90 / 1.8 =
			// 50.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// With the header open any move resizes it, so moving up shrinks it; with it closed
			// only downward moves at the top open it, and upward moves scroll normally.
			if (isRefreshEnabled() && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// Releasing past the content height starts a refresh; a shorter pull springs back to
			// 0.
			if (isRefreshEnabled() && !mRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
					setHeaderState(STATE_NORMAL);
				}
			}
			break;
		}
		// The event still goes to ListView so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// Clamped at 0 so an upward move never gives a negative height; the cast drops the
		// fraction of each step.
		int height = Math.max(0, (int) delta + getHeaderVisibleHeight());
		setHeaderVisibleHeight(height);
		setHeaderState(height > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		// 拉动时停在顶端
		setSelection(0);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		// The header is held open at exactly the content height while refreshing.
		setHeaderVisibleHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * 正在刷新或加载时不重复触发；没有监听器时没有可加载的内容。
	 */
	private void startLoadMore() {
		// Also returns in mode 1, so a footer tap or scroll to the end does nothing then.
		if (!isLoadMoreEnabled() || mLoading || mRefreshing || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mListener.onLoadMore();
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skips the repeated calls from each move event, so text and rotation are reset only when
		// the state changes.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintText.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下表示继续拉，朝上表示松手即可刷新
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintText.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 列表长过一屏、滚到露出尾部并停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes header and footer, so last visible == count - 1 means the footer
			// is on screen, and first visible > 0 means the header row has scrolled off, which
			// needs a list taller than the view.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
