/*
 * Home-page banner carousel. initUI reads the static map of image URLs and builds one
 * Picasso-loaded ImageView and one dot per URL, with the images shown in a ViewPager. A Handler
 * posts slideTask every delayMillis to advance one page, wrapping to the first after the last. The
 * page listener moves the focus dot and currentItem to whichever page is shown, whether by timer
 * or by swipe. Pending slides are removed on every initUI and when the view leaves the window.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoro.lyy_dnh.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部轮播图：显示静态 map 里各地址的图片（Picasso 加载），每隔 N 秒翻到下一张，
 * 最后一张之后回到第一张。下面的小圆点标出当前是第几张。
 */
public class SlideShowView extends FrameLayout {

	/** 轮播图片的地址，由首页数据填入；调用 initUI 后生效 */
	public static List<String> map = new ArrayList<String>();

	private ViewPager viewPager;
	private List<ImageView> imageViewsList = new ArrayList<ImageView>();
	private List<View> dotViewsList = new ArrayList<View>();
	private int currentItem = 0;
	private long delayMillis;
	private Handler handler = new Handler();

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Starting from the pager's own current page lets a manual swipe reset the sequence;
			// with 3 images, page 2 wraps to (2+1)%3 = 0.
			currentItem = (viewPager.getCurrentItem() + 1) % imageViewsList.size();
			viewPager.setCurrentItem(currentItem);
			// Re-posting itself keeps the carousel running until removeCallbacks is called.
			handler.postDelayed(this, delayMillis);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按当前 map 重建轮播，之前的轮换先停掉。少于两张图或 seconds 不大于 0 时不自动翻页。
	 */
	public void initUI(Context context, int seconds) {
		// Removing the pending slide first keeps a second initUI from running two timers at once;
		// the old pager and dots are then discarded.
		handler.removeCallbacks(slideTask);
		removeAllViews();
		imageViewsList.clear();
		dotViewsList.clear();
		currentItem = 0;
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

		// This is 8 dp in pixels, e.g. 12 px at density 1.5; margins of half that leave one dot
		// width between neighbours.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < map.size(); i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// Picasso loads in the background, so images may appear after the carousel is already
			// shown.
			Picasso.with(context).load(map.get(i)).into(view);
			imageViewsList.add(view);

			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.leftMargin = dotSize / 2;
			params.rightMargin = dotSize / 2;
			dot.setLayoutParams(params);
			// The first dot starts focused because the pager opens on page 0.
			dot.setBackgroundResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			dotLayout.addView(dot);
			dotViewsList.add(dot);
		}

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				for (int i = 0; i < dotViewsList.size(); i++) {
					dotViewsList.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
				}
			}
		});

		// With one image or none there is nothing to advance to, and an empty list would make the
		// modulo in slideTask divide by zero; a seconds value of 0 or less also turns auto-advance
		// off.
		if (imageViewsList.size() > 1 && seconds > 0) {
			delayMillis = seconds * 1000L;
			handler.postDelayed(slideTask, delayMillis);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending slide stops the handler from touching the pager after the view is
		// detached.
		handler.removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prebuilt ImageView is returned each time, so destroyItem must remove it
			// from the container before it can be added again.
			ImageView imageView = imageViewsList.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
