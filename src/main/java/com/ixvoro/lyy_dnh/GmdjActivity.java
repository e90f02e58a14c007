/*
 * Activity titled 购买登记 with two tabs, tv_rcdj and tv_lookdjjl, that swap a RcdjFrag and a
 * LookDjjlFrag into fragment_container through the support fragment manager. onCreate runs
 * initView, which colours the tabs and attaches the click listener, and then initData, which
 * builds the fragment array and shows index 0.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

public class GmdjActivity extends BaseActivity {
	private TextView title, tv_right;
	private TextView tv_rcdj, tv_lookdjjl;

	/**
	 * The only reference to the two tab fragments: index 0 is the RcdjFrag and index 1 the
	 * LookDjjlFrag, and switchFragment indexes it directly.
	 */
	private Fragment[] fragment;
	private FragmentTransaction transation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gmdj);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("购买登记");
		tv_right.setVisibility(View.GONE);
		initView();
		// initData must follow initView, since switchFragment recolours the tab views that
		// initView finds.
		initData();

	}

	private void initView() {
		tv_rcdj = (TextView) findViewById(R.id.tv_frag4_rcdj);
		tv_lookdjjl = (TextView) findViewById(R.id.tv_frag4_lookdjjl);

		tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
		tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
		tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
		tv_lookdjjl.setBackgroundColor(getResources().getColor(
				R.color.white_color));
		tv_rcdj.setOnClickListener(onClick);
		tv_lookdjjl.setOnClickListener(onClick);
	}

	private void initData() {
		// These instances live only in the fragment array, and every later switch reuses them.
		RcdjFrag rcdjFrag = new RcdjFrag();
		LookDjjlFrag lookdjjlFrag = new LookDjjlFrag();
		fragment = new Fragment[] { rcdjFrag, lookdjjlFrag };
		// 显示第一个frag
		switchFragment(0);
	}

	/**
	 * 点击监听器
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tv_rcdj) {
				switchFragment(0);
			}
			if (v == tv_lookdjjl) {
				switchFragment(1);
			}
		}
	};

	private void switchFragment(int index) {
		transation = getSupportFragmentManager().beginTransaction();
		// The colours change per case, but the replace below is shared and picks fragment[index],
		// so an index other than 0 or 1 throws ArrayIndexOutOfBoundsException before anything is
		// committed.
		switch (index) {
		case 0:
			tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			break;
		case 1:
			tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.white_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.green));
			break;
		}
		transation.replace(R.id.fragment_container, fragment[index]);
		transation.commit();
	}
}
