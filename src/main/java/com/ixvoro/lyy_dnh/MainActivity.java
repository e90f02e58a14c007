/*
 * Hosts the four bottom tabs. onCreate finds the views, creates all four fragments once and shows
 * tab 0; tab taps, the star image, the title and the message-center area all go through one click
 * listener. switchFragment keeps currentTabIndex, the tab icons and the text colors in step with
 * the visible fragment, and onActivityResult rebuilds the home fragment's view after certain
 * successful results. The back key opens the exit dialog instead of finishing.
 */
package com.ixvoro.lyy_dnh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.util.ShowDialog;

/**
 * 主界面：首页(Frag_1)、农户(Frag_2)、消息(Frag_3)、登记(Frag_4) 四个页签，
 * 用 FragmentManager 的 add/show/hide 在 R.id.fragment 中切换。
 * 顶部标题左边的星级图（iv_lss，由 Frag_1 设置）进入"我的门店"，右边进入消息中心。
 */
public class MainActivity extends BaseActivity {

	/** 零售商星级图片，Frag_1 取到首页数据后设置 */
	public static ImageView iv_lss;
	private TextView tv_main_title;
	private RelativeLayout rl_infocenter;
	private LinearLayout[] fram;
	private ImageView[] img;
	private TextView[] menu_tv;
	/**
	 * Indexed the same as fram, img, menu_tv, titles, imgDefault and imgSelected; switchFragment
	 * relies on all six having the same order.
	 */
	private Fragment[] fragments;
	private Frag_1 frag_1;
	private Frag_2 frag_2;
	private Frag_3 frag_3;
	private Frag_4 frag_4;
	/** 当前显示的页签，-1 表示还没有显示任何页签 */
	private int currentTabIndex = -1;
	private final String[] titles = new String[] { "首页", "农户", "消息", "登记" };
	private final int[] imgDefault = new int[] { R.drawable.lyy_sydefault,
			R.drawable.lyy_txldefault, R.drawable.lyy_msgdefault,
			R.drawable.lyy_djdefault };
	private final int[] imgSelected = new int[] { R.drawable.lyy_syxz,
			R.drawable.lyy_txlxz, R.drawable.lyy_msgxz, R.drawable.lyy_djxz };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initFragment();
		switchFragment(0);
	}

	private void initView() {
		iv_lss = getImgview(R.id.iv_lss);
		tv_main_title = getTe(R.id.tv_main_title);
		rl_infocenter = getRela(R.id.rl_infocenter);
		iv_lss.setOnClickListener(onClick);
		tv_main_title.setOnClickListener(onClick);
		rl_infocenter.setOnClickListener(onClick);

		fram = new LinearLayout[] { getLine(R.id.fram1), getLine(R.id.fram2),
				getLine(R.id.fram3), getLine(R.id.fram4) };
		img = new ImageView[] { getImgview(R.id.img1), getImgview(R.id.img2),
				getImgview(R.id.img3), getImgview(R.id.img4) };
		menu_tv = new TextView[] { getTe(R.id.menu_tv1), getTe(R.id.menu_tv2),
				getTe(R.id.menu_tv3), getTe(R.id.menu_tv4) };
		for (int i = 0; i < fram.length; i++) {
			fram[i].setOnClickListener(onClick);
		}
	}

	private void initFragment() {
		frag_1 = new Frag_1();
		frag_2 = new Frag_2();
		frag_3 = new Frag_3();
		frag_4 = new Frag_4();
		// Each fragment is created once and reused; switchFragment adds it to the manager only the
		// first time it is shown.
		fragments = new Fragment[] { frag_1, frag_2, frag_3, frag_4 };
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the title opens the store screen just as the star image does.
			if (v == iv_lss || v == tv_main_title) {
				setInt(MyMenDianActivity.class);
			}
			if (v == rl_infocenter) {
				setInt(InfoCenterActivity.class);
			}
			// Each bottom item maps to the tab of the same index, e.g. fram[2] shows Frag_3.
			for (int i = 0; i < fram.length; i++) {
				if (v == fram[i]) {
					switchFragment(i);
				}
			}
		}
	};

	/**
	 * 显示第 index 个页签：第一次显示时 add，之后只 show/hide，页签内容保持不变。
	 */
	private void switchFragment(int index) {
		// Repeated taps on the current tab do nothing; the starting value -1 lets the first
		// switchFragment(0) go through.
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Example: moving from tab 0 to tab 2 hides fragment 0, adds fragment 2 if it was never
		// added, shows it and commits one transaction.
		if (currentTabIndex >= 0) {
			transaction.hide(fragments[currentTabIndex]);
			// hide and show do not update the user-visible hint, so it is set here for the
			// fragments to read.
			fragments[currentTabIndex].setUserVisibleHint(false);
		}
		if (!fragments[index].isAdded()) {
			transaction.add(R.id.fragment, fragments[index]);
		}
		transaction.show(fragments[index]);
		fragments[index].setUserVisibleHint(true);
		transaction.commit();
		currentTabIndex = index;

		// Only the chosen tab gets its selected icon and green text; every other tab is reset to
		// its default icon and light color.
		for (int i = 0; i < fram.length; i++) {
			if (i == index) {
				img[i].setImageResource(imgSelected[i]);
				menu_tv[i].setTextColor(getResources().getColor(R.color.green));
			} else {
				img[i].setImageResource(imgDefault[i]);
				menu_tv[i].setTextColor(getResources().getColor(R.color.qian_color));
			}
		}
		tv_main_title.setText(titles[index]);
	}

	/**
	 * 先交给 super，fragment 自己发起的请求由它转给对应 fragment；
	 * 首页通过 getActivity().startActivityForResult 发起的 1001（新增农户）、
	 * 1111（群发短信、购买登记）成功返回后，重建首页视图以重新加载首页数据。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results leave the home tab untouched.
		if (resultCode == RESULT_OK && (requestCode == 1001 || requestCode == 1111)) {
			// detach/attach is only valid for a fragment already added to this manager.
			if (frag_1.isAdded()) {
				// Frag_1 在 onCreateView 中请求首页数据，detach/attach 会重新创建它的视图
				getSupportFragmentManager().beginTransaction().detach(frag_1)
						.attach(frag_1).commit();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished here;
		// ShowDialog.showExit handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowDialog.showExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
