/*
 * Shows one meeting's details and its attendee list, loaded from the GetBigMeetingInfo service,
 * and opens screens that add or edit attendees and confirm their purchase counts. initSndhXq
 * starts a GetSndhXq task, and its onPostExecute fills the header views, the adapter and
 * gmslSndhList from the first retailer entry of the response. Each reload path (refresh,
 * load-more, and a returning add or edit screen) clears gmslSndhList before calling initSndhXq, so
 * the new attendees replace the old ones instead of duplicating them. The meeting State and the
 * confirmation flag qrgmlState decide whether the edit links and the action bar are shown. A
 * successful confirmation closes this screen with RESULT_OK.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 势能大会
 * 
 */
public class SndhActivity extends BaseActivity implements
		RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title;
	private TextView tv_right;

	private TextView tv_add;
	private TextView tv_sure;

	/**
	 * Bar holding the add and confirm actions; it is hidden when the meeting State is "0" or the
	 * purchases are confirmed.
	 */
	private LinearLayout ll_cz;
	private LoadingDialog progressDialog;
	private RefreshSwipeMenuListView lv_chry;

	// 会议头部控件
	private TextView tv_hyname;
	private TextView tv_hylocation;
	private TextView tv_hytime;
	private TextView tv_hyrs;
	private TextView tv_hyljmu;
	private TextView tv_hyljxl;

	private AAComAdapter<T_FarmerBuyRecords_Meeting> sndhAdapter;
	/**
	 * Last loaded meeting; it stays null until a load succeeds, which the add button checks before
	 * serializing it.
	 */
	private T_FarmerBigMeeting farmerBigMeeting;
	private List<T_FarmerBuyRecords_Meeting> sndhList = new ArrayList<T_FarmerBuyRecords_Meeting>();
	/**
	 * Attendees handed to the confirmation screen; filled on each successful load and cleared
	 * before each reload.
	 */
	private List<T_FarmerBuyRecords_Meeting> gmslSndhList = new ArrayList<T_FarmerBuyRecords_Meeting>();

	private String sndhID = ""; // 势能大会ID
	/**
	 * IsConfirm of the first retailer entry; "1" means confirmed, which hides editing and blocks
	 * the confirmation screen.
	 */
	private String qrgmlState = ""; // 购买量确认状态
	GetSndhXq getSndhXq;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sndh);
		// 接收传过来的数据
		Intent intent = getIntent();
		sndhID = intent.getStringExtra("sndhID");

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("势能大会");
		title.setTextColor(getResources().getColor(R.color.qian_color));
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
		// The header is inflated on its own and added to the list, so its views are looked up on
		// headView and not on the activity.
		View headView = View.inflate(this, R.layout.sndh_title, null);
		lv_chry = (RefreshSwipeMenuListView) findViewById(R.id.lv_sndh_chlist);
		tv_add = getTe(R.id.tv_sndh_addchry);
		tv_sure = getTe(R.id.tv_sndh_sure);
		ll_cz = getLine(R.id.ll_sndh_cz);
		// 头部会议控件
		tv_hyname = (TextView) headView.findViewById(R.id.tv_sndh_title_hymc);
		tv_hylocation = (TextView) headView
				.findViewById(R.id.tv_sndh_title_hylocation);
		tv_hytime = (TextView) headView.findViewById(R.id.tv_sndh_title_hytime);
		tv_hyrs = (TextView) headView.findViewById(R.id.tv_sndh_chcount);
		tv_hyljmu = (TextView) headView.findViewById(R.id.tv_sndh_ljms);
		tv_hyljxl = (TextView) headView.findViewById(R.id.tv_sndh_xlcount);

		lv_chry.setOnRefreshListener(this);
		lv_chry.setListViewMode(3);
		tv_add.setOnClickListener(onClick);
		tv_sure.setOnClickListener(onClick);
		lv_chry.addHeaderView(headView);
		sndhAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(
				SndhActivity.this, R.layout.nmhfrag_list_item, sndhList, false) {
			@Override
			public void convert(AAViewHolder holder,
					final T_FarmerBuyRecords_Meeting t) {
				holder.setText(R.id.tv_nmhfrag_item_name, t.RealName); // 名字
				holder.setText(R.id.tv_nmhfrag_item_phone, t.Mobile); // 电话
				// Count and unit are joined with no separator, e.g. a BuyCount of 5 and a unit
				// text U show as "5U".
				holder.setText(R.id.tv_nmhfrag_item_gml,
						t.BuyCount + t.ProductUnit); // 购买量

				TextView tv_ms = holder.getTV(R.id.tv_nmhfrag_item_ms); // 亩数
				// Areas of 10000 or more get 10sp text instead of 16sp so the longer number fits,
				// e.g. 12000 is drawn at 10sp and 9999 at 16sp.
				if (t.Mu >= 10000) {
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					tv_ms.setText(String.valueOf(t.Mu));
				} else {
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv_ms.setText(String.valueOf(t.Mu));
				}

				TextView tv_xg = holder.getTV(R.id.tv_nmhfrag_item_xg); // 修改
																			// 键
				if ("0".equals(farmerBigMeeting.State)) {
					tv_xg.setVisibility(View.INVISIBLE);
				}else {
					tv_xg.setVisibility("1".equals(qrgmlState) ? View.INVISIBLE : View.VISIBLE);
				}
				
				// Edit opens the add/edit screen in 修改 mode, filled in from this record, with
				// request code 1111 so a successful return reloads the meeting; spaces are
				// stripped from the unit text.
				tv_xg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SndhActivity.this,
								AddNewChRyActivity.class);
						intent.putExtra("MeetingID",
								String.valueOf(t.MeetingMainID));
						intent.putExtra("MeetingType",
								String.valueOf(t.MeetingType));
						intent.putExtra("addType", "修改"); // 添加类型
						intent.putExtra("sndhtype", "势能大会");// 大会类型
						intent.putExtra("RecordID", String.valueOf(t.ID)); // 购买记录ID
						intent.putExtra("chryPhone", t.Mobile); // 手机号
						intent.putExtra("chryName", t.RealName); // 农户姓名
						intent.putExtra("chryCz", t.Village); // 村庄名字
						intent.putExtra("chryMs", String.valueOf(t.Mu)); // 农户亩数
						intent.putExtra("chryGml", String.valueOf(t.BuyCount)); // 购买量
						intent.putExtra("chrygmltype",
								t.ProductUnit.replaceAll(" ", "")); // 购买量类型
						startActivityForResult(intent, 1111);
					}
				});
			}
		};
		lv_chry.setAdapter(sndhAdapter);
	}

	private void initData() {
		initSndhXq();
	}

	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Adding sends the meeting ID, MeetingType 1 and the loaded meeting as JSON, or an
			// empty string if no load has succeeded yet; request code 1001 triggers a reload on
			// success.
			if (v == tv_add) {// 添加参会人员
				Intent intent = new Intent(SndhActivity.this,
						AddNewChRyActivity.class);
				intent.putExtra("MeetingID", sndhID);
				intent.putExtra("addType", "新增"); // 添加类型
				intent.putExtra("sndhtype", "势能大会"); // 大会类型
				intent.putExtra("MeetingType", String.valueOf(1));
				if (farmerBigMeeting == null) {
					intent.putExtra("ytjsndh", "");// 已添加的大会信息
				} else {
					intent.putExtra("ytjsndh", GsonUtil.GsonString(farmerBigMeeting)); //已添加的大会信息
				}
				startActivityForResult(intent, 1001);
			}

			if (v == tv_sure) { // 参会人员确认
				// Confirmation needs at least one loaded attendee and an unconfirmed meeting; the
				// attendee list is sent as JSON under "gmsl" with request code 1009.
				if (gmslSndhList.size() == 0) {
					ShowDialog.showToast(SndhActivity.this, "请添加参会人员！");
				} else {
					if ("1".equals(qrgmlState)) {
						ShowDialog.showToast(SndhActivity.this, "农户购买信息已确认无法修改!");
					}else {
						Intent intent = new Intent(SndhActivity.this,
								QrGmslActivity.class);
						intent.putExtra("gmsl", GsonUtil.GsonString(gmslSndhList));
						intent.putExtra("sndhID", sndhID);
						startActivityForResult(intent, 1009);
					}
				}
			}
		}
	};

	/**
	 * Asks for this meeting's info, sending the stored user ID as both UserID and RetailerID; each
	 * call stores its new task in getSndhXq so the dialog's cancel reaches the latest one.
	 */
	private void initSndhXq() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetBigMeetingInfo");
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("MeetingID", sndhID);
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		
		getSndhXq = new GetSndhXq();
		getSndhXq.execute(msgRequest);
	}

	class GetSndhXq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				result = MyHttpReq.GetReturnMsg(params[0], SndhActivity.this);
				return result;
			} catch (Exception e) {
				// Any exception yields null, which onPostExecute reports as a timeout.
				return result;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled reload stops the refresh, and the attendees the callers cleared come back
			// from the rows still shown.
			lv_chry.complete();
			gmslSndhList.addAll(sndhAdapter.getList());
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				lv_chry.complete();
				if (result == null) {
					ShowDialog.showAlert(SndhActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// result.message holds the meeting as JSON; only lstRetailer entry 0 is
						// read, and any exception in this block, such as from an empty
						// lstRetailer, is only printed and leaves the earlier views in place.
						farmerBigMeeting = gson.fromJson(result.message,
								T_FarmerBigMeeting.class);
						// xl and the constant 200 are passed to CommonClass.div together with 2,
						// and the result is shown with 件 as the running total.
						double xl = farmerBigMeeting.lstRetailer.get(0).AllConvertBagCount;
						double cxl = 200;

						tv_hyname.setText(farmerBigMeeting.MeetingName); // 会议名称
						tv_hylocation.setText(farmerBigMeeting.MeetingAddr); // 会议地点
						// The last three characters of MeetingTime are dropped, e.g. "08:30:00" is
						// shown as "08:30"; a string shorter than three characters would throw and
						// end up in the catch.
						tv_hytime.setText(farmerBigMeeting.MeetingTime
								.substring(0,
										farmerBigMeeting.MeetingTime.length() - 3)); // 会议时间
						tv_hyrs.setText(farmerBigMeeting.lstRetailer.get(0).lstFarmer.size() + "人"); // 参会人数
						tv_hyljmu.setText(farmerBigMeeting.lstRetailer.get(0).AllMu + "亩"); // 累计面积
						tv_hyljxl.setText(CommonClass.div(xl, cxl, 2) + "件"); // 累计箱量
						qrgmlState = farmerBigMeeting.lstRetailer.get(0).IsConfirm; // 是否购买量已确认
						
						// The adapter and gmslSndhList get the same attendees; callers clear
						// gmslSndhList before a reload, so addAll leaves exactly this load's
						// entries.
						sndhAdapter.resetData(farmerBigMeeting.lstRetailer.get(0).lstFarmer);
						gmslSndhList.addAll(farmerBigMeeting.lstRetailer.get(0).lstFarmer);
						
						// Same rule as the row edit links: State "0" hides the action bar,
						// otherwise it shows until purchases are confirmed.
						if ("0".equals(farmerBigMeeting.State)) {
							ll_cz.setVisibility(View.GONE);
						}else {
							ll_cz.setVisibility("1".equals(qrgmlState) ? View.GONE : View.VISIBLE);
						}
					} else {
						ShowDialog.showToast(SndhActivity.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling sends control to onCancelled instead of onPostExecute.
						getSndhXq.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取势能大会内容...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Neither callback pages: both clear the attendee list and reload the whole meeting.
	 */
	@Override
	public void onRefresh() {
		gmslSndhList.clear();
		initSndhXq(); 
	}

	@Override
	public void onLoadMore() {
		gmslSndhList.clear();
		initSndhXq(); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns do anything: 1001 and 1111 reload, while 1009 passes RESULT_OK on
		// to this screen's caller and closes it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001: //势能大会参会人员更改后返回
				gmslSndhList.clear();
				initSndhXq(); 
				break;

			case 1111:  //购买量修改后返回刷新
				gmslSndhList.clear();
				initSndhXq(); 
				break;
				
			case 1009:  //购买量确认后返回
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
