/*
 * Shows the purchase records passed in by the previous screen as an editable list, lets the user
 * change each farmer's buy count and unit, and submits the whole list to the
 * ConfirmFarmerBigMeetingBuyCount service. The records arrive as a JSON string extra and are
 * parsed once into gmslList. Every edit in a row writes straight back into the gmslList entry at
 * that row's position. Confirming first shows a warning dialog, then initQrGml serializes gmslList
 * into the request and runs it on a Qrgml task. On success the screen returns RESULT_OK and
 * closes, so the caller learns that the counts are confirmed.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认购买数量
 * 
 */
public class QrGmslActivity extends BaseActivity implements
		RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title;
	private TextView tv_right;

	private LoadingDialog progressDialog;
	private RefreshSwipeMenuListView rslv;
	private Button btn_sure;

	private AAComAdapter<T_FarmerBuyRecords_Meeting> gmslAdapter;
	/**
	 * JSON array of records from the "gmsl" extra; initData parses it, so it must be set before
	 * initData runs.
	 */
	private String gmslInfo = ""; // 购买确认列表原始信息
	private String sndhID = ""; // 势能大会ID

	/**
	 * Working copy of the records: row edits change its entries in place and initQrGml serializes
	 * it as jsonInfo, so this is the data that gets submitted.
	 */
	private List<T_FarmerBuyRecords_Meeting> gmslList = new ArrayList<T_FarmerBuyRecords_Meeting>();
	/**
	 * Passed to the adapter constructor; initData later hands gmslList to the adapter through
	 * resetData.
	 */
	private List<T_FarmerBuyRecords_Meeting> gmslList1 = new ArrayList<T_FarmerBuyRecords_Meeting>();
	private List<T_FarmerBuyRecords_Meeting> newGmslList = new ArrayList<T_FarmerBuyRecords_Meeting>();
	Qrgml qrGml;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_gmsl);
		// 接收传过来的数据
		Intent intent = getIntent();
		gmslInfo = intent.getStringExtra("gmsl");
		sndhID = intent.getStringExtra("sndhID");

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("确认购买数量");
		tv_right.setVisibility(View.GONE);
		title.setTextColor(getResources().getColor(R.color.qian_color));

		// Order matters: initVariable creates the loading dialog the task uses, initView builds
		// the adapter, and initData needs that adapter to show the parsed records.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.qrgmsl_list);
		btn_sure = getBtn(R.id.btn_qrgmsl_sure);

		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		btn_sure.setOnClickListener(onClick);

		gmslAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(this,
				R.layout.qrgmsl_list_item, gmslList1, false) {
			@Override
			public void convert(final AAViewHolder holder,
					final T_FarmerBuyRecords_Meeting t) {
				holder.setText(R.id.tv_qrgmsl_item_name, t.RealName);// 农户姓名
				holder.setText(R.id.tv_qrgmsl_item_phone, t.Mobile);// 农户手机号

				// Each row ties its count field and unit label to the record at
				// holder.getPosition() in gmslList, so adapter positions and gmslList indexes must
				// line up.
				final EditText et_gml = holder.getET(R.id.et_qrgmsl_item_gml);
				et_gml.setText(String.valueOf(t.BuyCount));
				final TextView tv_gmtype = holder
						.getTV(R.id.tv_qrgmsl_item_gml);
				tv_gmtype.setText(t.ProductUnit);// 购买量类型

				// 点击弹出框修改类型
				tv_gmtype.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						View popView = getLayoutInflater().inflate(
								R.layout.popwindow_gmtype_item, null);
						// The popup is as wide as the clicked unit label and takes focus, so it
						// closes when a unit is picked or the user touches outside it.
						final PopupWindow popupWindow = new PopupWindow(
								popView, view.getWidth(),
								ViewGroup.LayoutParams.WRAP_CONTENT, true);

						TextView tv_pop_he = (TextView) popView
								.findViewById(R.id.tv_pop_he);
						TextView tv_pop_jian = (TextView) popView
								.findViewById(R.id.tv_pop_jian);
						TextView tv_pop_bao = (TextView) popView
								.findViewById(R.id.tv_pop_bao);
						TextView tv_pop_ping = (TextView) popView
								.findViewById(R.id.tv_pop_ping);
						// One listener serves all four choices: it closes the popup, shows the
						// picked text as the unit, and stores that unit plus the current count
						// into the row's record; a blank count is stored as 0, so picking a unit
						// on an empty row gives BuyCount 0 with the new unit.
						OnClickListener oListener = new OnClickListener() {
							@Override
							public void onClick(View view) {
								popupWindow.dismiss();
								if (view instanceof TextView) {
									TextView textView = (TextView) view;
									String text = textView.getText()
											.toString();
									tv_gmtype.setText(text);// 相应的类型
									String countText = CommonClass
											.getEditText(et_gml);
									int num = TextUtils.isEmpty(countText) ? 0
											: Integer.valueOf(countText);
									gmslList.get(holder.getPosition()).BuyCount = num;
									gmslList.get(holder.getPosition()).ProductUnit = text;// 购买类型
								}
							}
						};
						tv_pop_he.setOnClickListener(oListener);
						tv_pop_jian.setOnClickListener(oListener);
						tv_pop_bao.setOnClickListener(oListener);
						tv_pop_ping.setOnClickListener(oListener);

						popupWindow.setTouchable(true);
						popupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
									}
								});
						popupWindow
								.setAnimationStyle(R.style.dialogWindowAnim);
						// A background drawable is set so that touches outside the popup can
						// dismiss it.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						int[] location = new int[2];
						tv_gmtype.getLocationOnScreen(location);

						popupWindow.showAsDropDown(tv_gmtype);
					}
				});

				// 购买量监听
				et_gml.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Every text change writes the parsed count into the row's record, e.g.
						// typing "12" leaves BuyCount 12; clearing the field resets both BuyCount
						// and ConvertBagCount to 0.
						if (!TextUtils.isEmpty(CommonClass
								.getEditText(et_gml))) {
							int num = Integer.valueOf(CommonClass
									.getEditText(et_gml));
							gmslList.get(holder.getPosition()).BuyCount = num;
						} else {
							gmslList.get(holder.getPosition()).ConvertBagCount = 0;
							gmslList.get(holder.getPosition()).BuyCount = 0;
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			}
		};
		rslv.setAdapter(gmslAdapter);
	}

	private void initData() {
		// GsonUtil turns the JSON string into records, which are appended to gmslList and then
		// given to the adapter, so the rows and the submitted list hold the same data.
		gmslList.addAll(GsonUtil.GsonToList(gmslInfo,
				T_FarmerBuyRecords_Meeting.class));
		gmslAdapter.resetData(gmslList);
	}

	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_sure) {// 确认按钮
				// The dialog warns that attendee data can no longer be added or changed; the
				// button in the positive slot is labelled cancel and only closes it, while the one
				// in the negative slot is labelled confirm and starts the submission.
				final MyAlertDialog md = new MyAlertDialog(QrGmslActivity.this);
				md.setTitle("提示");
				md.setMessage("确认后无法新增和修改参会人员信息");
				md.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});

				md.setNegativeButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						initQrGml();// 确定按钮后进行下一步操作
						md.dismiss();
					}
				});
				md.show();
			}
		}
	};

	/**
	 * Builds the confirmation request from the stored account and user IDs, the meeting ID and
	 * gmslList as JSON, then starts a fresh Qrgml task; the user ID is sent both as UserID and as
	 * RetailerID.
	 */
	private void initQrGml() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/ConfirmFarmerBigMeetingBuyCount");
		msgRequest.add("AppType", "YX");
		msgRequest.add("AccountID",
				CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("UserID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("MeetingID", sndhID);
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("jsonInfo", GsonUtil.GsonString(gmslList));
		qrGml = new Qrgml();
		qrGml.execute(msgRequest);
	}

	/**
	 * Runs the confirmation call off the UI thread; the loading dialog opened in onPreExecute is
	 * closed in onPostExecute, and dismissing it by hand cancels the task.
	 */
	class Qrgml extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				// Any exception from the request leaves result null, which onPostExecute reports
				// as a timeout.
				result = MyHttpReq.GetReturnMsg(params[0], QrGmslActivity.this);
				return result;
			} catch (Exception e) {
				return result;
			}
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
				if (result == null) {
					ShowDialog.showAlert(QrGmslActivity.this,
							"访问超时，请重试！");
				} else {
					// Only a success flag of "true" finishes with RESULT_OK; otherwise the server
					// message is shown and the user stays on the list to retry.
					if (result.success.equals("true")) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowDialog.showToast(QrGmslActivity.this,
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
						// Cancelling makes onCancelled run instead of onPostExecute, so no result
						// message appears and the screen does not finish.
						qrGml.cancel(true);
					}
				});
				progressDialog.setMsg("正在确认购买量...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The list comes from the intent, so pull-to-refresh and load-more have nothing to fetch and
	 * only end the list's loading state.
	 */
	@Override
	public void onRefresh() {
		rslv.complete();
	}

	@Override
	public void onLoadMore() {
		rslv.complete();
	}
}
