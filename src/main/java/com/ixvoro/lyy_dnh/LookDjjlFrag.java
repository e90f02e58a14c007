/*
 * Shows three kinds of records (daily purchase records, farmer meetings and big meetings) in one
 * pull-to-refresh list, filtered by a start and end date. The string btnFlag holds the current
 * mode and decides which adapter is bound, which request is sent and which screen an item tap
 * opens. The three mode buttons set btnFlag, rebind the matching adapter and start an AsyncTask
 * that sends a MessageRequest off the main thread. Back on the main thread, each task closes the
 * shared loading dialog, ends the list's refresh state, and then replaces or appends rows. The
 * daily and meeting modes page through the shared page field, while the big-meeting mode reloads
 * the whole range each time.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView.OnRefreshListener;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * View.setBackground, used when restyling the mode buttons, exists only from API 16 (Jelly Bean),
 * which this annotation declares.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LookDjjlFrag extends Fragment implements OnRefreshListener {

	private RefreshSwipeMenuListView rslv; // 下拉刷新
	private EditText et_xzstartdate; // 选择开始日期
	private EditText et_xzenddate; // 选择结束日期
	private Button btn_text_rcdj;// 日常登记
	private Button btn_text_nmh;// 农民会
	private Button btn_text_sndh;// 势能大会
	private Button btn_search;// 查询按钮
	private LoadingDialog progressDialog;
	/**
	 * Default date range written into the two date fields in onCreateView, so the first query
	 * already has both dates filled in.
	 */
	private String lastMouthTime;
	private String nowTime;
	/**
	 * Mode key compared by exact string equality in onClick, initClick, onRefresh, onLoadMore and
	 * the search branch; it starts in daily mode to match the initRcdj call in onCreateView.
	 */
	private String btnFlag = "日常登记";
	/**
	 * Each task reference is replaced on every new request, so the loading dialog's cancel
	 * listener always cancels the most recent task of its kind.
	 */
	GmdjList gmdjList;
	GetNmhList getNmhList;
	GetSndhList getSndhList;
	Gson gson;
	/**
	 * Backing lists handed to the three adapters; the adapters' resetData and addData calls change
	 * what the list shows.
	 */
	private List<T_FarmerBuyRecords> rsdjList1 = new ArrayList<T_FarmerBuyRecords>();
	private List<T_FarmerMeeting> nmhAlllist = new ArrayList<T_FarmerMeeting>();
	private List<T_FarmerBigMeeting> sndhList = new ArrayList<T_FarmerBigMeeting>();
	private AAComAdapter<T_FarmerBuyRecords> lookdjjlrcdjAdapter;
	private AAComAdapter<T_FarmerMeeting> nmhAllAdapter;
	private AAComAdapter<T_FarmerBigMeeting> sndhAdapter;
	private View emptyView;
	/**
	 * One-based page number, sent with limit 10 by the daily and meeting requests; both modes
	 * share it, and the big-meeting request does not send it.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lookdjjlfrag, container, false);
		rslv = (RefreshSwipeMenuListView) view
				.findViewById(R.id.lv_lookdjjl_ry);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		// 获得上个月的时间，then setdate
		lastMouthTime = CommonClass.getDateTime4(-30);
		nowTime = CommonClass.getDateTime3();
		et_xzstartdate = (EditText) view
				.findViewById(R.id.et_lookdjjl_xzstartdate);
		et_xzenddate = (EditText) view.findViewById(R.id.et_lookdjjl_xzenddate);
		btn_text_nmh = (Button) view.findViewById(R.id.btn_lookdjjl_nmh);
		btn_text_rcdj = (Button) view.findViewById(R.id.btn_lookdjjl_rcdj);
		btn_text_sndh = (Button) view.findViewById(R.id.btn_lookdjjl_sndh);
		btn_search = (Button) view.findViewById(R.id.btn_lookdjjl_cx);
		emptyView = view.findViewById(R.id.view);

		btn_text_rcdj.setOnClickListener(onClick);
		btn_text_nmh.setOnClickListener(onClick);
		btn_text_sndh.setOnClickListener(onClick);
		btn_search.setOnClickListener(onClick);
		et_xzstartdate.setText(lastMouthTime);
		et_xzenddate.setText(nowTime);
		// With TYPE_NULL the field offers no typing, so the date can only be set through the
		// picker that the click listener opens.
		et_xzstartdate.setInputType(InputType.TYPE_NULL);
		et_xzenddate.setInputType(InputType.TYPE_NULL);
		et_xzstartdate.setOnClickListener(onClick);
		et_xzenddate.setOnClickListener(onClick);
		// Order matters: initVariable creates the progress dialog that onPreExecute shows, and
		// initView binds the daily adapter that GmdjList's onPostExecute writes into, so both must
		// run before initRcdj.
		initVariable();
		initView();
		initClick();
		initRcdj(); // 日常登记
		return view;
	}

	/**
	 * One Calendar shared by both date pickers, so either picker opens on the date last chosen in
	 * either field, or on the current date at first.
	 */
	Calendar c = Calendar.getInstance();

	/**
	 * 按钮及其他点击 事件
	 */
	OnClickListener onClick = new OnClickListener() {

		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onClick(View v) {
			// Each mode branch restyles all three buttons: the chosen one gets the green
			// background and white text, the other two get button_yj_bg and qian_color.
			if (v == btn_text_rcdj) {
				btnFlag = "日常登记";
				btn_text_rcdj.setBackground(getResources().getDrawable(
						R.drawable.button_bg_green));
				btn_text_rcdj.setTextColor(getResources().getColor(
						R.color.white_color));
				btn_text_nmh
						.setTextColor(getResources().getColor(R.color.qian_color));
				btn_text_sndh
						.setTextColor(getResources().getColor(R.color.qian_color));
				btn_text_nmh.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				btn_text_sndh.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				// Goes back to page 1 and rebinds the daily adapter before fetching, because the
				// response handler writes into lookdjjlrcdjAdapter.
				page = 1;
				initView();
				initRcdj();
			}
			if (v == btn_text_nmh) {
				btnFlag = "农民会";
				btn_text_rcdj.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				btn_text_nmh.setBackground(getResources().getDrawable(
						R.drawable.button_bg_green));
				btn_text_sndh.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				btn_text_rcdj
						.setTextColor(getResources().getColor(R.color.qian_color));
				btn_text_nmh
						.setTextColor(getResources().getColor(
								R.color.white_color));
				btn_text_sndh
						.setTextColor(getResources().getColor(R.color.qian_color));

				page = 1;
				initNmhView();
				initGetNmh();
			}
			if (v == btn_text_sndh) {
				btnFlag = "势能大会";
				btn_text_rcdj.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				btn_text_nmh.setBackground(getResources().getDrawable(
						R.drawable.button_yj_bg));
				btn_text_sndh.setBackground(getResources().getDrawable(
						R.drawable.button_bg_green));
				btn_text_rcdj
						.setTextColor(getResources().getColor(R.color.qian_color));
				btn_text_nmh
						.setTextColor(getResources().getColor(R.color.qian_color));
				btn_text_sndh.setTextColor(getResources().getColor(
						R.color.white_color));
				// No page reset here, because initGetSndh sends neither page nor limit.
				initSndhView();
				initGetSndh();
			}
			if (v == et_xzstartdate) {
				DatePickerDialog dialog = new DatePickerDialog(
						getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker dp, int year,
									int month, int day) {
								// The picker's month is zero-based, so it is stored in c and shown
								// plus one; month index 2 shows as 3, and days are not
								// zero-padded, so the text reads like year-3-5.
								c.set(year, month, day);
								int month2 = c.get(Calendar.MONTH) + 1;
								et_xzstartdate.setText(String.valueOf(new StringBuilder()
										.append(c.get(Calendar.YEAR))
										.append("-").append(month2)
										.append("-").append(c.get(Calendar.DAY_OF_MONTH))));
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			if (v == et_xzenddate) {
				DatePickerDialog dialog = new DatePickerDialog(
						getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker dp, int year,
									int month, int day) {
								c.set(year, month, day);
								int month2 = c.get(Calendar.MONTH) + 1;
								et_xzenddate.setText(String.valueOf(new StringBuilder()
										.append(c.get(Calendar.YEAR))
										.append("-").append(month2)
										.append("-").append(c.get(Calendar.DAY_OF_MONTH))));
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			// Search checks that both date fields are non-empty, showing a toast for the first
			// empty one, and otherwise reloads the current mode from its first page.
			if (v == btn_search) {
				if ("日常登记".equals(btnFlag)) {
					if (TextUtils.isEmpty(CommonClass.getEditText(et_xzstartdate))) {
						ShowDialog.showToast(getActivity(), "请选择开始日期！");
					} else if (TextUtils.isEmpty(CommonClass.getEditText(et_xzenddate))) {
						ShowDialog.showToast(getActivity(), "请选择结束日期！");
					} else {
						page = 1;
						initRcdj();
					}
				} else if ("农民会".equals(btnFlag)) {
					if (TextUtils.isEmpty(CommonClass.getEditText(et_xzstartdate))) {
						ShowDialog.showToast(getActivity(), "请选择开始日期！");
					} else if (TextUtils.isEmpty(CommonClass.getEditText(et_xzenddate))) {
						ShowDialog.showToast(getActivity(), "请选择结束日期！");
					} else {
						page = 1;
						initGetNmh();
					}
				} else if ("势能大会".equals(btnFlag)) {
					if (TextUtils.isEmpty(CommonClass.getEditText(et_xzstartdate))) {
						ShowDialog.showToast(getActivity(), "请选择开始日期！");
					} else if (TextUtils.isEmpty(CommonClass.getEditText(et_xzenddate))) {
						ShowDialog.showToast(getActivity(), "请选择结束日期！");
					} else {
						initGetSndh();
					}
				}
			}
		}

	};

	/** 初始化变量 */
	private void initVariable() {
		// The Gson instance and the loading dialog are created once; all three tasks share the
		// same dialog.
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	/** 初始化界面 */
	private void initView() {
		// Each daily row shows name, mobile, village, area followed by 亩, purchase count followed
		// by the product unit, and time added.
		lookdjjlrcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(
				getActivity(), R.layout.lookdjjl_rcdj_item, rsdjList1, false) {

			@Override
			public void convert(AAViewHolder holder,
					final T_FarmerBuyRecords t) {
				holder.setText(R.id.tv_hytxl_item_name, t.RealName);
				holder.setText(R.id.tv_hytxl_item_phone, t.Mobile);
				holder.setText(R.id.tv_hytxl_item_cz, t.Village);
				holder.setText(R.id.tv_hytxl_item_ms,
						String.valueOf(t.Mu) + "亩");
				holder.setText(R.id.tv_hytxl_item_bs,
						String.valueOf(t.BuyCount) + t.ProductUnit);
				holder.setText(R.id.tv_hytxl_item_time, t.AddTime);
			}

		};

		rslv.setAdapter(lookdjjlrcdjAdapter);
	}

	private void initNmhView() {

		nmhAllAdapter = new AAComAdapter<T_FarmerMeeting>(getActivity(),
				R.layout.lookdj_nmh_list_item, nmhAlllist, false) {

			@Override
			public void convert(AAViewHolder holder, final T_FarmerMeeting t) {
				// The bag-count column passes (AllConvertBagCount, 200.00, 2) to CommonClass.div
				// and adds 件; the attendee column is the size of lstFarmer followed by 人.
				double xl = t.AllConvertBagCount;
				double cxl = 200.00;

				holder.setText(R.id.tv_nmh_chcount, String.valueOf(t.lstFarmer
						.size()) + "人");
				holder.setText(R.id.tv_nmh_ljms, String.valueOf(t.AllMu) + "亩");
				holder.setText(R.id.tv_nmh_xlcount,
						String.valueOf(CommonClass.div(xl, cxl, 2)) + "件");
				holder.setText(R.id.tv_nmh_cc, t.MeetingName);
			}

		};

		rslv.setAdapter(nmhAllAdapter);
	}

	private void initSndhView() {

		sndhAdapter = new AAComAdapter<T_FarmerBigMeeting>(getActivity(),
				R.layout.lookdj_sndh_list_item, sndhList, false) {

			@Override
			public void convert(AAViewHolder holder,
					final T_FarmerBigMeeting t) {

				holder.setText(R.id.tv_sndh_title_hymc, t.MeetingName);
				holder.setText(R.id.tv_sndh_title_hylocation, t.MeetingAddr);
				holder.setText(R.id.tv_sndh_title_hytime, t.MeetingTime);

			}

		};

		rslv.setAdapter(sndhAdapter);
	}
	
	// 设置下拉刷新的点击事件    
	private void initClick() {	
		// Taps subtract one from position to get the adapter index, so the code expects one row in
		// front of the data rows; the mode decides the target screen and the request code.
		rslv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ("日常登记".equals(btnFlag)) {
					Intent intent = new Intent(getActivity(),
							LookDjjlRcdjXqActivity.class);
					// Only the FarmerID of the tapped record is passed to the detail screen.
					intent.putExtra("farmerID", lookdjjlrcdjAdapter.getItem(position-1).FarmerID);
					
					startActivityForResult(intent, 2222);
				} else if ("农民会".equals(btnFlag)) {
					Intent intent = new Intent(getActivity(),
							LookDjNmhActivity.class);
					// The whole meeting record is serialized to JSON through GsonUtil, so the
					// detail screen gets every field, including lstFarmer.
					intent.putExtra("nmhItem",
							GsonUtil.GsonString(nmhAllAdapter.getItem(position-1)));
					startActivityForResult(intent, 1111);
				} else if ("势能大会".equals(btnFlag)) {
					String sndhID = String.valueOf(sndhAdapter.getItem(position-1).ID);
					Intent intent = new Intent(getActivity(),
							SndhActivity.class);
					// Passes the big meeting's numeric ID as a string, together with the fixed
					// type label 登记记录.
					intent.putExtra("sndhType", "登记记录");
					intent.putExtra("sndhID", sndhID);
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	// 获取登记记录列表
	private void initRcdj() {
		// Builds the paged purchase-record query: ten rows for the current page, with UserID and
		// RetailerID both taken from the shared USER_ID value and the dates sent as the raw text
		// of the two fields.
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetFarmerBuyRecordsList");

		msgRequest.add("limit", "10");
		msgRequest.add("page", String.valueOf(page));
		msgRequest.add("AppType", "YX");
		msgRequest
				.add("UserID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest
				.add("AccountID", CommonMethod_Share.getFrShare(getActivity(), "ACCOUNT_ID"));
		msgRequest.add("StartDate", CommonClass.getEditText(et_xzstartdate));
		msgRequest.add("EndDate", CommonClass.getEditText(et_xzenddate));
		// A new task is made for each request, because an AsyncTask instance can be executed only
		// once.
		gmdjList = new GmdjList();
		gmdjList.execute(msgRequest);
	}

	/**
	 * 农民会
	 */
	@SuppressWarnings("unchecked")
	private void initGetNmh() {
		// Same query shape as initRcdj, sent to the meeting-list endpoint with the same page and
		// limit rules.
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetMeetingList");
		msgRequest.add("limit", "10");
		msgRequest.add("page", String.valueOf(page));
		msgRequest.add("AppType", "YX");
		msgRequest
				.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest
				.add("AccountID", CommonMethod_Share.getFrShare(getActivity(), "ACCOUNT_ID"));
		msgRequest.add("StartDate", CommonClass.getEditText(et_xzstartdate));
		msgRequest.add("EndDate", CommonClass.getEditText(et_xzenddate));
		getNmhList = new GetNmhList();
		getNmhList.execute(msgRequest);
	}

	/**
	 * 势能大会
	 */
	private void initGetSndh() {
		// No limit or page is sent, so the response for this date range is loaded in full and
		// always replaces the list.
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetBigMeetingList");

		msgRequest.add("AppType", "YX");
		msgRequest
				.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest
				.add("AccountID", CommonMethod_Share.getFrShare(getActivity(), "ACCOUNT_ID"));
		msgRequest.add("StartDate", CommonClass.getEditText(et_xzstartdate));
		msgRequest.add("EndDate", CommonClass.getEditText(et_xzenddate));
		getSndhList = new GetSndhList();
		getSndhList.execute(msgRequest);
	}

	/**
	 * Pull-down refresh restarts the paged modes at page 1; the big-meeting mode simply reloads.
	 */
	@Override
	public void onRefresh() {
		if ("日常登记".equals(btnFlag)) {
			page = 1;
			initRcdj();
		} else if ("农民会".equals(btnFlag)) {
			page = 1;
			initGetNmh();
		} else if ("势能大会".equals(btnFlag)) {
			initGetSndh();
		}
	}

	/**
	 * page is incremented before the request; if the server reports no rows, onPostExecute takes
	 * it back, so after page 3 comes back empty page is 2 again and the next load asks for 3
	 * again.
	 */
	@Override
	public void onLoadMore() {
		if ("日常登记".equals(btnFlag)) {
			page++;
			initRcdj();
		} else if ("农民会".equals(btnFlag)) {
			page++;
			initGetNmh();
		} else if ("势能大会".equals(btnFlag)) {
			initGetSndh();
		}
	}

	/**
	 * 购买登记列表
	 */
	class GmdjList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception during the request leaves rsp null, which onPostExecute reports as a
			// timeout alert.
			MessageResponse rsp = null;
			try {
				rsp = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return rsp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// The dialog and the refresh state are closed first, so the spinner stops whatever
				// the outcome, including the exceptions caught below.
				progressDialog.dismiss();
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; any other value shows the server's
					// message as a toast and leaves the rows as they are.
					if (result.success.equals("true")) {
						rslv.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						if (page == 1) {
							// The exact text {totalCounts:0} marks an empty result; on page 1 it
							// hides the list and shows the empty view, otherwise message is parsed
							// as a JSON list that replaces the rows.
							if ("{totalCounts:0}".equals(result.message)) {

								rslv.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								lookdjjlrcdjAdapter.resetData(GsonUtil
										.GsonToList(result.message,
												T_FarmerBuyRecords.class));
								rslv.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							}
						} else {
							// On later pages an empty result steps page back by one, keeps the
							// existing rows and shows a no-more-content toast; any other message
							// is parsed and appended.
							if ("{totalCounts:0}".equals(result.message)) {
								if (page > 1) {
									page -= 1;
								}
								rslv.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								ShowDialog.showToast(getActivity(), "没有更多内容了！");
							} else {
								lookdjjlrcdjAdapter.addData(GsonUtil.GsonToList(
										result.message, T_FarmerBuyRecords.class));
							}
						}
					} else {
						ShowDialog.showToast(getActivity(), result.message);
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
				// Cancelling the dialog cancels the current task with interruption; AsyncTask then
				// calls onCancelled instead of onPostExecute, so the list keeps its rows.
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						gmdjList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取购买登记列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Meeting-list task, with the same flow as GmdjList: null means timeout, page 1 replaces,
	 * later pages append or step page back, and results go to nmhAllAdapter.
	 */
	class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse rsp = null;
			try {
				rsp = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return rsp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						rslv.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						if (page == 1) {
							if ("{totalCounts:0}".equals(result.message)) {

								rslv.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								nmhAllAdapter.resetData(GsonUtil.GsonToList(
										result.message, T_FarmerMeeting.class));
								rslv.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							}
						} else {
							if ("{totalCounts:0}".equals(result.message)) {
								if (page > 1) {
									page -= 1;
								}
								rslv.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								ShowDialog.showToast(getActivity(), "没有更多内容了！");
							} else {
								nmhAllAdapter.addData(GsonUtil.GsonToList(
										result.message, T_FarmerMeeting.class));
							}
						}
					} else {
						ShowDialog.showToast(getActivity(), result.message);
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
					public void onCancel(DialogInterface dialog) {
						getNmhList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农民会列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Big-meeting task: no paging branch, so a non-empty response always replaces every row in
	 * sndhAdapter.
	 */
	class GetSndhList extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse rsp = null;
			try {
				rsp = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return rsp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						rslv.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						// An empty result hides the list and shows the empty view whenever it
						// comes, because this mode has no later pages.
						if ("{totalCounts:0}".equals(result.message)) {

							rslv.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							sndhAdapter.resetData(GsonUtil.GsonToList(
									result.message, T_FarmerBigMeeting.class));
							rslv.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					} else {
						ShowDialog.showToast(getActivity(), result.message);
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
					public void onCancel(DialogInterface dialog) {
						// Cancels only the task held in getSndhList, which initGetSndh sets to the
						// newest request before it runs.
						getSndhList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取势能大会列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
