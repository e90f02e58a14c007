/*
 * Activity titled 农民会 that switches fragment_container among a RcdjFrag, an NmhFrag and a
 * LookDjjlFrag, selected by tv_rcdj, tv_nmh and tv_lookdjjl. onCreate sets the title, hides the
 * right-hand title view, paints the initial tab colours in initView, and then has initData build
 * the fragments and open index 1. Each switch recolours all three tabs so that only the chosen one
 * is white on green, and replaces the container's content through the activity's support fragment
 * manager.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GmdjAcActivity extends BaseActivity {
	private TextView title, tv_right;
	private TextView tv_rcdj, tv_nmh, tv_lookdjjl;
	private RelativeLayout fragment_container;

	/**
	 * The three fragments in tab order; switchFragment uses the individual fields instead of this
	 * array.
	 */
	private Fragment[] fragment;
	private int currentTabIndex = 0;
	/**
	 * Records the index from the most recent switchFragment call.
	 */
	private int tag = 0;
	private RcdjFrag rcdjFrag;
	private NmhFrag nmhFrag;
	private LookDjjlFrag lookdjjlFrag;
	private FragmentTransaction transation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gmdj_ac);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("农民会");
		tv_right.setVisibility(View.GONE);
		initView();
		// initData has to follow initView, because switchFragment recolours the tab views that
		// initView looks up.
		initData();

	}

	private void initView() {
		fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
		tv_rcdj = (TextView) findViewById(R.id.tv_frag4_rcdj);
		tv_nmh = (TextView) findViewById(R.id.tv_frag4_nmh);
		tv_lookdjjl = (TextView) findViewById(R.id.tv_frag4_lookdjjl);

		// These colours mark tv_rcdj as selected, but initData's switchFragment(1) repaints them
		// right away, so tv_nmh is the tab that ends up selected.
		tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
		tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
		tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
		tv_nmh.setBackgroundColor(getResources().getColor(R.color.white_color));
		tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
		tv_lookdjjl.setBackgroundColor(getResources().getColor(
				R.color.white_color));
	}

	private void initData() {
		// All three fragments are created once and reused on every switch, so returning to a tab
		// shows the same instance.
		rcdjFrag = new RcdjFrag();
		nmhFrag = new NmhFrag();
		lookdjjlFrag = new LookDjjlFrag();
		fragment = new Fragment[] { rcdjFrag, nmhFrag, lookdjjlFrag };
		// 显示第二个frag
		switchFragment(1);
		// Listeners are attached after the first switch, and each click maps to a fixed index:
		// tv_rcdj to 0, tv_nmh to 1 and tv_lookdjjl to 2.
		tv_rcdj.setOnClickListener(onClick);
		tv_nmh.setOnClickListener(onClick);
		tv_lookdjjl.setOnClickListener(onClick);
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
			if (v == tv_nmh) {
				switchFragment(1);
			}
			if (v == tv_lookdjjl) {
				switchFragment(2);
			}
		}
	};

	private void switchFragment(int index) {
		transation = getSupportFragmentManager().beginTransaction();
		tag = index;
		// An index outside 0 to 2 changes no colours and commits an empty transaction.
		switch (index) {
		case 0:
			tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
			tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
			tv_nmh.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			transation.replace(R.id.fragment_container, rcdjFrag);
			break;
		case 1:// 农民会
			tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_nmh.setTextColor(getResources().getColor(R.color.white_color));
			tv_nmh.setBackgroundColor(getResources().getColor(R.color.green));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			// Replacing puts nmhFrag in the container in place of whichever fragment was there;
			// the other two stay referenced by their fields for later switches.
			transation.replace(R.id.fragment_container, nmhFrag);
			break;
		case 2:
			tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
			tv_nmh.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.white_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.green));
			transation.replace(R.id.fragment_container, lookdjjlFrag);
			break;
		}
		transation.commit();
	}
}
