/*
 * Shows farmer meetings within a chosen date range, ten per page, fetched from a web service by an
 * AsyncTask. The shared field page drives each request. onCreate, search, pull-to-refresh and a
 * RESULT_OK return from GmdjAcActivity set it to 1, and that reply replaces the list. Load-more
 * advances it, and that reply appends. onPostExecute picks replace or append by the value page
 * holds when the reply arrives. It rolls page back on failure or on an empty page. Tapping a row
 * or the "new" label opens GmdjAcActivity with request code 1001. A row tap also passes that
 * meeting as JSON plus its ID.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NmhActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

	private RefreshSwipeMenuListView rslv;
	private View emptyView;
	private Button btn_search;
	private TextView tv_new,title,tv_right;
	private EditText et_startTime, et_endTime;

	private Gson gson;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nmh);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("农民会");
		tv_right.setVisibility(View.GONE);
		initVariable();
		initView();
		page = 1;
		// Must follow initView, because the request reads the date fields that initView fills.
		initGetNmh();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		tv_new = (TextView) findViewById(R.id.tv_new);
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		emptyView = findViewById(R.id.view_hytj);
		rslv.setEmptyView(emptyView);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);

		btn_search = (Button) findViewById(R.id.btn_hytj_cx);
		et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
		et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);
		et_startTime.setText(CommonClass.getDateTime4(-7));
		et_endTime.setText(CommonClass.getDateTime3());

		et_startTime.setOnClickListener(onClick);
		et_endTime.setOnClickListener(onClick);
		btn_search.setOnClickListener(onClick);
		tv_new.setOnClickListener(onClick);

		nmhInfoAdapter = new AAComAdapter<T_FarmerMeeting>(myActivity,
				R.layout.lookdj_nmh_list_item2) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerMeeting t) {
				double allcount = t.AllConvertBagCount;
				// Participants are counted as the size of lstFarmer, not taken from a count field.
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_chrs,
						t.lstFarmer.size() + "人");
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_ljms,
						t.AllMu + "亩");
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_gml,
						CommonClass.div(allcount, 200.0, 2) + "件");
				holder.setText(R.id.tv_sndh_title_hymc, t.MeetingName);
				holder.setText(R.id.tv_sndh_title_hytime, t.AddTime);
				Button btn = holder
						.getBtn(R.id.btn_sndh_list_item_hystate);
				// Any State other than "1" or "0" leaves the button's background and text
				// untouched.
				if ("1".equals(t.State)) {
					btn.setBackgroundResource(R.drawable.button_all_green);
					btn.setText("进行中");
				} else if ("0".equals(t.State)) {
					btn.setBackgroundResource(R.drawable.button_bg_red);
					btn.setText("已结束");
				}
			}
		};

		rslv.setAdapter(nmhInfoAdapter);

		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				T_FarmerMeeting item = nmhInfoAdapter.getItem(rslv, position);

				Intent intent = new Intent(myActivity, GmdjAcActivity.class);
				intent.putExtra("nmhItem", GsonUtil.GsonString(item));
				intent.putExtra("id", item.ID + "");
				startActivityForResult(intent, 1001);
			}
		});

	}

	AAComAdapter<T_FarmerMeeting> nmhInfoAdapter;

	@SuppressLint("NewApi")
	View.OnClickListener onClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (v == et_startTime) {
				Calendar ca = CommonClass.getCalendar(CommonClass
						.getEditText(et_startTime));
				DatePickerDialog dpd = new DatePickerDialog(myActivity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								DecimalFormat formater = new DecimalFormat(
										"00");
								// DatePicker months are zero-based, hence +1. Month 2 and day 5
								// give "-03-05", zero-padded by the "00" format.
								et_startTime.setText(year + "-"
										+ formater.format((monthOfYear + 1))
										+ "-"
										+ formater.format((dayOfMonth)));
							}
						}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
						ca.get(Calendar.DATE));
				dpd.show();
			}
			if (v == et_endTime) {
				Calendar ca = CommonClass.getCalendar(CommonClass
						.getEditText(et_endTime));
				DatePickerDialog dpd = new DatePickerDialog(myActivity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								DecimalFormat formater = new DecimalFormat(
										"00");
								et_endTime.setText(year + "-"
										+ formater.format((monthOfYear + 1))
										+ "-"
										+ formater.format((dayOfMonth)));
							}
						}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
						ca.get(Calendar.DATE));
				dpd.show();
			}
			if (v == btn_search) {
				// When getComparisonTime returns true for the start and end text, the search is
				// refused and page is not reset.
				if (CommonClass.getComparisonTime(
						CommonClass.getEditText(et_startTime),
						CommonClass.getEditText(et_endTime))) {
					ShowDialog.showToast(myActivity, "请选择正确的日期间隔！");
					return;
				}
				// A new search always starts again from the first page, which replaces the list.
				page = 1;
				initGetNmh();
			}
			if (v == tv_new) {
				Intent intent = new Intent(myActivity, GmdjAcActivity.class);
				startActivityForResult(intent, 1001);
			}
		}
	};

	GetNmhList getNmhList;
	private int page = 1;

	/**
	 * 农民会
	 */
	private void initGetNmh() {
		// limit is fixed at 10 per page. UserId and RetailerID both carry the stored USER_ID. The
		// dates are sent as the raw text of the two fields.
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetMeetingList");
		msgRequest.add("limit", "10");
		msgRequest.add("page", String.valueOf(page));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId",
				CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("AccountID",
				CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID"));
		msgRequest.add("StartDate", CommonClass.getEditText(et_startTime));
		msgRequest.add("EndDate", CommonClass.getEditText(et_endTime));

		getNmhList = new GetNmhList();
		getNmhList.execute(msgRequest);
	}

	/**
	 * Runs the request off the UI thread. The reply is handled on the UI thread in onPostExecute,
	 * or in onCancelled if the task was cancelled.
	 */
	class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... msg) {
			MessageResponse MsgRet = null;
			// Any exception leaves MsgRet null, so onPostExecute shows the timeout alert.
			try {
				MsgRet = MyHttpReq.GetReturnMsg(msg[0], myActivity);
			} catch (Exception e) {
			}
			return MsgRet;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load stops the indicator, and a cancelled load-more undoes its page++.
			rslv.complete();
			if (page > 1) {
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse Msg) {
			super.onPostExecute(Msg);
			try {
				progressDialog.dismiss();
				rslv.complete();
				// A failed load-more undoes the page++ from onLoadMore, so the next one asks for
				// the same page again.
				if ((Msg == null || !"true".equals(Msg.success)) && page > 1) {
					page--;
				}
				if (Msg == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else {
					if (Msg.success.equals("true")) {
						// Page 1 replaces all adapter data, so refresh and search never keep old
						// rows.
						if (page == 1) {
							// The server marks an empty result with this exact string. On page 1
							// it means the range has no meetings, so the list empties.
							if (!"{totalCounts:0}".equals(Msg.message)) {
								nmhInfoAdapter.resetData(GsonUtil.GsonToList(
										Msg.message, T_FarmerMeeting.class));
							} else {
								nmhInfoAdapter.resetData(new ArrayList<T_FarmerMeeting>());
							}
						} else {
							// A successful but empty later page rolls page back. Page 3 empty
							// returns it to 2, so the next load-more asks for page 3 again.
							if ("{totalCounts:0}".equals(Msg.message)) {
								if (page > 1) {
									page--;
								}
								ShowDialog.showToast(myActivity, "没有更多内容了！");
							} else {
								nmhInfoAdapter.addData(GsonUtil.GsonToList(
										Msg.message, T_FarmerMeeting.class));
							}
						}
					} else {
						ShowDialog.showToast(myActivity, Msg.message);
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
				// Cancelling the progress dialog cancels the task. Android then skips
				// onPostExecute and calls onCancelled, which stops the list indicator.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

	@Override
	public void onRefresh() {
		page = 1;
		initGetNmh();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. An empty or failed reply rolls it back in
		// onPostExecute, a cancel in onCancelled.
		page++;
		initGetNmh();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the editor reloads page 1. Other results keep the current list
		// and page.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			page = 1;
			initGetNmh();
		}
	}

}
