/*
 * Lists the recipients of a sent bulk message. The data is a JSON string left in the static
 * Frag_3.txlList, parsed into a T_FarmerSmsMain, and its lstMobile rows feed the adapter. Refresh
 * and load-more both re-parse the same string, with no network call.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsMain;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsSub;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class QfMsgXqActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{
	private RefreshSwipeMenuListView rslv;
	private TextView title,tv_rs;
	private AAComAdapter<T_FarmerSmsSub> farmerAdapter;
	private String txlList="";
	private List<T_FarmerSmsSub> farmerList=new ArrayList<>();
	private List<T_FarmerSmsSub> farmerList1=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qf_msg_xq);
		// The string is read only here at creation, so a later refresh shows the same data.
		txlList=Frag_3.txlList;
		title = getTe(R.id.title_text);
		tv_rs= getTe(R.id.tv_rs);
		title.setText("群发人员名单");
		initView();
		initData();
	}
	private void initView() {
		rslv=(RefreshSwipeMenuListView)findViewById(R.id.qfmsgxq_list);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		farmerAdapter = new AAComAdapter<T_FarmerSmsSub>(QfMsgXqActivity.this,
				R.layout.hytxl_list_item, farmerList1,false) {
			@Override
			public void convert(AAViewHolder h, T_FarmerSmsSub t) {
				
				h.setText(R.id.tv_hytxl_item_name, t.RealName);
				h.setText(R.id.tv_hytxl_item_phone, t.Mobile);
				
				TextView tv_cz=h.getTV(R.id.tv_hytxl_item_cz);
				TextView tv_ms=h.getTV(R.id.tv_hytxl_item_ms);
				TextView tv_bs=h.getTV(R.id.tv_hytxl_item_bs);
				TextView tv_ddh=h.getTV(R.id.tv_hytxlitem_ddh);
				
				// Rows show name, phone, bag count and mu, while the two other views in the shared
				// row layout are hidden.
				tv_bs.setText(t.BuyCount+"包");
				tv_ms.setText(t.Mu+"亩");
				tv_cz.setVisibility(View.GONE);
				tv_ddh.setVisibility(View.GONE);
				
			}
		};
		rslv.setAdapter(farmerAdapter);
		
	}
	/**
	 * With an empty string the list keeps its current rows and the count text is left unchanged;
	 * otherwise the adapter's rows are replaced by lstMobile.
	 */
	private void initData() {
		rslv.complete();
		if(!TextUtils.isEmpty(txlList)){
			T_FarmerSmsMain farmerSmsMain=GsonUtil.GsonToBean(txlList,T_FarmerSmsMain.class);
			farmerAdapter.resetData(farmerSmsMain.lstMobile);
			tv_rs.setText(farmerSmsMain.SendToUserCount+"人");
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
