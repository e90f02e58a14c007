/*
 * Two-tab switcher inside a fragment: tv_rcdj shows a RcdjFrag and tv_lookdjjl shows a
 * LookDjjlFrag in fragment_container. onCreateView finds the views, paints the first tab as
 * selected and calls initData, which creates both child fragments and shows index 0.
 * switchFragment swaps the selected colours (white on green versus qian_color on white) and
 * replaces the container's content through the child fragment manager.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 登记信息
 * 
 */
public class Frag_4 extends Fragment {
	private TextView tv_rcdj, tv_lookdjjl;
	private RelativeLayout fragment_container;
	/**
	 * Holds both tab fragments in index order, but switchFragment reads the named fields rather
	 * than this array.
	 */
	private Fragment[] fragment;
	private int currentTabIndex = 0;
	/**
	 * Index passed to the most recent switchFragment call.
	 */
	private int tag = 0;
	private RcdjFrag rcdjFrag;
	private LookDjjlFrag lookdjjlFrag;
	private FragmentTransaction transation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag4, container, false);
		fragment_container = (RelativeLayout) view
				.findViewById(R.id.fragment_container);
		tv_rcdj = (TextView) view.findViewById(R.id.tv_frag4_rcdj);
		tv_lookdjjl = (TextView) view.findViewById(R.id.tv_frag4_lookdjjl);
		tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
		tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
		tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
		tv_lookdjjl.setBackgroundColor(getResources().getColor(
				R.color.white_color));
		// initData must come after the findViewById calls, because switchFragment recolours both
		// tab views.
		initData();
		return view;
	}

	private void initData() {
		// Both fragments are created once per view creation and reused on every switch, so
		// switching back shows the same instance rather than a new one.
		rcdjFrag = new RcdjFrag();
		lookdjjlFrag = new LookDjjlFrag();
		fragment = new Fragment[] { rcdjFrag, lookdjjlFrag };
		// 显示第一个frag
		switchFragment(0);
		tv_rcdj.setOnClickListener(onClick);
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
			if (v == tv_lookdjjl) {
				switchFragment(1);
			}
		}
	};

	private void switchFragment(int index) {
		// This fragment's own child manager does the replace into fragment_container in its view,
		// so the tabs live and are restored with it. The commit is carried out later, not inside
		// this call.
		transation = getChildFragmentManager()
				.beginTransaction();
		tag = index;
		// Any index other than 0 or 1 leaves the colours unchanged and commits an empty
		// transaction.
		switch (index) {
		case 0:
			tv_rcdj.setTextColor(getResources().getColor(R.color.white_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			transation.replace(R.id.fragment_container, rcdjFrag);
			break;
		case 1:
			tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
			tv_rcdj.setBackgroundColor(getResources().getColor(
					R.color.white_color));
			tv_lookdjjl.setTextColor(getResources().getColor(R.color.white_color));
			tv_lookdjjl.setBackgroundColor(getResources().getColor(R.color.green));
			transation.replace(R.id.fragment_container,lookdjjlFrag);
			break;
		}
		transation.commit();
	}
}
