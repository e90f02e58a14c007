/*
 * Fetches meeting records (T_FarmerBigMeeting) for the account and user stored in shared
 * preferences, within a start and end date range, and opens SndhActivity for a tapped row. Every
 * load goes through initGetWlmData, which builds a request from the two date fields and runs a
 * GetWlmData task. That task's onPreExecute shows the loading dialog, doInBackground calls
 * MyHttpReq, and onPostExecute replaces every row in the adapter. Startup, the query button,
 * pull-to-refresh, load-more and an OK result from the detail screen all trigger the same full
 * reload.
 */
package com.ixvoro.lyy_dnh;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class HuiYiActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener,
		View.OnClickListener {
	Gson gson;
	private TextView title;
	private TextView tv_right;
	private EditText et_startdate;
	private EditText et_enddate;
	private Button btn_lookdjjl_cx;
	private LoadingDialog progressDialog;
	private RefreshSwipeMenuListView mlistview;
	private AAComAdapter<T_FarmerBigMeeting> adapter;
	/**
	 * Holds the most recently started task. The loading dialog's cancel listener cancels whatever
	 * this field points to at the moment it fires.
	 */
	GetWlmData getWlmData;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huiyi);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("势能大会-会议签到");
		tv_right.setVisibility(View.GONE);
		// initVariable must run first because the task started by initGetWlmData shows the dialog
		// it creates. initView must also come before that call, since the request reads the date
		// fields and the reply fills the adapter.
		initVariable();
		initView();
		initGetWlmData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_startdate = (EditText) findViewById(R.id.et_lookdjjl_xzstartdate);
		et_enddate = (EditText) findViewById(R.id.et_lookdjjl_xzenddate);
		btn_lookdjjl_cx = (Button) findViewById(R.id.btn_lookdjjl_cx);
		mlistview = (RefreshSwipeMenuListView) findViewById(R.id.mlistview);
		mlistview.setOnRefreshListener(this);
		view = findViewById(R.id.view);
		mlistview.setEmptyView(view);

		et_startdate.setOnClickListener(this);
		et_enddate.setOnClickListener(this);
		btn_lookdjjl_cx.setOnClickListener(this); // 查询按钮

		// Both fields are filled here so the very first request already carries a range.
		et_startdate.setText(CommonClass.getDateTime5(-1));// 开始时间
		et_enddate.setText(CommonClass.getDateTime3());// 结束时间

		adapter = new AAComAdapter<T_FarmerBigMeeting>(myActivity,
				R.layout.activity_huiyi_item) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerBigMeeting t) {
				// The purchase column passes AllConvertBagCount and the fixed 200.00 to
				// CommonClass.div, with 2 as the last argument, and adds the 件 suffix to the
				// result.
				double xl = t.AllConvertBagCount;
				double cxl = 200.00;
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_chrs,
						new StringBuilder().append(t.AllFarmerCount).append("人")
								.toString());
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_ljms,
						new StringBuilder().append(t.AllMu).append("亩")
								.toString());
				holder.setText(
						R.id.tv_lookdjjl_sndh_list_item_gml,
						new StringBuilder().append(CommonClass.div(xl, cxl, 2))
								.append("件").toString());
				holder.setText(R.id.tv_sndh_title_hymc, t.MeetingName);
				holder.setText(R.id.tv_sndh_title_hylocation, t.MeetingAddr);
				holder.setText(R.id.tv_sndh_title_hytime, t.MeetingTime);
				Button btn_state = holder.getBtn(R.id.btn_sndh_list_item_hystate);
				// State "1" makes the button green and "0" makes it red; any other value leaves
				// its background and text as they were.
				if ("1".equals(t.State)) {
					btn_state.setBackgroundResource(R.drawable.button_all_green);
					btn_state.setText("进行中");
				} else if ("0".equals(t.State)) {
					btn_state.setBackgroundResource(R.drawable.button_bg_red);
					btn_state.setText("已结束");
				}
			}
		};
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the row's ID as a string extra. Request code 1001 is what
				// onActivityResult checks before reloading the list.
				Intent intent = new Intent(myActivity, SndhActivity.class);
				intent.putExtra("sndhID",
						new StringBuilder().append(
								adapter.getItem(mlistview, position).ID)
								.toString());
				HuiYiActivity.this.startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each date field opens a DatePickerDialog preset to the date its text holds, as parsed by
		// CommonClass.getCalendar.
		if (v == et_startdate) {// 选择开始日期
			Calendar calendar = CommonClass.getCalendar(CommonClass
					.getEditText(et_startdate));
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							DecimalFormat dFormat = new DecimalFormat("00");// 格式化数字
							// DatePicker months are zero-based, hence the +1. With the 00 pattern,
							// a picked month index of 4 and day 7 are written as 05 and 07 in the
							// year-month-day text.
							et_startdate.setText(new StringBuilder()
									.append(year).append("-")
									.append(dFormat.format(monthOfYear + 1))
									.append("-")
									.append(dFormat.format(dayOfMonth))
									.toString());
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
		if (v == et_enddate) {
			Calendar calendar = CommonClass.getCalendar(CommonClass
					.getEditText(et_enddate));
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							DecimalFormat dFormat = new DecimalFormat("00");// 格式化数字
							et_enddate.setText(new StringBuilder()
									.append(year).append("-")
									.append(dFormat.format(monthOfYear + 1))
									.append("-")
									.append(dFormat.format(dayOfMonth))
									.toString());
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
		if (v == btn_lookdjjl_cx) {
			// When CommonClass.getComparisonTime returns true for the start and end text, the
			// query is refused with a toast and the current rows stay. Otherwise the list reloads
			// for the new range.
			if (CommonClass.getComparisonTime(
					CommonClass.getEditText(et_startdate),
					CommonClass.getEditText(et_enddate))) {
				ShowDialog.showToast(myActivity, "请选择正确的日期间隔！");
			} else {
				initGetWlmData();
			}
		}
	}
	/**
	 * 获取会议列表数据
	 */
	private void initGetWlmData() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingListNew");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this,
				"ACCOUNT_ID"));
		// AppType is fixed, and RetailerID is filled from the same USER_ID preference as UserID.
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this,
				"USER_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,
				"USER_ID"));
		msgRequest
				.add("StartDate", CommonClass.getEditText(et_startdate));
		msgRequest.add("EndDate", CommonClass.getEditText(et_enddate));
		// A new task object is created for each load because an AsyncTask instance can run only
		// once. It is stored in the field before execute so the dialog's cancel listener can reach
		// it.
		getWlmData = new GetWlmData();
		getWlmData.execute(msgRequest);
	}

	/**
	 * 获取会议列表的线程任务
	 */
	class GetWlmData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// 耗时的操作
			MessageResponse response = null;
			try {
				// Any exception from the HTTP call is swallowed and leaves response null, which
				// onPostExecute reports as the server returning no data.
				response = MyHttpReq.GetReturnMsg(params[0], HuiYiActivity.this);
			} catch (Exception e) {
			}
			return response;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled fetch stops the refresh or load-more indicator too.
			mlistview.complete();
		}

		@Override
		// 当doInBack完成任务时执行，有返回值
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed and the list completed before the reply is checked, so
				// both happen on success and failure alike. On success the message is parsed into
				// a T_FarmerBigMeeting list by GsonUtil. Any exception while handling the reply is
				// printed and the shown rows stay.
				progressDialog.dismiss();
				mlistview.complete();
				if (result == null) {
					ShowDialog.showAlert(HuiYiActivity.this, "服务器未返回数据");
				} else if (result.success.equals("true")) {
					List<T_FarmerBigMeeting> list = GsonUtil.GsonToList(
							result.message, T_FarmerBigMeeting.class);
					adapter.resetData(list);
				} else {
					ShowDialog.showAlert(HuiYiActivity.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// Backing out of the loading dialog cancels the task, so AsyncTask
								// runs onCancelled instead of onPostExecute.
								getWlmData.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		initGetWlmData();
	}

	@Override
	public void onLoadMore() {
		// Load-more sends no page number and repeats the same full request as refresh.
		initGetWlmData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the screen started with code 1001 triggers a reload; any other
		// return keeps the current rows.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			initGetWlmData();
		}
	}
}
