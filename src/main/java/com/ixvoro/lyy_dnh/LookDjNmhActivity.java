/*
 * Shows one farmer meeting that arrives as JSON in the nmhItem intent extra. Its farmer list fills
 * a refreshable list, with head count, total mu and converted sales shown above it. Refresh and
 * load-more both just parse the same extra again, so no data is fetched here.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LookDjNmhActivity extends BaseActivity implements
		RefreshSwipeMenuListView.OnRefreshListener {

	private TextView title;
	private TextView tv_right;
	private RefreshSwipeMenuListView rslv;

	private List<T_FarmerBuyRecords_Meeting> nmhlist = new ArrayList<T_FarmerBuyRecords_Meeting>();
	private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;

	private LoadingDialog progressDialog;
	Gson gson;

	private TextView tv_nmhrs;// 农民会人数
	private TextView tv_nhmljms;// 农民会累计亩数
	private TextView tv_nmhljxl;// 累计销量

	private String nmhItem = "";
	private View wnr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_dj_nmh);

		nmhItem = getIntent().getStringExtra("nmhItem");
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("农民会");
		tv_right.setVisibility(View.GONE);

		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {

		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_nmh_chlist);
		tv_nmhrs = getTe(R.id.tv_nmh_chcount);
		tv_nhmljms = getTe(R.id.tv_nmh_ljms);
		tv_nmhljxl = getTe(R.id.tv_nmh_xlcount);
		wnr = findViewById(R.id.wnr_view);

		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		chryAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(this,
				R.layout.nmhfrag_list_item, nmhlist, false) {

			@Override
			public void convert(AAViewHolder holder,
					T_FarmerBuyRecords_Meeting t) {
				holder.setText(R.id.tv_nmhfrag_item_name, t.RealName);
				holder.setText(R.id.tv_nmhfrag_item_phone, t.Mobile);
				holder.setText(R.id.tv_nmhfrag_item_gml, t.BuyCount
						+ t.ProductUnit);
				TextView tv_ms = holder.getTV(R.id.tv_nmhfrag_item_ms);
				// Values of 10000 or more use 10sp text and smaller values use 16sp.
				if (t.Mu >= 10000) {
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					tv_ms.setText(String.valueOf(t.Mu));
				} else {
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv_ms.setText(String.valueOf(t.Mu));
				}
				holder.getTV(R.id.tv_nmhfrag_item_xg).setVisibility(View.GONE);
			}
		};

		rslv.setAdapter(chryAdapter);
	}

	private void initData() {
		// Stops any refresh or load-more indicator first, since both callbacks end up here.
		rslv.complete();
		if (!TextUtils.isEmpty(nmhItem)) {
			rslv.setVisibility(View.VISIBLE);
			wnr.setVisibility(View.GONE);
			T_FarmerMeeting t = GsonUtil.GsonToBean(nmhItem,
					T_FarmerMeeting.class);
			// Sales are AllConvertBagCount divided by 200 through CommonClass.div with 2 as the
			// last argument; for example, 450 gives 450 / 200 = 2.25 shown with 件.
			double xl = t.AllConvertBagCount;
			double cxl = 200;
			chryAdapter.resetData(t.lstFarmer);
			// Head count is the size of lstFarmer.
			tv_nmhrs.setText(new StringBuilder(String.valueOf(t.lstFarmer.size()))
					.append("人").toString());
			tv_nhmljms.setText(new StringBuilder(
					String.valueOf(t.AllMu) + "亩").toString());

			tv_nmhljxl.setText(new StringBuilder(
					String.valueOf(CommonClass.div(xl, cxl, 2)) + "件")
					.toString());
		} else {
			// With no extra, the list is hidden, the empty view is shown and all three totals are
			// set to zero.
			rslv.setVisibility(View.GONE);
			wnr.setVisibility(View.VISIBLE);
			tv_nmhrs.setText("0人");
			tv_nhmljms.setText("0亩");
			tv_nmhljxl.setText("0包");
		}
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		initData();
	}

}
